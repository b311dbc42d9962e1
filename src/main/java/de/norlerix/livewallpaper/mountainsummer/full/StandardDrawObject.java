package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured quad placed either by absolute pixels or relative to the scene size.
 */
public class StandardDrawObject implements IFlowerDrawable {

	private Texture mTexture = null;
	protected int[] mTextureCrop = new int[4];
	
	// Scale factor (vs. real size of texture source)
	public float mBitmapRatio = 1.0f;
	
	// Add color and alpha
	protected int mAddColor = 0xffffffff;
	
	// Always put the front of shown objects
	private boolean mIsTopFront = false;
	
	// Reference to GL context
	protected GL10 gl;
 
	// The position parameters
	private int mXPos = -1;
	private int mYPos = -1;
	private float mZPosRel = -1;
	private float mXPosRel = -1;
	private float mYPosRel = -1;
	// Switch to using relative positions
	private boolean mXYRelative = false;
	private boolean mIsScaled = false;
	private float mYFractionOfTotal;

	protected TextureSquare textureSquare = new TextureSquare();
	
	/**
	 * Create a new StandardDrawObject using the passed texture and
	 * placing it at the passed relative position.
	 * 
	 * @param xPosRel X position relative to the total width
	 * @param yPosRel Y position relative to the canvas height
	 * @param zPosRel Z position (smaller z = more in the foreground)
	 * @param yFractionOfTotal drawn height as a fraction of the canvas height
	 */
	public StandardDrawObject(GL10 gl, Texture texture, float xPosRel, float yPosRel, float zPosRel, float yFractionOfTotal) {
		this.gl = gl;

		// Init the rest
		mXPosRel = xPosRel;
		mYPosRel = yPosRel;
		mZPosRel = zPosRel;
		// Relative placement also enables scaling by canvas height in draw.
		mXYRelative = true;
		mTexture = texture;
		mYFractionOfTotal = yFractionOfTotal;
		mIsScaled = true;
		
		textureSquare.loadGLTexture(gl, texture);
	}

	/**
	 * Create a new StandardDrawObject using the passed texture and
	 * placing it at the passed position.
	 * 
	 * @param xPos X position on the canvas
	 * @param yPos Y position on the canvas
	 * @param zPos Z position (smaller z = more in the foreground)
	 */
	public StandardDrawObject(GL10 gl, Texture texture, int xPos, int yPos, float zPos) {
		this.gl = gl;
		
		// Init the rest
		mXPos = xPos;
		mYPos = yPos;
		mZPosRel = zPos;
		mTexture = texture;
		
		textureSquare.loadGLTexture(gl, texture);
	}

	
	public boolean loadTextureBitmap(Bitmap bitmap, int useWidth, int useHeight, boolean forceAlpha) {
		// The GL texture is reloaded even when loadBitmap reports failure.
		boolean ok = mTexture.loadBitmap(bitmap, useWidth, useHeight, forceAlpha);
		textureSquare.loadGLTexture(gl, mTexture);
		return ok;
	}
	
	@Override
	public float getZ() {
		return mZPosRel;
	}

	public void setZ(float z) {
		mZPosRel = z;
	}
	
	/**
	 * define a multiplicating factor for the square width
	 * @param ratio
	 */
	public void setRatio(float ratio) {
		mBitmapRatio = ratio;
	}
	
	/**
	 * Returns the width of the drawed image.
	 * @return width
	 */
	public int getDirectDrawWidth() {
		// A negative ratio counts as 1.
		return (int) ((mTexture.useWidth) * (mBitmapRatio >= 0 ? mBitmapRatio : 1.0f));
	}
	
	/**
	 * Returns the height of the drawed image.
	 * @return height
	 */
	public int getDirectDrawHeight() {
		return (int) ((mTexture.useHeight) * (mBitmapRatio >= 0 ? mBitmapRatio : 1.0f));
	}
	
	public void setAlwaysFront(boolean topFront) {
		mIsTopFront = topFront;
	}
	
	@Override
	public boolean isAlwaysFront() {
		return mIsTopFront;
	}

	@Override
	public void setAddColor(int addColor) {
		mAddColor = addColor;
	}

	public StandardDrawObject(GL10 gl, Texture texture) {
		// Absolute placement at (0,0) with z 1.
		this(gl, texture, 0, 0, 1);
	}

	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth) {
		// x is relative to the whole scrolling width, y to the canvas height. For example, 0.5
		// times 2000 is 1000, drawn at 700 when offsetMove is 300.
		int xPos = (int) (mXYRelative ? mXPosRel * totalWidth : mXPos);
		int yPos = (int) (mXYRelative ? mYPosRel * canvasHeight : mYPos);
		// Sets the drawn height to a fraction of the canvas. For example, 0.25 times 800 over a
		// height of 100 gives scale 2. The width uses the same scale to keep the aspect ratio.
		float scale = mIsScaled ? mYFractionOfTotal * canvasHeight/getDirectDrawHeight() : 1;
		textureSquare.draw(gl, 0, 0, xPos - offsetMove, yPos,
				(int)(getDirectDrawWidth()*scale), (int)(getDirectDrawHeight()*scale),
				(int)(255.0 * onGetAlpha()), mAddColor);
	}
    
    /**
     * gfxRootPosX is the horizontal center. The object is visible if it overlaps offset to offset
     * plus canvasWidth. For example, center 100 and width 50 span 75 to 125, so it is hidden at
     * offset 130.
     */
    protected static boolean isVisible(int totalWidth, float offset, int canvasWidth, int bitmapWidth, int gfxRootPosX) {
        int gfxRight = gfxRootPosX + (bitmapWidth/2);
        int gfxLeft = gfxRootPosX - (bitmapWidth/2);
        if(gfxRight < offset)
        	return false;
        if(gfxLeft > canvasWidth + offset)
        	return false;
        return true;
    }
    

    // Plants may override this to modify the alpha addition value (between 0 and 1)
    public float onGetAlpha() {
    	return 1.0f;
    }
}
