/*
 * Stand-in for the phone's GL driver: EGL10.EGL_NO_CONTEXT builds one of these, and the real one
 * loads native GL. This one hands out javax.microedition.khronos.standin.GlDevice's GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return javax.microedition.khronos.standin.GlDevice.GL;
    }
}
