package de.norlerix.livewallpaper.mountainsummer.full;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements an object that falls down.
 */
public class FallObject extends MovingObject{
	/**
	 * Starts cycle on given Offset
	 */
	private int mCycleStartOffset = 0;

	/**
	 * True: all params are set randomly on each new cycle.
	 */
	private boolean mRndParams = false;

	/**
	 * For random values we need this.
	 */
	private final Random rnd = new Random();

	/**
	 * Offset of the sideways movement within a cycle.
	 */
	private float mFractionOffset = 0;

	/**
	 * Last calculated x position, reused while fading out.
	 */
	private int mLastX = -1;

	/**
	 * Last calculated y position, reused while fading out.
	 */
	private int mLastY = -1;

	/**
	 * Last calculated texture width.
	 */
	private int mLastTextureWidth = 1;

	/**
	 * Last calculated texture height.
	 */
	private int mLastTextureHeight = 1;

	/**
	 * Last calculated alpha value.
	 */
	private int mLastAlpha = MAX_ALPHA;

	/**
	 * If we add an extra color, defined here
	 */
	private int mAddExtraColor = 0;

	/**
	 * Max value for alpha channel
	 */
	private static final int MAX_ALPHA = 199;

    /**
     * If first fall finished or not.
     */
    private boolean mFirstCycleCompleted = false;

    /**
     * Relative start position on y-axis.
     */
    private float mGfxStartPosRelY = 0;

    private int mXPlus = 0;

    /**
     * True: fall direction is to right
     */
    private boolean mXDirectionRight = false;

    /**
     * Get factor for the x distance its moved while one y-Cycle
     */
    private float mXMoveFractOfYMove = 0.7f;

    /**
     * Rotation in degrees while falling. -1 -> no rotation
     */
    private float mRotateDegrees = -1;

    /**
     * Just used for faster recalc
     */
    private float mLastDegrees = -1;

    /**
     * True: a random color tint is applied on each new cycle.
     */
    private boolean mColorGradient = true;

    /**
     * Alpha-channel
     */
    private int mAlpha = MAX_ALPHA;

    /**
     * Maximum size relative to the canvas height.
     */
    private final float mGfxMaxSizeRelY;

    /**
     * Relative start position on x-axis.
     */
    private float mGfxStartPosRelX;

    /**
	 * Falling object with random start parameters.
	 * @param gl
	 * @param one_cycle_time Time in ms were object goes down to the bottom.
	 * @param texture
	 * @param gfxMaxSizeRelY
	 * @param gfxRelZ
	 */
	public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxRelZ)
	{
        // Starts a fall with random parameters. Position and start delay are set in onNewCycle
        // because mRndParams is true.
        super(gl,  texture, one_cycle_time);
        mGfxMaxSizeRelY = gfxMaxSizeRelY;
        // Overwritten with a random value in onNewCycle, because mRndParams is true.
        mGfxStartPosRelX = -1;
        mGfxRelZ = gfxRelZ;
	    mCycleStartOffset = -1;
        mRndParams = true;
	}

	/**
	 * Logic for draw the ojects
	 * @param gl
	 * @param one_cycle_time Time in ms were object goes down to the bottom.
	 * @param texture
	 * @param gfxMaxSizeRelY
	 * @param gfxStartPosRelX
	 * @param gfxStartPosRelY
	 * @param gfxRelZ
	 * @param xMoveFractionOfYMove
	 * For little differences up/down cycles.
	 *
	 * @param timeOffset Start the fall on offset in ms.
	 * @param fractionOffset offset of the sideways movement
	 * @param alpha alpha value
	 */
	public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxStartPosRelX,
			float gfxStartPosRelY, float gfxRelZ, float xMoveFractionOfYMove, int timeOffset, float fractionOffset, int alpha) {
        super(gl, texture, one_cycle_time);
	    mCycleStartOffset = timeOffset;
	    mFractionOffset = fractionOffset;
	    mXMoveFractOfYMove = xMoveFractionOfYMove;
        mGfxMaxSizeRelY = gfxMaxSizeRelY;
        mGfxStartPosRelX = gfxStartPosRelX;
        mGfxStartPosRelY = gfxStartPosRelY;
        mGfxRelZ = gfxRelZ;
        mAlpha  = alpha;
        // The fade-out frames reuse mLastAlpha, so it starts at the given alpha.
        mLastAlpha = alpha;
        mRndParams = false;
    }

    /**
     * Logic for draw the ojects
     * @param gl
     * @param one_cycle_time Time in ms were object goes down to the bottom.
     * @param texture
     * @param gfxMaxSizeRelY
     * @param gfxStartPosRelX
     * @param gfxStartPosRelY
     * @param gfxRelZ
     * @param xMoveFractionOfYMove
     * For little differences up/down cycles.
     *
     * @param timeOffset Start the fall on offset in ms.
     * @param fractionOffset offset of the sideways movement
     */
    public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxStartPosRelX,
                      float gfxStartPosRelY, float gfxRelZ, float xMoveFractionOfYMove, int timeOffset, float fractionOffset) {
        // Uses MAX_ALPHA (199) as the alpha.
        this(gl, one_cycle_time, texture, gfxMaxSizeRelY,  gfxStartPosRelX,  gfxStartPosRelY, gfxRelZ,
                xMoveFractionOfYMove,  timeOffset,  fractionOffset, MAX_ALPHA);
    }

    /**
     * Falling object that rotates while falling.
     * @param gl
     * @param one_cycle_time
     * @param texture
     * @param gfxMaxSizeRelY
     * @param gfxRelZ
     * @param colorGradient
     * @param rotateDegrees
     */
    public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxRelZ, boolean colorGradient, float rotateDegrees) {
        // A rotateDegrees of zero or more makes draw use drawRotateFall. A negative value keeps
        // the zigzag fall.
        this(gl, one_cycle_time, texture, gfxMaxSizeRelY, gfxRelZ);
        mColorGradient = colorGradient;
        mRotateDegrees = rotateDegrees;
    }

    public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxRelZ, float gfxStartPosRelY, float xMoveFractionOfYMove) {
        // Random parameters, but with a fixed start height and a fixed sideways factor.
        this(gl, one_cycle_time, texture, gfxMaxSizeRelY, gfxRelZ);
        mGfxStartPosRelY = gfxStartPosRelY;
        mXMoveFractOfYMove = xMoveFractionOfYMove;
    }

    public FallObject(GL10 gl, int one_cycle_time, Texture texture, float gfxMaxSizeRelY, float gfxRelZ,
                      float gfxStartPosRelY, float xMoveFractionOfYMove, int alpha) {
        this(gl, one_cycle_time, texture, gfxMaxSizeRelY, gfxRelZ);
        mGfxStartPosRelY = gfxStartPosRelY;
        mXMoveFractOfYMove = xMoveFractionOfYMove;
        mAlpha = alpha;
    }

    /**
	 * Implements drawing the Logic.
	 * {@inheritDoc}
	 */
	@Override
	public void draw(int width, int height, int xOffsetMove, int effRealWidth)
	{
        // A negative rotation selects the zigzag fall without rotation.
        if(mRotateDegrees<0)
        {
            drawDirectFall( width,  height,  xOffsetMove,  effRealWidth);
        }
        else
        {
            drawRotateFall( width,  height,  xOffsetMove,  effRealWidth);
        }
	}

	/**
	 * Falling with rotation back and forth.
	 */
	private void drawRotateFall(int width, int height, int xOffsetMove, int effRealWidth) {
		int gfxRootPosX = (int) (mGfxStartPosRelX * effRealWidth);
		// Drawn height is (1 - z) * mGfxMaxSizeRelY * height, so objects with a smaller z are
		// drawn larger. Example: z -0.6, size 0.1, height 1000 gives 160 px. z 0.53 gives 47 px.
		float gfxScale = ( (1f-mGfxRelZ) * mGfxMaxSizeRelY) * height / getDirectDrawHeight();
		float fractionComplete = getCycleTimeProgress();

		// Objects outside the visible horizontal window are skipped before any start delay is
		// checked.
		if(!isVisible(effRealWidth, xOffsetMove, width ,(int)(this.getDirectDrawWidth() * gfxScale), gfxRootPosX))
		{
			return;
		}
	    else if(mCycleStartOffset > 0)
	    {
	    	// Shifting the start by the offset makes progress restart at 0 once the delay has
	    	// passed. Resetting to -1 applies the delay only once per cycle.
	    	if(waitForOffset(mCycleStartOffset))
	    	{
	    		return;
	    	}
	    	else
	    	{
	    		mStartCycleTime += mCycleStartOffset;
	    		mCycleStartOffset = -1;
	    		fractionComplete = getCycleTimeProgress();
	        }
	    }

	    // During the last 10 % the object stays at its last position and fades linearly to 0.
	    // Example: progress 0.95 with mAlpha 199 gives alpha 99.
	    if(fractionComplete > 0.9f) // Last no movement, only alpha
	    {
	    	mLastAlpha = (int)(mAlpha - mAlpha * ((fractionComplete-0.9)/0.1));
	    }
	    else
	    {
	    	// Stretches 0..0.9 back to 0..1 for the movement part.
	    	fractionComplete = (float) (fractionComplete / 0.9);
	    	mLastAlpha=mAlpha;
	        // The fall ends at height * (0.4 + 0.6 * (1 - z)) minus the drawn height. Example: z
	        // 0.5, height 1000 gives 700 px minus the object.
	        int actYPos = (int) (height * fractionComplete *(0.4f + (1.0f-mGfxRelZ) *0.6f) -getDirectDrawHeight() * fractionComplete * gfxScale);
	        float movedegrees = mRotateDegrees; // Degrees per 2 moves
	    	
	    	// 1.8 swings happen per fall. mFractionOffset shifts the phase so that objects do not
	    	// swing in step.
	    	float moveFractComplete = (1.8f * fractionComplete + mFractionOffset) % 1.0f;
	    	
	    	// Triangle wave: the angle goes from -deg at 0 to +deg at 0.5 and back to -deg at 1.
	    	// Example: 27.5 degrees at 0.25 gives 0.
	    	if(moveFractComplete < 0.5) // up
	    	{
	    		mLastDegrees = -movedegrees + (2f * 2f*moveFractComplete*movedegrees);
	    	}
	    	else
	    	{
	    		mLastDegrees = movedegrees - 2f * ((moveFractComplete-0.5f) * 2f*movedegrees);
	    	}

	    	// Left edge, so that the object is centred on its root x and shifted by the scroll
	    	// offset.
	    	mLastX = (int) (gfxRootPosX - 0.5f * (getDirectDrawWidth() * gfxScale) - xOffsetMove);

	    	mLastY = actYPos;
	    	
	    	mLastTextureWidth= (int)(getDirectDrawWidth() * gfxScale);
	        mLastTextureHeight= (int)(getDirectDrawHeight() * gfxScale);
	    }
	    
	    textureSquare.draw(gl, mLastDegrees, -1.1f, mLastX, mLastY, mLastTextureWidth,
        		mLastTextureHeight, mLastAlpha, getBlendColor(mAddColor, mAddExtraColor));
    }
	
	/**
	 * Falling in a zigzag movement without rotation.
	 */
	private void drawDirectFall(int width, int height, int xOffsetMove, int effRealWidth) {
        int gfxRootPosX = (int) (mGfxStartPosRelX * effRealWidth);
        int gfxRootPosY = (int) (mGfxStartPosRelY * height);
        float gfxScale = ((1f-mGfxRelZ) * mGfxMaxSizeRelY) * height / getDirectDrawHeight();
        float fractionComplete = getCycleTimeProgress();

        // A negative progress means onNewCycle asked to stop, so nothing is drawn.
        if( fractionComplete < 0 || !isVisible(effRealWidth, xOffsetMove, width ,(int)(this.getDirectDrawWidth() * gfxScale), gfxRootPosX))
        {
            return;
        }
        else if(mCycleStartOffset > 0)
        {
            if(waitForOffset(mCycleStartOffset))
            {
                return;
            }
            else
            {
                mStartCycleTime += mCycleStartOffset;
                mCycleStartOffset = -1;
                fractionComplete = getCycleTimeProgress();
            }
        }

	    if(fractionComplete > 0.9f) // Last no movement, only alpha
	    {
	        mLastAlpha = (int) (mAlpha - mAlpha * ((fractionComplete - 0.9) / 0.1));
	    }
	    else
	    {
	    	fractionComplete = (float) (fractionComplete / 0.9);
	    	mLastAlpha = mAlpha;
	    	
	    	// 1.8 moves per fall, so actMoveNr is only ever 0 or 1.
	    	float moveFractComplete = (1.8f * fractionComplete) % 1.0f;
	    	int actMoveNr = (int)(fractionComplete * 1.8f) ;
	        int maxYPos = (int) (height * (0.4f + (1.0f-mGfxRelZ) *0.6f)) ;
	        // The 1.8 moves together cover maxYPos. Example: height 1000, z 0.5 gives maxYPos 700
	        // and yPerMove 388.
	        int yPerMove = (int) (maxYPos / 1.8f);
	        int moveYStart = actMoveNr * yPerMove;
	        int actXMiddlePos = (int) (gfxRootPosX - 0.5f * (getDirectDrawWidth() * gfxScale) - xOffsetMove);
	        // Only the sideways phase is offset. Vertical steps stay tied to the cycle time.
	        float offsetMoveFractComplete = (mFractionOffset + moveFractComplete) % 1.0f;

	        float halfMoveFractXWeighted;
	    	// Sideways easing is asymmetric: exponent 0.9 going out and 10/9 coming back. Example:
	    	// 0.25 gives 0.5^0.9, about 0.54.
	    	if(offsetMoveFractComplete < 0.5) // up
	    	{
	    		halfMoveFractXWeighted =(float) Math.pow(offsetMoveFractComplete * 2f, 0.9);
	    	}
	    	else
	    	{
	    		halfMoveFractXWeighted =(float) Math.pow(1f - (2f*(offsetMoveFractComplete-0.5f)), 10.0/9.0);
	    	}
	    	
	    	float halfMoveFractY;
	    	// Each half move ramps y from 0 to 1. The half-move step added below keeps y rising
	    	// without jumps.
	    	if(moveFractComplete < 0.5) // up
	    	{
	    		halfMoveFractY =  2f * moveFractComplete ;
	    	}
	    	else
	    	{
	    		halfMoveFractY = 2f * (moveFractComplete-0.5f);
	    	}
	    	
	    	// Sideways amplitude scales with the vertical step. Example: 388 * 0.7 gives 271 px.
	    	int xPerMove = (int) (yPerMove * mXMoveFractOfYMove);
	    	
	    	// x swings between middle - xPerMove/2 and middle + xPerMove/2.
	    	int actMoveX = (int) (actXMiddlePos + xPerMove*(halfMoveFractXWeighted) - xPerMove/2);
	    	int yPerHalfMove = yPerMove / 2;
	    	if(moveFractComplete > 0.5f)
	    	{
	    		moveYStart += yPerHalfMove;
	    	}
	    	int actMoveY = (int) (moveYStart + yPerHalfMove * halfMoveFractY);
	    	
	    	mLastTextureWidth = (int)(getDirectDrawWidth() * gfxScale);
	        mLastTextureHeight = (int)(getDirectDrawHeight() * gfxScale);
	        mLastX = actMoveX;
	    	mLastY = actMoveY;
	    }
	    
	    // The start height is added here, so it also applies to the fade-out frames.
	    textureSquare.draw(gl, 0, 0, mLastX, mLastY+gfxRootPosY, mLastTextureWidth,
        		mLastTextureHeight, mLastAlpha, getBlendColor(mAddColor, mAddExtraColor));
    }

    @Override
    protected boolean onNewCycle()
    {
        boolean doContinue = super.onNewCycle();
    	// The first call comes from the start in getCycleTimeProgress. onCycleComplete therefore
    	// runs only after a finished fall.
    	if(!mFirstCycleCompleted)
        {
        	mFirstCycleCompleted = true;
        }
        else
        {
        	doContinue = onCycleComplete();
        }
        mLastX = -1; // For recalc everything for the first time.
    	mLastY = -1;
    	// -1 is opaque white, so getBlendColor leaves mAddColor unchanged unless a tint is chosen
    	// below.
    	mAddExtraColor = -1;
    	mXPlus =0;

        if(mRndParams)
        {
        	mGfxStartPosRelX = rnd.nextFloat();
        	mFractionOffset = rnd.nextFloat();
        	// Random start delay below one cycle time. It is applied once by the next draw.
        	mCycleStartOffset = Math.abs(rnd.nextInt()) % mOneCycleTime;

        	if(mColorGradient)
        	{
        		mAddExtraColor = getRandomLightTint(rnd);
        	}
        }
        return doContinue;
    }

    /**
     * Returning false makes getCycleTimeProgress return -1, which stops the zigzag fall from
     * drawing.
     */
    public boolean onCycleComplete()
    {
    	return true;
    }
}
