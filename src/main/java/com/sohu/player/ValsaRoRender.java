/*
 * Holds the one video renderer shared by the GL thread and the player. repaint records a frame's
 * pixel format and size, allocates a matching frame buffer and asks the callback to request a
 * render. The GL callbacks then create the surface, set the viewport and hand that buffer to the
 * native paint on each draw. Repaint, draw, resize and reset all lock the instance, so these
 * updates and the GL-thread draw never interleave. Drawing happens only after enableRender(true),
 * while hardware surface mode is off and a buffer exists; reset clears buffers, sizes and
 * callback.
 */
package com.sohu.player;

import android.opengl.GLES20;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频渲染器。实现视频内容的绘制功能。
 */
public class ValsaRoRender {
    /**
     * {@link ValsaRoRender}中定义的渲染回调接口。
     */
    public interface RenderCallback{
        public void requestRender();
    }

    /**
     * 内部类，保证类的单例
     */
    private static class SingletonContainer{
        /**
         * Created on first use of the holder class, so getInstance needs no locking of its own.
         */
        private static ValsaRoRender instance = new ValsaRoRender();
    }

    public static ValsaRoRender getInstance() {
        return SingletonContainer.instance;
    }

    /**
     * Two overloads let the frame go to native code either as a direct buffer or as a plain array,
     * whichever repaint managed to set up.
     */
    native static boolean paint(int handle, int width, int height, ByteBuffer byteBuffer);
    native static boolean paint(int handle, int width, int height, byte[] byteBuffer);

    private boolean isOverall = false;
    private int pixFormat = PicFormat.TEA_PIX_FORMAT_INVALID.value();
    private ByteBuffer byteBuffer = null;
    private byte[] nativeBuffer = null;
    /**
     * pixWidth and pixHeight describe the frame data, while surfaceWidth and surfaceHeight are the
     * GL surface size from resize and are what paint receives.
     */
    private int pixWidth = 0;     // view's pixels
    private int pixHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private boolean enableRender = false;
    private boolean isHardwareSurface = false;
    private RenderCallback cb;
    private Sohu360Surface glSurface = null;
    /**
     * Passed unchanged to every native paint call; nothing in this class assigns it.
     */
    public int handle;

    private ValsaRoRender(){
        // The extra surface exists only from API 15 on; below that, getSurface returns null and
        // onSurfaceCreated and resize skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            glSurface = new Sohu360Surface();
        }
    }

    /**
     * 设置当前是否是三星的gear vr模式。
     * @param isOverall
     */
    public void set360Model(boolean isOverall){
        this.isOverall = isOverall;
    }

    /**
     * 设置3D旋转坐标。
     * @param angleXYZ 长度为3的数组，从0到2分别对应x，y，z。
     */
    public void setAngleXYZ(float[] angleXYZ){
        synchronized (this){

        }
    }

    /**
     * Below API 15 this returns false and leaves the flag unchanged, matching when glSurface is
     * created; while the flag is true, onNativeDrawFrame paints nothing.
     */
    public boolean enableHardwareSurface(boolean enable){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            this.isHardwareSurface = enable;
            return true;
        }
        return false;
    }

    public boolean isHardwareSurface(){
        return this.isHardwareSurface;
    }

    /**
     * @return 若{@link #enableHardwareSurface(boolean)}接口设置为true，则返回{@link Surface}给调用方。
     */
    public Surface getSurface(){
        if(glSurface == null){
            return null;
        }
        Surface s = null;
        synchronized (ValsaRoRender.this){
            DLog.v("GLSurface", "setSurface1");
            s = glSurface.getSurface();
        }
        return s;
    }

    void setRenderCallback(RenderCallback cb){
        this.cb = cb;
    }

    void enableRender(boolean enable){
        synchronized(ValsaRoRender.this) {
            enableRender = enable;
        }
    }

    void reset(){
        synchronized(ValsaRoRender.this) {
            enableRender = false;
            surfaceWidth  = 0;
            surfaceHeight = 0;
            pixWidth  = 0;
            pixHeight = 0;
            nativeBuffer = null;
            byteBuffer   = null;
            cb = null;
        }
    }
    boolean isEnableRender(){
        return enableRender;
    }

    void repaint(int format, int width, int height){
        synchronized(ValsaRoRender.this) {
            // Buffers are reallocated only when the format or size differs from the last frame; a
            // frame of the same shape reuses them and only triggers a render.
            if ((this.pixFormat != format || width != this.pixWidth || height != this.pixHeight)) {
                pixWidth = width;
                pixHeight = height;
                pixFormat = format;
                if (format == PicFormat.TEA_PIX_FORMAT_DEFAULT.value() ||
                        format == PicFormat.TEA_PIX_FORMAT_YUV420P.value()) {
                    // YUV420P uses 12 bits per pixel, so 1280x720 needs 1280*720*3/2 = 1,382,400
                    // bytes; the RGBA and BGRA formats, and any other value, take 4 bytes per
                    // pixel, which is 3,686,400 bytes for the same size.
                    byteBuffer = ByteBuffer.allocateDirect(pixWidth * pixHeight * 3 / 2);
                } else {
                    byteBuffer = ByteBuffer.allocateDirect(pixWidth * pixHeight * 4);
                }
                try {
                    // Probes for an accessible backing array. If the direct buffer has none, a
                    // heap byte array of the same capacity replaces it, and from then on the draw
                    // uses byteBuffer when it is set and nativeBuffer otherwise.
                    byteBuffer.array();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    nativeBuffer = new byte[byteBuffer.capacity()];
                    byteBuffer = null;
                }
            }
            // Runs on every repaint, changed or not, as long as a callback is set; reset removes
            // the callback.
            if (cb != null) {
                cb.requestRender();
            }
        }
    }

    void onSurfaceCreated(GL10 gl, EGLConfig config){
        synchronized(ValsaRoRender.this) {
            DLog.v("GLSurface", "createSurface");
            if (glSurface != null)
                glSurface.createSurface();
        }
    }

    void resize(int width, int height) {
        synchronized(ValsaRoRender.this) {
            this.surfaceWidth  = width;
            this.surfaceHeight = height;
            // The viewport always covers the whole new surface, starting at its lower-left corner.
            GLES20.glViewport(0, 0, width, height);
            if (glSurface != null)
                glSurface.resize(width, height);
        }
    }

    void onNativeDrawFrame(){
        synchronized (this){
            DLog.i("glrender", "surfaceWidth = " + surfaceWidth + ", surfaceHeight = " + surfaceHeight);
            // Paints at the size from the last resize, which is 0 by 0 after reset until the
            // surface changes again.
            if(enableRender && !isHardwareSurface && (byteBuffer != null || nativeBuffer != null)) {
                if(byteBuffer != null){
                    paint(handle, surfaceWidth, surfaceHeight, byteBuffer);
                    byteBuffer.array();
                }else{
                    paint(handle, surfaceWidth, surfaceHeight, nativeBuffer);
                }
            }
        }
    }

    /**
     * 图像格式
     */
    enum PicFormat{
        TEA_PIX_FORMAT_INVALID      (-1),
        TEA_PIX_FORMAT_DEFAULT      (0),    /* 默认，等同于YUV420P */
        TEA_PIX_FORMAT_YUV420P      (1),    /* YUV Planar, 12-bits per pixel */
        TEA_PIX_FORMAT_RGBA8888     (2),    /* 8位RGBA缓存 */
        TEA_PIX_FORMAT_BGRA8888     (3);    /* 8位BGRA缓存 */

        private int value = 0;

        PicFormat(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String); any unlisted number, such as -1 or 7,
         * maps to TEA_PIX_FORMAT_INVALID.
         */
        public static PicFormat valueOf(int value) { //手写的从int到enum的转换函数
            switch (value) {
                case 0:
                    return TEA_PIX_FORMAT_DEFAULT;
                case 1:
                    return TEA_PIX_FORMAT_YUV420P;
                case 2:
                    return TEA_PIX_FORMAT_RGBA8888;
                case 3:
                    return TEA_PIX_FORMAT_BGRA8888;
                default:
                    return TEA_PIX_FORMAT_INVALID;
            }
        }

        public int value() {
            return this.value;
        }
    }
}
