package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Color;
import android.os.SystemClock;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Extends a background object for moving logic.
 */
public abstract class MovingObject extends BackgroundDrawObject {
    /**
     * Used as a divisor and modulus, so it must be greater than 0.
     */
    protected int mOneCycleTime;
    /**
     * -1 means not started yet. The first getCycleTimeProgress call starts the cycle.
     */
    protected long mStartCycleTime = -1;
    protected float mGfxRelZ = 100;
    protected TextureSquare textureSquare = new TextureSquare();
    public MovingObject(GL10 gl, Texture texture, int one_cycle_time) {
        super(gl, texture);
        mOneCycleTime = one_cycle_time;
        textureSquare.loadGLTexture(gl, texture);
    }

    /**
     * Set the relative z order.
     * @param z relative z position
     */
    public void setZ(float z)
    {
        mGfxRelZ = z;
    }

    /**
     * Returns also the z-relativeposition of object on the screen.
     * 0.0 means object would be directly in front of the screen
     * approximateposition is needed for sort the order draw the object.
     * @return z-Position
     */
    @Override
    public float getZ()
    {
        return mGfxRelZ;
    }

    /**
     * For an object standing on the ground: a z set to 10 or less is kept, else the lower the
     * foot the nearer.
     * @param gfxRootPosRelY foot y relative to the screen height
     */
    protected float getGroundZ(float gfxRootPosRelY)
    {
        if (mGfxRelZ <= 10) {
            return mGfxRelZ;
        }
        return (1f - gfxRootPosRelY) / (1f - 0.4f);
    }

    /**
     * Progress of the current cycle.
     * @return fraction of the cycle completed, -1 if the object should not continue
     */
    protected float getCycleTimeProgress()
    {
        float fractionComplete = 0;
        boolean doContinue = true;
        if(mStartCycleTime < 0)
        {
            // The first call starts the cycle now and returns 0. The result of onNewCycle is
            // ignored here.
            mStartCycleTime = SystemClock.elapsedRealtime();
            onNewCycle();
        }
        else
        {
            fractionComplete = (float) (SystemClock.elapsedRealtime() - mStartCycleTime)
            		/ mOneCycleTime;

            // Several elapsed cycles are skipped at once, keeping the start on the cycle grid.
            // Example: cycle 1000 ms, elapsed 3500 gives start + 3000 and progress 0.5. onNewCycle
            // runs only once.
            if(fractionComplete > 1.0f)
            {
            	int rounds = (int)fractionComplete;
            	mStartCycleTime += (mOneCycleTime * rounds);
            	fractionComplete -= rounds;
            	doContinue = onNewCycle();
            }
        }
        if(!doContinue)
        {
        	fractionComplete = -1.0f;
        }
        return fractionComplete;
    }

    /**
     * Is called if starting a new cycle
     * @return true to continue
     */
    protected  boolean onNewCycle()
    {
    	return true;
    }

    /**
     * True if we have to wait for an offset to expire
     * on start a cycle.
     * @return true hold on
     */
    protected boolean waitForOffset(int offset)
    {
    	// Waits only after the cycle has started, until start + offset is reached.
    	return mStartCycleTime >= 0 && offset > 0 &&
				(SystemClock.elapsedRealtime() < offset + mStartCycleTime);
    }

    /**
     * Calculates if an object is visible on the current phone in front.
     * @param effRealWidth
     * @param xOffsetMove
     * @param realWidth
     * @param gfxWidth
     * @param gfxRootPosX
     * @return true if visible
     */
    protected static boolean isVisible(int effRealWidth, float xOffsetMove, int realWidth, int gfxWidth, int gfxRootPosX)
    {
        boolean drawGfx;
        // Checks horizontal overlap with the window from xOffsetMove to xOffsetMove + realWidth.
        // Touching edges count as visible.
        int gXBitmapRightPos = gfxRootPosX + (gfxWidth / 2);
        int gXBitmapLeftPos = gfxRootPosX - (gfxWidth / 2);

        if( (gXBitmapRightPos < xOffsetMove) ||
                (gXBitmapLeftPos >  realWidth + xOffsetMove) )
        {
            drawGfx = false;
        }
        else
        {
            drawGfx = true;
        }
        return drawGfx;
    }

    /**
     * Returns the alpha chaneel in percent of the object.
     *
     * Return >0 <=1 (0->transparent, 1-> opaque)
     * The alpha value will be override the settings of the texture.
     * @return alpha value
     */
    public float onGetAlpha()
    {
        return 1;
    }

    /**
     * Multiplies each channel of colorBitmap by the matching channel of colorPlusOn divided by
     * 255. Example: 0xFF808080 with rgb(255, 230, 245) gives (255, 128, 115, 122). White leaves
     * the color unchanged.
     */
    protected int getBlendColor(int colorBitmap, int colorPlusOn)
    {
         float redFaktor = (float) Color.red(colorPlusOn) / 255;
         float greenFaktor = (float) Color.green(colorPlusOn) / 255;
         float blueFaktor = (float) Color.blue(colorPlusOn) / 255;
         float alphaFaktor = (float) Color.alpha(colorPlusOn) / 255;
         return Color.argb(  (int) (Color.alpha(colorBitmap)*alphaFaktor),
                                       (int) (Color.red(colorBitmap)*redFaktor),
                                       (int) (Color.green(colorBitmap)*greenFaktor),
                                       (int) (Color.blue(colorBitmap)*blueFaktor)
         );
    }

    /**
     * A random light tint for a color gradient. Green is in 215..255 and blue is green plus
     * 0..19, capped at 255. Example: green 230, blue 245 gives rgb(255, 230, 245).
     */
    protected static int getRandomLightTint(Random rnd)
    {
        float greenPlus = 215 + Math.abs(rnd.nextInt()) % 41;
        float bluePlus = greenPlus + Math.abs(rnd.nextInt()) % 20;
        if(bluePlus > 255){bluePlus = 255;}
        return Color.rgb(255, (int)greenPlus,(int)bluePlus);
    }

    @Override
    public abstract void draw(int width, int height, int xOffsetMove, int superWidth);
}
