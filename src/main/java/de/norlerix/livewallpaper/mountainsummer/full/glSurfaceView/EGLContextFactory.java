/*
 * Declares paired hooks that create an EGL context from a display and config, and later destroy
 * that context on the same display.
 */
package de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An interface for customizing the eglCreateContext and eglDestroyContext calls.
 */
 interface EGLContextFactory {
	    /**
	     * The returned context is the one destroyContext takes back for the same display.
	     */
	    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
	    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
