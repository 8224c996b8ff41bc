/*
 * getSurface returns null until createSurface has run, and resize only affects a surface that
 * already exists. glGenTextures needs the GL context that is current on that thread.
 */
package com.sohu.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * The Surface that hardware decoding draws into: an external texture of the GL thread, its
 * SurfaceTexture and a Surface over it.
 */
public class Sohu360Surface {
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public Surface getSurface() {
        return surface;
    }

    /**
     * Runs on the GL thread; a surface made before is released.
     */
    void createSurface() {
        // Both objects are released before they are replaced, so calling createSurface again does
        // not leave the old Surface and SurfaceTexture open.
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // GL_TEXTURE_EXTERNAL_OES is the texture target that a SurfaceTexture draws decoder frames
        // into.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        surfaceTexture = new SurfaceTexture(textures[0]);
        surface = new Surface(surfaceTexture);
    }

    void resize(int width, int height) {
        // Before createSurface there is nothing to size, so the call is dropped.
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }
}
