package com.melbelio.jinxingda.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer of the stream screens' surface, used when the stream is not MJPEG. It decodes no
 * video: it clears the surface to black and keeps it sized to the view.
 */
public class WFRender implements GLSurfaceView.Renderer {

    public WFRender(GLSurfaceView view) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * This renderer uses no shaders, so there is nothing to free.
     */
    public void destroyShaders() {
    }
}
