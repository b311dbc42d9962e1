package de.norlerix.livewallpaper.mountainsummer.full;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animal sprite that hops through mNumMoves random spots from left to right during the first 80%
 * of each cycle. It is hidden for the remaining 20%.
 */
public abstract class AnimalObject extends MovingObject {

  /** ini x-position of the graphics-object relative to live wallpaper image with ]0,1[ */
  private float mGfxRootPosRelX = -1f;

  /** ini y-position of the graphics-object relative to live wallpaper image with ]0,1[ */
  private float mGfxRootPosRelY = -1f;

  /**
   * ratio between max. Y of the graphic and the height of the wallpaper with ]0,1[. This can be
   * used to balance the scaling for different graphics and different screen resolutions
   */
  private final float mGfxMaxRelY;

  // Animation parameters:
  // /////////////////////
  /**
   * true means the animation object has been shown once, false means this is the very first cycle
   * of the animation
   */
  private boolean mFirstCycleCompleted = false;

  /**
   * number of the current move in one animation cycle, starting with 0
   */
  private int mActMoveNr = -1;

  /**
   * total number of moves one animal should perfom during one animation cycle. Must be an integer >= 1
   */
  private final int mNumMoves;

  /** random number generator */
  private final Random mRnd = new Random();

  /** x-position of the graphics-object on the screen in screen pixels */
  private int mXDraw = -1;

  /** y-position of the graphics-object on the screen in screen pixels */
  private int mYDraw = -1;

  /** width of the graphics-object on the screen in screen pixels */
  private int mWiDraw = 0;

  /** height of the graphics-object on the screen in screen pixels */
  private int mHDraw = 0;

  /**
   * ctor
   *
   * @param gl      OpenGL context
   * @param textureImage the bitmap to animate
   * @param duration the duration in milliseconds for completing the entire cycle
   * @param numMoves total number of moves one animal should perfom during one animation cycle. Must be an integer >= 1
   * @param gfxMaxRelY max. physical height of the animal as a ratio between the animal-height and the height of the entire scene with ]0,1[
   */
  public AnimalObject(final GL10 gl, final Texture textureImage, final int duration, final int numMoves, final float gfxMaxRelY) {
    super(gl, textureImage, duration);
    mNumMoves = numMoves;
    mGfxMaxRelY = gfxMaxRelY;
  }

  /**
   * @see MovingObject#draw(int, int, int, int)
   */
  @Override
  public void draw(final int screenWidth, final int screenHeight,
      final int scrollPosX, final int totalScrollWidth) {

    /*
     * here the class-specific stuff comes in:
     * ///////////////////////////////////////
     */

    final float cycleTimePrgs = getCycleTimeProgress();

    /*
     * the animal starts to move and stops
     * ~80% through the whole cycle time
     */
    if (cycleTimePrgs > 0.8f) {
      // -1 marks the animal as not placed. isHit, getZ, getRelX and getRelY all see this value
      // while it is hidden.
      mGfxRootPosRelX = -1f;
      mGfxRootPosRelY = -1f;
    }
    /*
     * current position within the movement-phase (as a fraction of the total movement-phase)
     */
    else {

      // Maps the movement phase onto [0,1]: progress 0.4 gives 0.5, which with 4 moves of 0.25
      // each is move 2.
      final float moveTimePart = cycleTimePrgs / 0.8f;

      /* length of one move-step */
      final float oneMoveTimePart = 1f / mNumMoves;

      /* number of the current move-step, starting with 0 */
      final int actMoveNr = (int) (moveTimePart / oneMoveTimePart);

      /* ini. save current position to draw from, if animal is still moving on the same position */
      final float useGfxRootPosRelX = mGfxRootPosRelX;
      // These values are read before a new spot is picked, so the frame that starts a move still
      // draws the previous spot. The new spot shows from the next frame on.
      final float useGfxRootPosRelY = mGfxRootPosRelY;

      // A new spot is picked only once per move step. onNewCycle resets mActMoveNr to -1, so move
      // 0 of each cycle picks one as well.
      if (actMoveNr > mActMoveNr) {
        // x falls inside the step's own slice: move 2 of 4 gives x in [0.5, 0.75). The animal
        // therefore advances rightwards across the total scroll width.
        mGfxRootPosRelX = (actMoveNr + mRnd.nextFloat()) * oneMoveTimePart;
        // y lies in [0.85, 1.05) of the screen height and is the foot line of the sprite.
        mGfxRootPosRelY = StaticSpecials.ANIMAL_MIN_Y + StaticSpecials.ANIMAL_RANGE_Y * mRnd.nextFloat();
        // y has changed, and getZ depends on y.
        onZSortingNeeded();
      }

      mActMoveNr = actMoveNr;

      /*
       * calculate position in screen pixels:
       * ////////////////////////////////////
       */
      final int gfxRootPosX = (int) (totalScrollWidth * useGfxRootPosRelX);
      final int gfxRootPosY = (int) (screenHeight * useGfxRootPosRelY);

      /*
       * calculate scaling in relation to the real graphics height:
       * ///////////////////////////////////////////////////////////
       */
      final float gfxIniScale = (mGfxMaxRelY * screenHeight) / getDirectDrawHeight();

      //the bigger the factor, the narrower (downwards) grows the scaling-angle:
      final float zDepthMagnifier = gfxRootPosY / (float) screenHeight - 0.4f;

      // Scale grows with y. At y = 1.0 the factor is 0.6 / 0.6, giving gfxIniScale. At y = 0.85 it
      // is 0.45 / 0.6 = 0.75 of that, so lower animals appear nearer and larger.
      final float gfxScale = (gfxIniScale * zDepthMagnifier) / 0.6f;

      /*
       * draw only if animal is visible on screen:
       */
      if (isVisible(totalScrollWidth, scrollPosX, screenWidth, (int)(getDirectDrawWidth() * gfxScale), gfxRootPosX)) {

        // The sprite is centred horizontally on the root x and shifted into screen coordinates by
        // the scroll offset. Its bottom edge rests on the root y. isHit uses this stored
        // rectangle.
        mXDraw = (int) (gfxRootPosX - 0.5f * getDirectDrawWidth() * gfxScale - scrollPosX);
        mYDraw = (int) (gfxRootPosY - getDirectDrawHeight() * gfxScale);
        mWiDraw = (int) (getDirectDrawWidth() * gfxScale);
        mHDraw = (int) (getDirectDrawHeight() * gfxScale);

        textureSquare.draw(gl, 0, 0, mXDraw, mYDraw, mWiDraw, mHDraw, 255, mAddColor);
      }
    }
  }

  @Override
  protected boolean onNewCycle() {
    // The first cycle does not call onCycleComplete, so the hook runs only after a cycle has been
    // shown.
    boolean doContinue = super.onNewCycle();

    if (!mFirstCycleCompleted) {
      /*
       * init. for a very first cycle:
       */
      mFirstCycleCompleted = true;
    } else {
      /*
       * for all other cycles:
       */

      doContinue = onCycleComplete();
    }

    // Reset so that move 0 of the next cycle counts as new and picks a spot.
    mActMoveNr = -1;

    return doContinue;
  }

  /**
   * override to implement code that needs to be called after each cycle
   *
   * @return whether the animation should be continued or stopped
   */
  public boolean onCycleComplete() {
    //do nothing in default-implementation
    return true;
  }

  @Override
  public float getZ() {
    // A mGfxRelZ of 10 or less is used as a fixed z. Larger values switch to a y-based depth: y
    // 1.0 gives 0, y 0.85 gives 0.25, and the hidden value -1 gives about 3.33.
    return getGroundZ(mGfxRootPosRelY);
  }

  /**
   * hook-method meant to be overridden
   */
  protected abstract void onZSortingNeeded();

  /**
   * checks, if the graphics-object was hit on its root-position on screen (position might move)
   *
   * @param x touched x-position in screen pixels
   * @param y touched y-position in screen pixels
   * @return true, if hit. false otherwise
   */
  public boolean isHit(final float x, final float y) {
    // An unplaced or hidden animal never hits. Otherwise the touch is tested against the rectangle
    // stored by the most recent on-screen draw.
    return mGfxRootPosRelX >= 0 &&
        mGfxRootPosRelY >= 0 &&
        x >= mXDraw &&
        x <= (mXDraw + mWiDraw) &&
        y >= mYDraw &&
        y <= (mYDraw + mHDraw);
  }

  /**
   * returns the x-position relative to the start of the wallpaper
   *
   * @return the x-position relative to the start of the wallpaper
   * with ]0,1[
   */
  public float getRelX() {
    // -1 while the animal is hidden or not yet placed.
    return mGfxRootPosRelX;
  }

  /**
   * returns the y-position relative to the start of the wallpaper
   *
   * @return the y-position relative to the start of the wallpaper
   * with ]0,1[
   */
  public float getRelY() {
    // -1 while hidden. While moving, the value lies in [0.85, 1.05).
    return mGfxRootPosRelY;
  }


}
