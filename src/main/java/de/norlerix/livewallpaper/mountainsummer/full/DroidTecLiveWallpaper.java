/*
 * Runs an OpenGL live wallpaper. The service creates one DroidTecGLEngine per wallpaper instance,
 * either the home screen or a preview, and each engine connects a renderer, a shake sensor
 * listener and a swipe detector to the wallpaper callbacks. The swipe_type preference picks how
 * the horizontal offset reaches the renderer: launcher offsets in system mode, animated jumps
 * computed from swipes in calculated mode, or one constant offset in the fixed modes. Settings
 * come from a shared preferences file that the settings screen writes. They are applied only while
 * the renderer is running, so the renderer's startup callback and each return to visibility
 * reapply all of them with a null key.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

/**
 * Droidtec Live Wallpaper service
 * 
 * 
 */
public class DroidTecLiveWallpaper extends GLWallpaperService {

	public static final String SHARED_PREFS_NAME = "de.norlerix.livewallpapers.mountainsummer.full.settings";
	public static final String SHARED_PREFS_MANUAL_CHANGE = "man_pref_change";

	public static final boolean isFree = false;

	public static final boolean doDebug = false;

	/**
	 * Values below match the strings in parseSwipeType.
	 */
	private static final int SWIPE_MODE_SYSTEM = 0;
	private static final int SWIPE_MODE_CALCULATED = 1;
	private static final int SWIPE_MODE_FIXED_LEFT = 2;
	private static final int SWIPE_MODE_FIXED_MIDDLE = 3;
	private static final int SWIPE_MODE_FIXED_RIGHT = 4;

	/**
	 * Handler passed to the renderer; messages are currently ignored
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};


	@Override
	public void onCreate() {
		super.onCreate();
		// Sets the static promo and welcome flags once each time the service is created, before
		// any engine exists.
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(getBaseContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new DroidTecGLEngine();
	}

	/**
	 * OpenGL wallpaper engine
	 */
	public class DroidTecGLEngine extends GLEngine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		final float mTimeCycleFadeSec = 0.8f;
		private boolean mAnimationEnabled = true;

		public ArrayList<SwayObject> mSwayObjects = new ArrayList<SwayObject>(10);
		/**
		 * Starts true. setDoAnimate and setDoShake combine it with the animation and shake
		 * preferences, so if either is false, continuous rendering and the sensor both stop.
		 */
		private boolean mIsVisible = true;

		private final SharedPreferences mPrefs;
		private DroidTecGlRenderer mRenderer;
		private ShakeListener mShake = null;
		private boolean mShakeEnabled = true;
		/**
		 * Makes the rate-dialog launch count happen only once per engine, even if the renderer
		 * reports startup again.
		 */
		private boolean mInitPrefsLoadDone = false;
		private boolean mLastPrefsCallPreview = false;
		/**
		 * True only while a preview engine has swapped a stored system mode for calculated mode;
		 * onSurfaceDestroyed reads it to switch the engine back to system mode.
		 */
		private boolean mSwipeSystemPreviewDisabled = false;

		private final SwipeDetector mSwipeDetector;

		/**
		 * Each engine keeps its own mode, so a preview does not change the home screen's. The
		 * constructor sets this to SWIPE_MODE_CALCULATED until preferences load.
		 */
		private int mSwipeMode = SWIPE_MODE_SYSTEM;


		public DroidTecGLEngine() {
			super();

			mSwipeDetector = new SwipeDetector(DroidTecLiveWallpaper.this) {
				@Override
				public void onRightToLeftSwipe() {
					if (mSwipeMode == SWIPE_MODE_CALCULATED) {
						if (mRenderer != null && mRenderer.isRunning()) {
							float xOff = mRenderer.getXOffset();
							// Moves toward 1 by a share of the remaining distance that grows from
							// 0.333 at offset 0 to 0.666 at offset 1. From 0.5 the share is
							// 0.4995, so the target is 0.5 + 0.5*0.4995 ≈ 0.75. Because the share
							// stays below 1, a start in [0,1] never passes 1.
							float swipeCompleteFact = 0.333f + xOff * 0.333f;
							float toRight = (1f - xOff) * swipeCompleteFact;

							moveOffset(xOff, xOff + toRight);
							requestRender();
						}
					}
				}
				@Override
				public void onLeftToRightSwipe() {
					if (mSwipeMode == SWIPE_MODE_CALCULATED) {
						if (mRenderer != null && mRenderer.isRunning()) {
							float xOff = mRenderer.getXOffset();
							// Moves toward 0 by a share of the current offset that shrinks from
							// 0.8 at offset 0 to 0.4 at offset 1. From 0.5 the share is 0.6, so
							// the target is 0.5 - 0.3 = 0.2. From 0 the offset stays 0.
							float swipeCompleteFact = 1f - xOff;
							float toLeft = 0.4f + swipeCompleteFact * 0.4f;
							toLeft *= xOff;

							moveOffset(xOff, xOff - toLeft);
							requestRender();
						}
					}
				}

				private void moveOffset(final float offStart, final float offEnd) {
					// Animates linearly over 280 ms in 20 ms ticks; with 140 ms left, fractionTodo
					// is 0.5 and the offset is halfway. onFinish sets the exact end value because
					// the last tick need not land on it. Each swipe starts its own timer.
					new CountDownTimer(280, 20) {
						public void onTick(long millisUntilFinished) {
							float offDiff = offEnd - offStart;
							float fractionTodo = millisUntilFinished / 280f;
							float offCurr = offStart + (1f - fractionTodo) * offDiff;
							mRenderer.onOffsetsChanged(offCurr);
						}
						public void onFinish() {
							mRenderer.onOffsetsChanged(offEnd);
						}
					}.start();
				}
			};
			mSwipeMode = SWIPE_MODE_CALCULATED;
			// If the runtime lacks these engine methods, the NoSuchMethodError is swallowed and
			// the engine keeps running with its defaults.
			try {
				this.setTouchEventsEnabled(true);
				this.setOffsetNotificationsEnabled(true);
			} catch (NoSuchMethodError nsme) {
			}

			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
			// The listener fires for commits made through this process's instance of the file.
			// Changes from another process are picked up by checkPrefsChangedManually when the
			// wallpaper becomes visible.
			mPrefs.registerOnSharedPreferenceChangeListener(this);

			mRenderer = new MountainSummerGlRenderer(DroidTecLiveWallpaper.this, 
					mHandler, (AlarmManager)getSystemService(Context.ALARM_SERVICE)) {
				public void onRendererStartupComplete(DroidTecGlRenderer renderer) {
					// Applies all preferences with a null key once the renderer runs, because
					// onSharedPreferenceChanged ignores calls made before that.
					DroidTecGLEngine.this.onSharedPreferenceChanged(mPrefs, null);
					if (!mInitPrefsLoadDone) {
						mInitPrefsLoadDone = true;
						RateDialogActivity.appLaunched(DroidTecLiveWallpaper.this.getApplicationContext());
					}
				}
			};

			setRenderer(mRenderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

			mShake = new ShakeListener((SensorManager) getSystemService(Context.SENSOR_SERVICE)) {
				public void onShake() {
					// Shakes trigger the flower rain only while the renderer is running.
					if (mRenderer != null && mRenderer.isRunning())
						mRenderer.doFlowerRain();
				}
			};
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mRenderer != null) {
				mRenderer.release();
			}
			// Nulling the field after release makes the null checks in the other callbacks skip
			// the renderer.
			mRenderer = null;
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			this.mIsVisible = visible;
			setDoAnimate();
			setDoShake();

			if (mRenderer != null && mRenderer.isRunning())
				mRenderer.onVisibilityChanged(visible);

			if (visible) {
				// Reapplies every preference so that changes made while the wallpaper was hidden
				// take effect when it is shown.
				checkPrefsChangedManually();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (mRenderer != null && mRenderer.isRunning())
				requestRender();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// assume not being visible on surface destruction
			this.mIsVisible = false;
			setDoAnimate();
			setDoShake();
			
			// A preview that had swapped system mode for calculated mode goes back to system mode
			// with offset 0 once its surface is gone.
			if (this.isPreview() && mSwipeSystemPreviewDisabled) {
				mSwipeMode = SWIPE_MODE_SYSTEM;
				mRenderer.onOffsetsChanged(0f);
			}
		}

		public void onOffsetsChanged(float xOff, float yOff, float xStep, float yStep, int xLastPixel, int yLastPixel) {
			// Launcher offsets reach the renderer only in system mode. In calculated and fixed
			// modes they are ignored, so the swipe animation or fixed offset stays in place. Only
			// xOff is used.
			if (mSwipeMode == SWIPE_MODE_SYSTEM) {
				if (mRenderer != null && mRenderer.isRunning()) {
					mRenderer.onOffsetsChanged(xOff);
					requestRender();
				}
			}
		}

		// -----------------------------------------------------
		// TOUCH EVENT HANDLER
		// -----------------------------------------------------
		@Override
		public void onTouchEvent(MotionEvent event) {

			if (event != null) {
				if (mSwipeDetector != null) {
					// Every event goes to the swipe detector, which drives the calculated-mode
					// animations; only ACTION_DOWN also passes its coordinates to the renderer.
					mSwipeDetector.onTouch(event);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					float y = event.getY();

					if (y >= 0 && y >= 0) { // real touch action
						if (mRenderer != null) {
							mRenderer.onTouchDown(x, y);
						}
					}
				}
			}
			super.onTouchEvent(event);
		}

		// -----------------------------------------------------
		// PREFERENCES CHANGED
		// -----------------------------------------------------
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

			// Nothing is applied until the renderer is running. A null key applies every setting;
			// a named key applies only its own group.
			if (mRenderer != null && mRenderer.isRunning()) {
				// react on all change or only on change of particular parameter
				if ((key == null || key.compareTo("animation_enabled") == 0)) {
					mAnimationEnabled = mPrefs.getBoolean("animation_enabled", true);
					setDoAnimate();
				}

				if ((key == null || key.compareTo("shake_enabled") == 0)) {
					mShakeEnabled = mPrefs.getBoolean("shake_enabled", true);
					setDoShake();
				}

				if ((key == null || key.compareTo("showtulips") == 0)) {
					boolean show = mPrefs.getBoolean("showtulips", true);
					if (mRenderer != null && mRenderer.isRunning())
						mRenderer.showRedTulips(show);
				}

				if ((key == null || key.compareTo("rabbit_enabled") == 0)) {
					boolean show = mPrefs.getBoolean("rabbit_enabled", StaticSpecials.rabbitEnabledDefault);
					if (mRenderer != null && mRenderer.isRunning())
						mRenderer.showRabbit(show);
				}
				
				if ((key == null || key.compareTo("falling_enabled") == 0)) {
					boolean show = mPrefs.getBoolean("falling_enabled", StaticSpecials.fallingEnabledDefault);
					if (mRenderer != null && mRenderer.isRunning())
						mRenderer.showFalling(show);
				}
				
				// Any of the five sun keys resends the whole set of sun parameters. suntime is
				// stored in minutes as a float and sent in ms, so 3.0 gives 3.0*60*1000 = 180000.
				// Times of day come from parseTime.
				if ((key == null || key.compareTo("suntime") == 0 || key.compareTo("sunrise_time") == 0
						|| key.compareTo("sunset_time") == 0 || key.compareTo("sunset_type") == 0
						|| key.compareTo("lightalarm_enabled") == 0)) {
					final boolean lightAlarm = mPrefs.getBoolean("lightalarm_enabled", false);
					mRenderer.setSunParams(
							parseSunsetType(mPrefs.getString("sunset_type", "time")),
							(int)(mPrefs.getFloat("suntime", 3.0f) * 60f * 1000f),
							parseTime(mPrefs.getString("sunrise_time", "09:00")),
							parseTime(mPrefs.getString("sunset_time", "21:00")),
							lightAlarm);
				}
				
				if ((key == null || key.compareTo("swipe_type") == 0)) {
					int sType = parseSwipeType(mPrefs.getString("swipe_type", "system"));
					
					if (this.isPreview() && sType == SWIPE_MODE_SYSTEM) { // system swiping is replaced by calculated swiping in preview
						sType = SWIPE_MODE_CALCULATED;
						// The flag lets onSurfaceDestroyed undo the swap, and the preview starts
						// from offset 0.888.
						mSwipeSystemPreviewDisabled = true;
						mRenderer.onOffsetsChanged(0.888f);
					} else {
						mSwipeSystemPreviewDisabled = false;
					}
					
					if (mLastPrefsCallPreview && sType == SWIPE_MODE_SYSTEM) {
						mRenderer.onOffsetsChanged(0f);
					}
					mSwipeMode = sType;
					// Fixed modes push their single offset now (left 0, middle 0.5, right 1);
					// system and calculated modes keep the current offset.
					if (mSwipeMode == SWIPE_MODE_FIXED_LEFT) {
						mRenderer.onOffsetsChanged(0f);
					} else if (mSwipeMode == SWIPE_MODE_FIXED_MIDDLE) {
						mRenderer.onOffsetsChanged(0.5f);
					} else if (mSwipeMode == SWIPE_MODE_FIXED_RIGHT) {
						mRenderer.onOffsetsChanged(1f);
					}
				}

				if ((key == null || key.compareTo("shakeintense") == 0)) {
					mShake.setThreshold(mPrefs.getFloat("shakeintense", ShakeListener.ACCEL_THRESHOLD));
				}

				if ((key == null || key.compareTo("fps") == 0)) {
					// fps and resolution are stored as floats and truncated by the cast, so 24.7
					// becomes 24.
					mRenderer.setFps((int) mPrefs.getFloat("fps", 20.0f));
				}
				
				if ((key == null || key.compareTo("resolution") == 0)) {
					mRenderer.setResolution((int) mPrefs.getFloat("resolution", 5));
				}
			}
			
			// Records whether this call ran on a preview engine; the swipe_type branch reads it on
			// the next call.
			if (this.isPreview()) {
				mLastPrefsCallPreview = true;
			} else {
				mLastPrefsCallPreview = false;
			}
		}
		
		/**
		 * Turns an H:M string into ms since midnight: "09:00" gives (60*9+0)*60*1000 = 32400000.
		 * The string must hold two integer fields separated by a colon, otherwise parseInt or the
		 * array access throws.
		 */
		private int parseTime(String time) {
			String[] splitVal = time.split(":");
			int hours = Integer.parseInt(splitVal[0]);
			int mins = Integer.parseInt(splitVal[1]);
			return (60 * hours + mins) * 60 * 1000;
		}
		
		private int parseSunsetType(final String string) {
			// Null or unrecognised strings, including the default "time", give SUNSET_TIMESET.
			int retval = SunUpDown2.SUNSET_TIMESET;
			if (string != null) {
				if (string.compareTo("continue") == 0) {
					retval = SunUpDown2.SUNSET_CONTINUOUS;
				} else if (string.compareTo("day") == 0) {
					retval = SunUpDown2.SUNSET_OFF;
				} else if (string.compareTo("night") == 0) {
					retval = 3;
				} else if (string.compareTo("red") == 0) {
					retval = 4;
				} else if (string.compareTo("blue") == 0) {
					retval = 5;
				}
			}
			return retval;
		}
		
		private int parseSwipeType(final String string) {
			// Null or unrecognised text, including "system", gives SWIPE_MODE_SYSTEM.
			int retval = SWIPE_MODE_SYSTEM;
			if (string != null) {
				if (string.compareTo("calc") == 0) {
					retval = SWIPE_MODE_CALCULATED;
				} else if (string.compareTo("left") == 0) {
					retval = SWIPE_MODE_FIXED_LEFT;
				} else if (string.compareTo("middle") == 0) {
					retval = SWIPE_MODE_FIXED_MIDDLE;
				} else if (string.compareTo("right") == 0) {
					retval = SWIPE_MODE_FIXED_RIGHT;
				}
			}
			return retval;
		}

		private void setDoShake() {
			// The sensor listens only while shaking is enabled and the wallpaper is visible.
			if (mShakeEnabled && mIsVisible) {
				mShake.onResume();
			} else {
				mShake.onStop();
			}
		}

		private void setDoAnimate() {
			// Without animation or visibility the surface renders only on requestRender, as called
			// from onOffsetsChanged and onSurfaceChanged.
			if (mAnimationEnabled && mIsVisible) {
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			} else {
				setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}
		}
		
		// Force refresh of preferences: rereads the file, which another process may have changed,
		// and applies every value (a null key).
		private void checkPrefsChangedManually() {
			getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
			DroidTecGLEngine.this.onSharedPreferenceChanged(mPrefs, null);
		}
	}


}
