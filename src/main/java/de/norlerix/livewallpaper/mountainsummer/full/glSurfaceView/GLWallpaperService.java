/*
 * Runs each wallpaper engine's drawing on a GL thread of its own. The engine passes surface
 * creation, resizes, surface loss, render-mode changes and render requests to that thread as flags
 * shared under one lock. The thread waits on the lock until it has a surface of positive size and
 * either a pending request or continuous mode. Then it makes the EGL window surface if it needs
 * one, calls the renderer and swaps buffers. setRenderer has to run before any other engine
 * method, since they all use the thread it creates.
 */
package de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A WallpaperService whose engines draw with OpenGL ES 1 on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Draws the wallpaper; all calls come from the engine's GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);
		void onSurfaceChanged(GL10 gl, int width, int height);
		void onDrawFrame(GL10 gl);
	}

	/**
	 * Engine handing its surface to a GL thread that runs the renderer.
	 */
	public class GLEngine extends Engine {
		private GLThread mGLThread;

		/**
		 * Starts the GL thread; it draws once the surface exists and has a size.
		 */
		public void setRenderer(Renderer renderer) {
			// The null wrapper hands the renderer the context's GL object as it is.
			mGLThread = new GLThread(renderer, new DefaultConfigChooser(), new DefaultContextFactory(),
					new DefaultWindowSurfaceFactory(), null);
			mGLThread.start();
		}

		/**
		 * GLSurfaceView.RENDERMODE_CONTINUOUSLY draws frame after frame, RENDERMODE_WHEN_DIRTY
		 * only after requestRender.
		 */
		public void setRenderMode(int renderMode) {
			mGLThread.setRenderMode(renderMode);
		}

		public void requestRender() {
			mGLThread.requestRender();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The call blocks until the GL thread has destroyed its EGL surface, so EGL stops
			// using the window before super goes on with the holder's surface.
			mGLThread.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// requestExitAndWait joins the thread, so the context and display are torn down before
			// onDestroy returns.
			mGLThread.requestExitAndWait();
		}
	}

	/**
	 * Chooses the first config with at least 16 bit colour.
	 */
	private static class DefaultConfigChooser implements EGLConfigChooser {
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			EGLConfig[] configs = new EGLConfig[1];
			// Asks for at least 5 red, 6 green and 5 blue bits, with EGL_NONE ending the list, and
			// keeps at most one match; with no match configs[0] stays null.
			egl.eglChooseConfig(display, new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE}, configs, 1, new int[1]);
			return configs[0];
		}
	}

	/**
	 * Creates a plain GL ES 1 context.
	 */
	private static class DefaultContextFactory implements EGLContextFactory {
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// EGL_NO_CONTEXT shares objects with no other context, and the null list leaves every
			// attribute at its default.
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Owns the EGL display, context and window surface, and calls the renderer: onSurfaceCreated
	 * once per context, onSurfaceChanged on each new surface or size, onDrawFrame per frame.
	 */
	private static class GLThread extends Thread {
		private final Object mLock = new Object();
		private final Renderer mRenderer;
		private final EGLConfigChooser mConfigChooser;
		private final EGLContextFactory mContextFactory;
		private final EGLWindowSurfaceFactory mSurfaceFactory;
		private final GLWrapper mGLWrapper;

		// guarded by mLock
		private SurfaceHolder mHolder;
		/**
		 * mHasSurface is the engine's view that a holder exists, and mHaveEglSurface is the GL
		 * thread's view that it still holds an EGL surface; surfaceDestroyed waits on the second.
		 */
		private boolean mHasSurface = false;
		private boolean mHaveEglSurface = false;
		private boolean mSizeChanged = false;
		/**
		 * Starts true so the first frame is drawn even in RENDERMODE_WHEN_DIRTY.
		 */
		private boolean mRequestRender = true;
		private boolean mDone = false;
		private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private int mWidth = 0;
		private int mHeight = 0;

		GLThread(Renderer renderer, EGLConfigChooser configChooser, EGLContextFactory contextFactory,
				EGLWindowSurfaceFactory surfaceFactory, GLWrapper wrapper) {
			super("GLThread");
			mRenderer = renderer;
			mConfigChooser = configChooser;
			mContextFactory = contextFactory;
			mSurfaceFactory = surfaceFactory;
			mGLWrapper = wrapper;
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = mConfigChooser.chooseConfig(egl, display);
			// Display, config and context are made once per thread and outlive any number of
			// window surfaces.
			EGLContext context = mContextFactory.createContext(egl, display, config);
			EGLSurface surface = null;
			GL10 gl = null;
			// Keeps onSurfaceCreated to once per context, so a surface made again after a loss
			// only brings onSurfaceChanged.
			boolean created = false;
			try {
				while (true) {
					SurfaceHolder holder;
					int width, height;
					boolean sizeChanged;
					synchronized (mLock) {
						while (true) {
							// Exit is checked before anything else, and the return still runs the
							// finally block's teardown.
							if (mDone) {
								return;
							}
							// A destroyed surface is given up before the engine goes on.
							if (!mHasSurface && surface != null) {
								mSurfaceFactory.destroySurface(egl, display, surface);
								surface = null;
								mHaveEglSurface = false;
								// Wakes a surfaceDestroyed call waiting for mHaveEglSurface to
								// drop.
								mLock.notifyAll();
							}
							// A size of 0 before the first resize keeps the thread waiting, as
							// does RENDERMODE_WHEN_DIRTY with no request pending.
							if (mHasSurface && mWidth > 0 && mHeight > 0
									&& (mRequestRender || mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
								break;
							}
							mLock.wait();
						}
						// The shared state is copied under the lock so that drawing runs outside
						// it; clearing the flags merges several requests made before this point
						// into one frame.
						holder = mHolder;
						width = mWidth;
						height = mHeight;
						sizeChanged = mSizeChanged;
						mSizeChanged = false;
						mRequestRender = false;
					}
					if (surface == null) {
						surface = mSurfaceFactory.createWindowSurface(egl, display, config, holder);
						synchronized (mLock) {
							mHaveEglSurface = true;
						}
						egl.eglMakeCurrent(display, surface, surface, context);
						gl = (GL10) context.getGL();
						if (mGLWrapper != null) {
							gl = (GL10) mGLWrapper.wrap(gl);
						}
						if (!created) {
							mRenderer.onSurfaceCreated(gl, config);
							created = true;
						}
						// A new surface always gets onSurfaceChanged, even if the size has not
						// changed.
						sizeChanged = true;
					}
					if (sizeChanged) {
						mRenderer.onSurfaceChanged(gl, width, height);
					}
					mRenderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, surface);
				}
			} catch (InterruptedException e) {
				// ends the thread
			} finally {
				if (surface != null) {
					mSurfaceFactory.destroySurface(egl, display, surface);
				}
				// The context is made non-current before it is destroyed, then the display is
				// terminated.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mContextFactory.destroyContext(egl, display, context);
				egl.eglTerminate(display);
				synchronized (mLock) {
					mHaveEglSurface = false;
					// Clears the flag and wakes waiters, so that no surfaceDestroyed call keeps
					// waiting on a thread that has ended.
					mLock.notifyAll();
				}
			}
		}

		void setRenderMode(int renderMode) {
			synchronized (mLock) {
				mRenderMode = renderMode;
				mLock.notifyAll();
			}
		}

		void requestRender() {
			synchronized (mLock) {
				mRequestRender = true;
				mLock.notifyAll();
			}
		}

		void surfaceCreated(SurfaceHolder holder) {
			synchronized (mLock) {
				mHolder = holder;
				mHasSurface = true;
				mLock.notifyAll();
			}
		}

		void onWindowResize(int width, int height) {
			synchronized (mLock) {
				mWidth = width;
				mHeight = height;
				mSizeChanged = true;
				mRequestRender = true;
				mLock.notifyAll();
			}
		}

		/**
		 * Waits until the GL thread has released its window surface.
		 */
		void surfaceDestroyed() {
			synchronized (mLock) {
				mHasSurface = false;
				mLock.notifyAll();
				// Waits in 100 ms slices, and also stops once the thread is no longer alive.
				while (mHaveEglSurface && isAlive()) {
					try {
						mLock.wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

		void requestExitAndWait() {
			synchronized (mLock) {
				mDone = true;
				mLock.notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				// Catching the exception clears the interrupt flag, so it is set again for the
				// caller.
				Thread.currentThread().interrupt();
			}
		}
	}
}
