package de.norlerix.livewallpaper.mountainsummer.full;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * general class for drawing any (static) texture
 *
 * @see IFlowerDrawable
 */
public class BackgroundDrawObject implements IFlowerDrawable {
  // /////////////////////
  // CONSTANTS
  // /////////////////////

  /**
   * ratio for the "upper dark part" of the sky
   */
  protected final float mTopFract = 0.4f;

  // /////////////////////
  // OTHERS
  // /////////////////////

  /**
   * OpenGL context
   */
  protected GL10 gl;

  /**
   * Screen position handed to glDrawTexiOES; z is its depth value.
   */
  private final int x;

  private final int y;

  private final int z;

  /**
   * the texture to draw
   */
  public Texture mTexture = null;

  /**
   * the specification for cropping only a part of the texture
   */
  protected int[] mTextureCrop = new int[4];

  /**
   * ratio of a bitmap to the canvas-width and canvas-height. ratio > 1
   * means a crop adjustment of the bitmap to the canvas
   */
  public float mBitmapRatio = 1.0f;

  /**
   * defines, if the background is always in front of all other
   * mountains, etc.
   */
  private boolean mIsTopFront = false;

  /**
   * colour to be added to the drawn texture. Here:
   * by default no colour-adjustment
   */
  protected int mAddColor = -1;//Color.WHITE

  /**
   * ctor
   *
   * @param gl      OpenGL context
   * @param texture the texture to be drawn at position 0,0.
   */
  public BackgroundDrawObject(final GL10 gl, final Texture texture) {
    // Draws at the origin with depth 0.
    this(gl, texture, 0, 0, 0);
  }

  /**
   * ctor
   *
   * @param gl      OpenGL context
   * @param texture the texture to be drawn at position x,y
   */
  public BackgroundDrawObject(final GL10 gl, final Texture texture, final int x, final int y, final int z) {
    this.gl = gl;
    this.x = x;
    this.y = y;
    this.z = z;
    mTexture = texture;
  }

  /**
   * draws a bitmap on the screen in its original size given by the params
   *
   * @param canvasWidth width of the display
   * @param canvasHeight height of the display
   * @param xScrollPos current scroll offset in pixels
   * @param totalWidth total scrolling width in pixels
   */
  @Override
  public void draw(final int canvasWidth, final int canvasHeight, final int xScrollPos, final int totalWidth) {
    // Without a texture nothing is drawn.
    if (mTexture != null) {
      /*
       * bind texture:
       * //////////////
       */
      gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.id);


      /*
       * draw texture:
       * //////////////
       */

      // others:
      // /////////
      //while scrolling: here, we set up only the crop, the whole texture equals the scrolling-width
      mTextureCrop[0] = (int) (xScrollPos / mBitmapRatio);//move to the left offset
      // The crop starts at row useHeight and has a negative height, so the texture rows are
      // sampled in reverse order.
      mTextureCrop[1] = mTexture.useHeight;//bottom begin
      // Offset and width are divided by mBitmapRatio. With ratio 2 and a 480-pixel screen, 240
      // texels are stretched to the full width. A scroll of 100 pixels moves the crop by 50
      // texels.
      mTextureCrop[2] = (int) (canvasWidth / mBitmapRatio);//crop width
      mTextureCrop[3] = - mTexture.useHeight;//crop height
      ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureCrop, 0);

      // draw:
      // /////////
      ((GL11Ext) gl).glDrawTexiOES(x, y, z, canvasWidth, canvasHeight);
    }
  }

  @Override
  public float getZ() {
    // All backgrounds share the fixed depth 1.
    return 1f;
  }

  /**
   * set the crop ratio (e.g. image doesn't have a 4:3 ratio but instead an arbitrary ratio)
   * @param newVal the new bitmap ratio
   */
  public void setRatio(final float newVal) {
    // Affects both the crop in draw and the sizes reported by getDirectDrawWidth and
    // getDirectDrawHeight.
    mBitmapRatio = newVal;
  }

  /**
   * gives the physical drawing-width the texture currently will have at
   * the scale, which was given in its ctor-method and which can be re-set
   *
   * @return scaled texture-width in pixels
   */
  public int getDirectDrawWidth() {
    // Negative ratios count as 1. For example, 256 texels at ratio 1.5 give 384 pixels. Needs a
    // non-null texture.
    return (int) (mTexture.useWidth * (mBitmapRatio >= 0 ? mBitmapRatio : 1f));
  }

  /**
   * gives the physical drawing-height the texture currently will have at
   * the scale, which was given in its ctor-method and which can be re-set
   *
   * @return scaled texture-height in pixels
   */
  public int getDirectDrawHeight() {
    return (int) (mTexture.useHeight * (mBitmapRatio >= 0 ? mBitmapRatio : 1f));
  }

  /**
   * sets whether this drawing object is always drawn in front of all other drawing-objects
   *
   * @param isTopFront true, if this drawing object is always in front of all other drawing-objects
   */
  public void setAlwaysFront(final boolean isTopFront) {
    mIsTopFront = isTopFront;
  }

  /**
   * @see IFlowerDrawable#isAlwaysFront()
   */
  @Override
  public boolean isAlwaysFront() {
    return mIsTopFront;
  }

  /**
   * @see IFlowerDrawable#setAddColor(int)
   */
  @Override
  public void setAddColor(final int col) {
    mAddColor = col;
  }

}
