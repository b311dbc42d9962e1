package de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An implementation of {@link EGLWindowSurfaceFactory}.<br>
 * The method {@link #createWindowSurface(EGL10, EGLDisplay, EGLConfig, Object)} retries<br>
 * until a working surface could be built.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
		// Loops until a surface exists, with no retry limit; exceptions and interrupts are
		// ignored. The calling thread blocks, pausing 10 ms between tries, for as long as creation
		// fails.
		while (result == null) {
			try {
				result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
			} catch (Throwable t) {
				// Do nothing - reattempt if necessary
			}
			if (result == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// test again
				}
			}
		}        
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
