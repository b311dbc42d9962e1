/*
 * Stand-in for the phone's GL driver: replaces android-all's EGLContext, whose getEGL() loads the
 * native EGL, so that getEGL() hands out javax.microedition.khronos.standin.GlDevice's EGL10. Renders nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return javax.microedition.khronos.standin.GlDevice.EGL;
    }

    public abstract GL getGL();
}
