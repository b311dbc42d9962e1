/*
 * Abstract OpenGL ES renderer for a live wallpaper that scales a background texture to the surface
 * and draws a list of drawable objects over it each frame. Subclasses load the textures in
 * initTextures and fill the list in buildDisplayObjectList, and both are called from
 * onSurfaceCreated and again whenever the detail level changes. The GL thread draws, sorts and
 * reloads, while touch, rabbit and flower-rain calls add or remove objects from other threads.
 * Both sides hold mDrawLock while they touch the shared list.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLU;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import de.norlerix.livewallpaper.mountainsummer.full.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class DroidTecGlRenderer implements GLWallpaperService.Renderer {

	
	protected StandardDrawObject mBackground;
	protected Texture mRabbit;
	protected Texture mNest;
	protected Texture mBlank1;
	/**
	 * They start at 1 so they are never zero before onSurfaceChanged sets them.
	 */
	protected int mWidth = 1, mHeight = 1; // screen width/height
	/**
	 * Passed to BitmapLoader for the background, and as 5 minus this value for other textures;
	 * setResolution changes it and requests a reload.
	 */
	protected int mDetailLevel = 5;
	/**
	 * Horizontal scroll fraction from onOffsetsChanged, which getOffsetMove turns into pixels.
	 */
	protected float mOffset = 0; 

	protected final ArrayList<Texture> mTextureList = new ArrayList<Texture>();

	protected final Object mDrawLock = new Object();
	protected final Context mContext;
	protected final Handler mHandler;

	/**
	 * Drawn from the last index to the first, so index 0 is drawn last and ends up on top.
	 */
	protected final ArrayList<IFlowerDrawable> mSwayObjects = new ArrayList<IFlowerDrawable>();

	
	protected GL10 mGL = null;
	protected final AlarmManager mAlarmManager;
	/**
	 * Set by setResolution and handled at the start of the next onDrawFrame, so the reload runs on
	 * the GL thread.
	 */
	protected boolean mReloadRenderer = false;
	private long mStartTime = 0;
	private long mFPSCountStart = -1;
	private int mFPSCount = 0;
	/**
	 * Count of live falling petals: doFlowerRain adds six per call and each one subtracts itself
	 * when its cycle completes.
	 */
	private int mFlowerRainObjects = 0;
	private long mLastRainStart = 0;
	private int mFps = 20;
	private boolean mIsRunning = false;	
	private boolean mRabbitEnabled =false;
	private AnimalObject mRabbitAnimal = null;
	protected Texture mPetalMany = null;
	
	protected SunUpDown2 mSunUpDown = null;
	
	protected boolean mSortZRequest = false;
	/**
	 * Colour taken from the sun object and applied to every object drawn after it in the same
	 * frame.
	 */
	private int mCurrentSunColor = 0xffffffff;
	
	private boolean mVisible = true;
	
	public DroidTecGlRenderer(Context service, Handler handler,
			AlarmManager alarmManager) {
			mContext = service;
			mHandler = handler;
			mAlarmManager = alarmManager;

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mStartTime = System.currentTimeMillis();

		mGL = gl;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

		initTextures(gl);	
		buildDisplayObjectList();
		mIsRunning = true;
		onRendererStartupComplete(this);
	}

	protected abstract void initTextures(GL10 gl);

	protected abstract void buildDisplayObjectList();
	
	public void onRendererStartupComplete(DroidTecGlRenderer current){
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero height would make the aspect ratio below divide by zero.
		if (height == 0) {
			height = 1;
		}

		mWidth = width;
		mHeight = height;
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, ((float) width / height), 0.1f,
				100.0f);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Top is 0 and bottom is height, so y runs downward in pixel units from the top-left
		// corner.
		gl.glOrthof(0.0f, width, height, 0.0f, 0.0f, 1.0f);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// A sub-pixel shift that is often used so that integer coordinates land on pixel centres.
		gl.glTranslatef(0.375f, 0.375f, 0.0f);

		boolean bmSet = false;
		Bitmap bitmap = BitmapLoader.loadBitmapSafe(
				StaticSpecials.BACKGROUND_IMG_ID, mContext.getResources(),
				width, height, mDetailLevel);
		if (bitmap != null) {
			// The loaded bitmap may be smaller than the source, so the usable region is scaled the
			// same way: at half the full height, proportion is 0.5 and both used sizes halve.
			float proportion = (float) bitmap.getHeight() / StaticSpecials.BACKGROUND_ORG_FULL_HEIGHT;
			int useWidth = ((int) (StaticSpecials.BACKGROUND_ORG_USE_WIDTH * proportion));
			int useHeight = ((int) (StaticSpecials.BACKGROUND_ORG_USE_HEIGHT * proportion));
			bmSet = mBackground.loadTextureBitmap(bitmap,
					useWidth, 
					useHeight, 
					false);
			 
			float backBitmapRatio = calcBackbitmapRatio(useWidth, 
					useHeight, 
					width, 
					height);
			 mBackground.setRatio(backBitmapRatio);
				
			bitmap.recycle();
		}
		// Reached when loading failed or the texture upload reported failure; a blank bitmap the
		// size of the screen stands in.
		if (bmSet == false) {
			Bitmap bOne = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBackground.loadTextureBitmap(bOne, width, height, false);
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if(mReloadRenderer){
			reloadRenderer();
			mReloadRenderer = false;
		}else if(mSortZRequest){
			// The UI thread adds and removes objects under mDrawLock, so the sort takes it too.
			synchronized (mDrawLock) {
				sortZ();
			}
		}
		mSortZRequest = false;
		
		// mFps must be positive because it is a divisor here. At 20 fps the target is 50 ms, so a
		// frame that starts 30 ms after the last one sleeps for 20 ms.
		int tar = 1000 / mFps;
		long actTime = System.currentTimeMillis();
		long dt = actTime - mStartTime;
		if (dt < tar) {
			try {
				Thread.sleep(tar - dt);
			} catch (InterruptedException e) {
			}
		}
		// Reset after the sleep, so the next dt is measured from when this frame starts drawing.
		mStartTime = System.currentTimeMillis();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		synchronized (mDrawLock) {
			int offset = getOffsetMove();
			int width = mWidth;
			int height = mHeight;
			int totalWidth = mBackground.getDirectDrawWidth();
			// The sun object is never drawn; it only sets the colour for the objects after it in
			// this loop, which sit at lower indices.
			for (int iSway = mSwayObjects.size() - 1; iSway >= 0; iSway--) {
				IFlowerDrawable swayo = mSwayObjects.get(iSway);
				if(swayo instanceof SunUpDown2){
					mCurrentSunColor = ((SunUpDown2)swayo).getActSunColor();
					// Rebuilt with Color.rgb so the added colour is fully opaque whatever the
					// sun's alpha.
					mCurrentSunColor = Color.rgb(Color.red(mCurrentSunColor),Color.green(mCurrentSunColor),Color.blue(mCurrentSunColor));
				}else{
				swayo.setAddColor(mCurrentSunColor);
				swayo.draw(width, height, offset, totalWidth);
				}
			}
		}
	}

	
	/**
	 * Returns the scale that makes the bitmap cover the canvas. For an 800x600 bitmap on a 480x800
	 * canvas, the width already fits and the ratio stays 1, but 600 is less than 800, so the ratio
	 * becomes 800/600, about 1.33.
	 */
	private float calcBackbitmapRatio(int bitmapWidth,int bitmapHeight,int canvasWidth,int canvasHeight){
		float ratio=1;
		
		if(bitmapWidth<canvasWidth)ratio =(float) canvasWidth / bitmapWidth;
			
		if(bitmapHeight*ratio<canvasHeight) ratio= (float)canvasHeight / bitmapHeight;
		 
		if(ratio<=1){ // wenn nie skaliert wurde
			 // Here a too-large bitmap is shrunk instead. For 1000x1000 on 480x800, the ratio is
			 // 0.8, and 1000*0.8 is still at least 480, so 0.8 is kept.
			 if(bitmapHeight > canvasHeight) 
				 ratio= (float)canvasHeight / bitmapHeight;
			 
			 if(bitmapWidth *ratio<canvasWidth)
				 ratio = (float) canvasWidth / bitmapWidth;
				 
		 }
		return ratio;
		
	}
	
	public void onOffsetsChanged(float xOffset) {
		mOffset = xOffset;
	}

	/**
	 * Relative x value [0..1] offset to move background bitmap to left and show
	 * wanted background part
	 */
	protected int getOffsetMove() {
		// With a draw width of 1200, a screen width of 480 and an offset of 0.5, the background
		// shifts by 360 pixels.
		return (int) ((mBackground.getDirectDrawWidth() - mWidth) * mOffset);
	}

	/**
	 * Only a real change triggers a reload, and it runs on the next frame.
	 */
	public void setResolution(int detailLevel){
		if(mDetailLevel != detailLevel){
			mDetailLevel = detailLevel;
			mReloadRenderer=true;
		
		}
		
	}

	/**
	 * Everything is rebuilt in startup order. onSurfaceChanged is called again so the background
	 * reloads at the new detail level, and the saved visibility restores the sun's update state.
	 */
	private void reloadRenderer(){
		synchronized (mDrawLock) {			
			
			release();
			initTextures(mGL);	
			buildDisplayObjectList();
			mIsRunning = true;			
			onRendererStartupComplete(this);
			onSurfaceChanged(mGL, mWidth, mHeight);
			onVisibilityChanged(mVisible);
		}
		
	}
	
	public void onTouchDown(float x, float y) {
		// 62500 ms: the timer's interval equals its length, so it only fires onFinish, which
		// removes the nest after that time.
		long endTime = 250000/4;
		if(mRabbitEnabled){
			if(mRabbitAnimal!=null && mRabbitAnimal.isHit(x, y)){
				// The nest is placed at the rabbit's relative position, shifted by -0.01 in y.
				final SwayObject nest = new SwayObject(mGL, 10000, mNest, StaticSpecials.EGGSIZE, mRabbitAnimal.getRelX(), mRabbitAnimal.getRelY() -0.01f
				, 0.0f, 0.0f);
			
				synchronized (mDrawLock) {
					mSwayObjects.add(nest);
				
					mSortZRequest = true;
				}
				
				CountDownTimer doAfter = new CountDownTimer(endTime, endTime) {
		
					@Override
					public void onTick(long millisUntilFinished) {
					
					}
		
					@Override
					public void onFinish() {
						synchronized (mDrawLock) {
							mSwayObjects.remove(nest);
						}
						
					}
				};
				
				doAfter.start();
			}
			
		}
	}
	
	public void showRabbit(boolean show) {
		if (mRabbitEnabled != show) {
			mRabbitEnabled = show;
			addRemoveRabbit();
		}
	}
	
	public void showRedTulips(boolean show){
		
	}
	
	public void showFalling(boolean show){
		
	}
	
	/**
	 * The new rabbit gets a z of 0.01 and a sort request, so sortZ places it on the next frame.
	 */
	protected void addRemoveRabbit() {
		if (mRabbitEnabled) {
			mRabbitAnimal = new AnimalObject(mGL, mRabbit, StaticSpecials.RABBITTIME, StaticSpecials.RABBITMOVES, StaticSpecials.RABBITSIZE) {
				@Override
				protected void onZSortingNeeded() {
					
				}
			};
			mRabbitAnimal.setZ(0.01f);
				synchronized (mDrawLock) {
					mSwayObjects.add(mRabbitAnimal);
						mSortZRequest = true;
					}
		} else {
			if (mRabbitAnimal!= null) {
				synchronized (mDrawLock) {
					mSwayObjects.remove(mRabbitAnimal);
				}
				// Cleared so that onTouchDown stops hit-testing a removed rabbit.
				mRabbitAnimal = null;				
			}
		}
	}
	
	
	// bubble sort by z; always-front objects are moved to the start of the list, which is drawn last
	protected void sortZ() {
		// Each pass carries the highest z to the end of sortRange, and a pass without swaps ends
		// the sort. For z values [0.3, 0.1, 0.2], the first pass gives [0.1, 0.2, 0.3] and the
		// second pass returns. An empty list returns at once because sortRange is -1.
		int i = 0;
		int sortRange = mSwayObjects.size() - 1;
		boolean sortedOnce = false;
		while (true) {
			if (i >= sortRange) {
				if (!sortedOnce) {
					return;
				}
				i = 0;
				sortRange--;
				sortedOnce = false;
			}
			IFlowerDrawable left = mSwayObjects.get(i);
			IFlowerDrawable right = mSwayObjects.get(i + 1);
			// An always-front object swaps left whatever the z values, so all of them end up
			// before the z-ordered ones.
			if (!left.isAlwaysFront() && (right.isAlwaysFront() || left.getZ() > right.getZ())) {
				sortedOnce = true;
				mSwayObjects.set(i, right);
				mSwayObjects.set(i + 1, left);					
			}
			i++;
		}
	}
	
	public Texture initTexture(GL10 gl, int resID, boolean doNotPreMultiplyAlpha) {
		Texture result = new Texture(gl);
		// The texture is listed before it loads, so release() frees it even when the fallback is
		// used.
		mTextureList.add(result);
		Bitmap bitmap = BitmapLoader.loadBitmapSafe(resID, mContext.getResources(), 5 - mDetailLevel);
		if (bitmap != null) {
			result.loadBitmap(bitmap, doNotPreMultiplyAlpha);
			bitmap.recycle();
		} else {
			// A 1x1 placeholder keeps the texture usable when the bitmap cannot be loaded.
			Bitmap error = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			result.loadBitmap(error);
		}
		return result;
	}

	public Texture initTexture(GL10 gl, int resID) {
		return initTexture(gl, resID, false);
	}

	/**
	 * Frees all listed textures and the sun object. It also marks the renderer as stopped, so
	 * doFlowerRain and setSunParams do nothing until startup runs again.
	 */
	public void release() {
		if (mTextureList != null) {
			for (int i = 0; i < mTextureList.size(); i++) {
				Texture texture = mTextureList.get(i);
				if (texture != null)
					texture.release();
			}
			mTextureList.clear();
		}
		if(mSunUpDown!=null){
			mSunUpDown.release();
			mSunUpDown = null;
		}
		mIsRunning = false;
	}

	public void doFlowerRain() {
		// The check happens before six more are added, so up to 46 petals can be live at once.
		if (!mIsRunning || mFlowerRainObjects > 40) {
			return;
		}
		if (mPetalMany == null) {
			return;
		}
		// Allows at most one rain per 150 ms of elapsed real time.
		if (mLastRainStart + 150 >= SystemClock.elapsedRealtime()) {
			return;
		}
		
		// Six petals in two mirrored groups near 0.2 to 0.3 and 0.7 to 0.8 of the width, starting
		// above the screen at negative y.
		float[] fallX = new float[] { 0.20f, 0.25f, 0.3f, 0.7f, 0.75f, 0.8f };
		float[] fallY = new float[] { -0.20f, -0.25f, -0.3f, -0.225f, -0.275f, -0.32f };
		float[] fallStart = new float[] { 0.0f, 0.5f, 0.0f,0.0f, 0.5f, 0.0f };
		float[] fallSin = new float[] { 0.7f, 0.7f, 0.3f, 0.7f, 0.7f, 0.3f };

		float fallZ = -0.4f;
	
		final int OBJ_COUNT = fallX.length;
		mFlowerRainObjects += OBJ_COUNT;
		for (int i = 0; i < OBJ_COUNT; i++) {
			synchronized (mDrawLock) {
				FallObject fallObj = new FallObject(mGL, 10000, mPetalMany,		
						0.7f, fallX[i], fallY[i],
						fallZ, fallSin[i], 0, fallStart[i], StaticSpecials.OBJECT_RAIN_ALPHA) {
		
					@Override
					public boolean onCycleComplete() {
						// Runs once the petal finishes falling; it frees its slot in the count and
						// takes itself out of the draw list.
						mFlowerRainObjects--;
						synchronized (mDrawLock) {
							mSwayObjects.remove(this);
						}
		
						return false;
					}
				};
				// Inserting at index 1 needs at least one object already in the list.
				mSwayObjects.add(1, fallObj);
				// Always-front makes sortZ keep these at the start of the list.
				fallObj.setAlwaysFront(true);
			}
		}
		mLastRainStart = SystemClock.elapsedRealtime();
	}
	
	public void setFps(int fps){
		mFps = fps;
	}

	/**
	 * Forwarded only while the renderer is running.
	 */
	public void setSunParams(int sunsetType, int sunsetLenMillis, int sunriseTime,int sunsetTime, boolean lightAlarmEnabled) {
		if (isRunning()){
			mSunUpDown.setSunParams(sunsetType,sunsetLenMillis,sunriseTime, sunsetTime, lightAlarmEnabled);
		}
	}

	public boolean isRunning() {
		return mIsRunning;
	}
	
	/**
	 * The state is stored so reloadRenderer can reapply it. Showing refreshes the sun, and hiding
	 * drops its updates that are not alarm updates.
	 */
	public void onVisibilityChanged(boolean visible) {
		synchronized (mDrawLock) {
			mVisible = visible;
			if(visible){
				mSunUpDown.updateSun();
			}else{
				mSunUpDown.removeNonAlarmUpdateSun();
			}
			
		}
	}
	
	public float getXOffset() {		
		return mOffset;
	}
	
	
}
