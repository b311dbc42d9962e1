/*
 * Builds the mountain summer scene for the OpenGL live wallpaper. initTextures loads each bitmap
 * into a field, and buildDisplayObjectList turns those fields into the background, the sun,
 * falling seeds, swaying plants and night-only objects in mSwayObjects while holding mDrawLock.
 * Both methods branch on mShowRedTree, so the rowan texture goes with its tree object and the
 * other leaves texture goes with the other tree. The moon and the night hut read the sundown
 * fraction from mSunUpDown to fade in. showRedTulips changes that flag and sets mReloadRenderer
 * only when the value differs.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer engine drawing the mountain summer scene.
 */
public class MountainSummerGlRenderer extends DroidTecGlRenderer
{
	/**
	 * Various textures for the renderer.
	 */
	private Texture mPetalTwo1;
	private Texture mWhiteMany;
	private Texture mTreePark1;
	private Texture mTreeLeaves1;
	private Texture mTreeStd1;
	private Texture mTreeStd1_sharp;
	private Texture mBushStd1;
	private Texture mHut;
	private Texture mHutNight;
	private Texture mYellows;
	private Texture mTreeStd2;
	private Texture mBushStd2;
	private Texture mSign;
	private Texture mTreeLeaves2;
	private Texture mMoon;
	private boolean mShowRedTree = true;
	private Texture mBackgroundTexture;
	/**
	 * Creates the main renderer of the live-wallpaper.
	 *
	 * @param context the live-wallpaper context
	 * @param handler for auto handle of can be broken loops by system.
	 * @param alarmManager for invoke the a timer
	 */
	public MountainSummerGlRenderer(Context context, Handler handler, AlarmManager alarmManager) {
		super(context, handler, alarmManager);
	}

    /**
     * Init mTextureList
     * @param gl
     */
    @Override
    protected void initTextures(GL10 gl) {
        // The background texture is created without a drawable resource and added to mTextureList
        // directly, unlike the others, which go through initTexture; mBackground draws it.
        mBackgroundTexture = new Texture(gl);
        mTextureList.add(mBackgroundTexture);
        mPetalTwo1 = initTexture(gl, R.drawable.seed1, true);
        mPetalMany = initTexture(gl, R.drawable.multiseeds_2048_512);
        mWhiteMany = initTexture(gl, R.drawable.manywhiteflowersconcat);
        mTreePark1 = initTexture(gl, R.drawable.tree_park1_x1);
        // Only one leaves texture is loaded, matching the mShowRedTree branch in
        // buildDisplayObjectList; the field for the other branch is left unassigned.
        if(!mShowRedTree)
        {
            mTreeLeaves1 = initTexture(gl, R.drawable.tree_leaves1_x1);
        }
        else
        {
            mTreeLeaves2 = initTexture(gl, R.drawable.vogelbeere3);
        }
        mTreeStd1 = initTexture(gl, R.drawable.tree_std1_x1);
        mTreeStd1_sharp = initTexture(gl, R.drawable.tree_std1_x2);
        mBushStd1 = initTexture(gl, R.drawable.bush_std1_x1);
        mHut = initTexture(gl, R.drawable.hut1_day);
        mHutNight = initTexture(gl, R.drawable.hut1_night);
        mYellows = initTexture(gl, R.drawable.huflattich_group_x1);

        mTreeStd2 = initTexture(gl, R.drawable.tree_std2_x1);
        mBushStd2 = initTexture(gl, R.drawable.bush_std2_x1);

        mSign = initTexture(gl, R.drawable.sign1);

        mRabbit = initTexture(gl, R.drawable.rabbit1);
        mNest = initTexture(gl, R.drawable.eastereggs);
        mMoon = initTexture(gl, R.drawable.moonandstars);
        mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
    }

    /**
	 * Logic for build up the set of display objects.
	 */
	@Override
	protected void buildDisplayObjectList()
	{
		// Clearing and refilling mSwayObjects under mDrawLock keeps other code that locks on it
		// from seeing a half-built list.
		synchronized(mDrawLock)
		{
        	float xw;
 			mSwayObjects.clear();

 			mBackground = new StandardDrawObject(mGL, mBackgroundTexture);
 			mSwayObjects.add(mBackground);
            mSunUpDown = new SunUpDown2(mGL, mBlank1, mHandler, mAlarmManager, mContext, false);
            mSwayObjects.add(mSunUpDown);

 		    // Twelve seeds in all: three per loop pass for three passes, plus three more. Each
 		    // uses the random-parameter FallObject constructor with the colour tint off and 27.5
 		    // degree rotation, so it rocks between -27.5 and +27.5 degrees during each 25814 ms
 		    // cycle. Only z differs, and drawRotateFall sizes by (1 - z): z -0.6 draws 0.16 of the
 		    // screen height tall, while z 0.53 draws 0.047 tall and also falls a shorter distance.
 		    for(int i = 0; i < 3; i++)
            {
 		        mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, -0.6f + i * 0.1f, false, 27.5f));
 		        mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, -0.2f + i * 0.1f, false, 27.5f));
 		        mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, 0.2f + i * 0.1f, false, 27.5f));
            }
            mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, 0.48999998f, false, 27.5f));
            mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, 0.47f, false, 27.5f));
 		    mSwayObjects.add(new FallObject(mGL, 25814 , mPetalTwo1, 0.1f, 0.53f, false, 27.5f));

            addRemoveRabbit();

 			// xw shifts the three white flower groups right by 0.16 of the relative width, all
 			// together.
 			xw = 0.16f;
            mSwayObjects.add(new SwayObject(mGL, 7000 , mWhiteMany, 0.25f, 0.550f+xw, 0.956f, -2.5f, 4.0f, false, 1.3f));
            mSwayObjects.add(new SwayObject(mGL, 7000, mWhiteMany, 0.25f, 0.470f+xw, 1.066f, -2.0f, 2.5f, false, 1.3f));
            mSwayObjects.add(new SwayObject(mGL, 7000, mWhiteMany, 0.25f, 0.514f+xw, 1.0960001f, -2.5f, 4.7f, false, 1.3f));

            mSwayObjects.add(new SwayObject(mGL, 14651, mTreeStd1_sharp, 0.8f, 0.018f , 1.15f, 3.0f, 4.0f));
            mSwayObjects.add(new SwayObject(mGL, 15610, mTreeStd1, 0.65f, 0.157f, 0.8f, 1.0f, 8.0f  ));
            mSwayObjects.add(new SwayObject(mGL, 17080, mTreeStd2, 0.8f, 0.117f, 0.801f , -4.0f, 8.0f));
            mSwayObjects.add(new SwayObject(mGL, 1000, mSign, 0.35f, 0.165f, 1.05f, 3.0f, 0.0f)); // Dont move sign
            if(mShowRedTree)
            {
                // Its z is forced to -4 after construction.
                SwayObject vogelbeere = new SwayObject(mGL, 14000, mTreeLeaves2, 0.68f, 0.38f, 1.05f, 2.5f, 4.0f, false, 1.2f);
        	    mSwayObjects.add(vogelbeere);
        	    vogelbeere.setZ(-4.0f);
            }
            
     	    SwayObject frontFlower = new SwayObject(mGL, 9000 , mYellows, 0.13f, 0.24f, 1.03f, -24f, 15.0f);
            mSwayObjects.add(frontFlower);
            frontFlower.setZ(-5);

            mSwayObjects.add(new SwayObject(mGL, 8000 , mYellows, 0.084f, 0.210f, 0.913f, -14.0f, 6.0f));
    	    mSwayObjects.add(new SwayObject(mGL, 8000 , mYellows, 0.084f, 0.215f, 0.930f, -11.0f, 16.0f));
        	mSwayObjects.add(new SwayObject(mGL, 8500 , mYellows, 0.084f, 0.160f, 0.830f, 10f, 8.0f));

        	// The moon ignores setAddColor, so the scene tint never colours it; its alpha follows
        	// the sundown fraction instead.
        	StandardDrawObject moon = new StandardDrawObject(mGL, mMoon, 0 , 0, 0.97f, 0.5f)
            {
                @Override
                public void setAddColor(int addColor) {

                }

                /**
                     * Returns the alpha chaneel in percent of the object.
                     *
                     * Return >0 <=1 (0->transparent, 1-> opaque)
                     * The alpha value will be override the settings of the texture.
                     * @return alpha value
                     */
                    @Override
                    public float onGetAlpha() {
                        double stdFraction = mSunUpDown.getActSundownFraction();
                        float alpha;
                        if(stdFraction <= 0.1)
                        {
                            alpha = 0.0f;
                        }
                        else if(stdFraction >= 0.85)
                        {
                            alpha = 1.0f;
                        }
                        else
                        {
                            // Between 0.1 and 0.85 the fraction is rescaled to t in 0..1 and fed
                            // into (512^t - 1) / 511, which rises slowly, then steeply, and meets
                            // 0 and 1 at the ends. Example: sundown 0.475 gives t 0.5, 512^0.5 is
                            // about 22.6, so alpha is about 0.042.
                            stdFraction = (stdFraction - 0.1) / 0.75;
                            alpha=(float) ((Math.pow(512.0, stdFraction)-1)/ 511.0);
                        }
                        return alpha;
                    }
                };

        	mSwayObjects.add(moon);
        	if(!mShowRedTree)
            {
                mSwayObjects.add(new SwayObject(mGL, 21000, mTreeLeaves1, 0.82f, 0.410f, 1.3f, -2.0f, 4.0f));
            }
        	mSwayObjects.add(new SwayObject(mGL, 7088, mTreeStd2, 0.67f, 0.630f, 0.84f  , -3.0f, 6.0f));
        	mSwayObjects.add(new SwayObject(mGL, 8200, mTreePark1, 0.7f, 0.670f, 0.79f, -4.0f, 5.0f));
        	mSwayObjects.add(new SwayObject(mGL, 1000, mHut, 0.25f, 0.910f,0.737f, 0f, 0f)); // not move
        	// Night version of the hut, with the same size and almost the same position as the day
        	// hut; it skips drawing entirely until the sundown fraction passes 0.6.
        	mSwayObjects.add(new SwayObject(mGL, 1000, mHutNight, 0.25f, 0.910f,0.73701f, 0f, 0f){
               @Override
        	   public void draw(int width, int height, int xOffsetMove, int superWidth) {
        	       if(mSunUpDown.getActSundownFraction() > 0.6)
                   {
                       super.draw(width, height, xOffsetMove, superWidth);
                   }
        	   }

                /**
                * Returns the alpha chaneel in percent of the object.
                *
                * Return >0 <=1 (0->transparent, 1-> opaque)
                * The alpha value will be override the settings of the texture.
                * @return alpha value
                */
                @Override
                public float onGetAlpha() {
                    double stdFraction = mSunUpDown.getActSundownFraction();
                    float alpha;
                    if(stdFraction <= 0.6)
                    {
                        alpha = 0.0f;
                    }
                    else if(stdFraction >= 0.62)
                    {
                        alpha = 1.0f;
                    }
                    else
                    {
                        // Linear fade across the narrow 0.6 to 0.62 band; for example, sundown
                        // 0.61 gives alpha 0.5.
                        alpha = (float) ((stdFraction - 0.6) / 0.02);
                    }
                    return alpha;
                }

               @Override
               public void setAddColor(int addColor) {

               }
           });
        	mSwayObjects.add(new SwayObject(mGL, 7000, mBushStd2, 0.25f, 0.925f,0.740f, -4f, 8.0f));
        	mSwayObjects.add(new SwayObject(mGL, 9000, mBushStd1, 0.333f, 0.955f,0.710f, -4f, 8.0f));

            // sortZ runs after every object is in the list and after the setZ calls on the rowan
            // and the front flower.
            sortZ();
 		}
	}

    @Override
    public void showRedTulips(boolean showRedTulips) {
        // Only a real change sets mReloadRenderer, so passing the same value again triggers no
        // reload; the flag selects both the texture loaded in initTextures and the tree added in
        // buildDisplayObjectList.
        if(mShowRedTree != showRedTulips)
        {
            mShowRedTree = showRedTulips;
            mReloadRenderer = true;
        }
    }
}
