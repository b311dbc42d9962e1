package de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An interface for customizing the eglCreateWindowSurface and eglDestroySurface calls.
 */
interface EGLWindowSurfaceFactory {
	/**
	 * Creates a window surface for the given native window (the wallpaper's SurfaceHolder).
	 */
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
	/**
	 * Releases a surface returned by createWindowSurface on the same display.
	 */
	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
