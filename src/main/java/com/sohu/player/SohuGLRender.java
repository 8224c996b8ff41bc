package com.sohu.player;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView.Renderer of the player's display view: it forwards the GL thread's calls to
 * ValsaRoRender.
 */
public class SohuGLRender implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ValsaRoRender.getInstance().onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ValsaRoRender.getInstance().resize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ValsaRoRender.getInstance().onNativeDrawFrame();
    }
}
