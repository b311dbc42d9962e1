package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Color;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plant (or sign, hut, nest) standing with its foot at a point of the scene, leaning by a fixed
 * angle and swaying around it once a cycle.
 */
public class SwayObject extends MovingObject {

	/** drawn height relative to the screen height */
	private final float mGfxSizeRelY;

	/** foot x relative to the whole scrolling width */
	private final float mGfxRootPosRelX;

	/** foot y relative to the screen height */
	private final float mGfxRootPosRelY;

	/** lean in degrees */
	private final float mLeanDegrees;

	/** sway to each side in degrees, 0 stands still */
	private final float mSwayDegrees;

	/** pivot of the sway relative to the drawn height (1: the foot, as TextureSquare takes it) */
	private final float mRotateYDeepRel;

	/** tint on top of the add color, like FallObject's color gradient; white keeps the color */
	private int mAddExtraColor = Color.WHITE;

	/**
	 * @param gl
	 * @param one_cycle_time ms for one sway back and forth
	 * @param texture
	 * @param gfxSizeRelY drawn height relative to the screen height
	 * @param gfxRootPosRelX foot x relative to the whole scrolling width
	 * @param gfxRootPosRelY foot y relative to the screen height
	 * @param leanDegrees lean in degrees
	 * @param swayDegrees sway to each side in degrees
	 */
	public SwayObject(GL10 gl, int one_cycle_time, Texture texture, float gfxSizeRelY, float gfxRootPosRelX,
			float gfxRootPosRelY, float leanDegrees, float swayDegrees) {
		this(gl, one_cycle_time, texture, gfxSizeRelY, gfxRootPosRelX, gfxRootPosRelY, leanDegrees, swayDegrees,
				false, 1.0f);
	}

	/**
	 * @param colorGradient true: a random light tint, as FallObject's colorGradient
	 * @param rotateYDeepRel pivot of the sway relative to the drawn height, below the foot if > 1
	 */
	public SwayObject(GL10 gl, int one_cycle_time, Texture texture, float gfxSizeRelY, float gfxRootPosRelX,
			float gfxRootPosRelY, float leanDegrees, float swayDegrees, boolean colorGradient, float rotateYDeepRel) {
		super(gl, texture, one_cycle_time);
		mGfxSizeRelY = gfxSizeRelY;
		mGfxRootPosRelX = gfxRootPosRelX;
		mGfxRootPosRelY = gfxRootPosRelY;
		mLeanDegrees = leanDegrees;
		mSwayDegrees = swayDegrees;
		mRotateYDeepRel = rotateYDeepRel;
		if (colorGradient) {
			mAddExtraColor = getRandomLightTint(new Random());
		}
	}

	@Override
	public float getZ() {
		return getGroundZ(mGfxRootPosRelY);
	}

	@Override
	public void draw(int width, int height, int xOffsetMove, int superWidth) {
		float scale = mGfxSizeRelY * height / getDirectDrawHeight();
		int drawWidth = (int) (getDirectDrawWidth() * scale);
		int drawHeight = (int) (getDirectDrawHeight() * scale);
		int gfxRootPosX = (int) (mGfxRootPosRelX * superWidth);
		if (!isVisible(superWidth, xOffsetMove, width, drawWidth, gfxRootPosX)) {
			return;
		}
		float degrees = mLeanDegrees
				+ mSwayDegrees * (float) Math.sin(2 * Math.PI * getCycleTimeProgress());
		textureSquare.draw(gl, degrees, mRotateYDeepRel, gfxRootPosX - drawWidth / 2 - xOffsetMove,
				(int) (mGfxRootPosRelY * height) - drawHeight, drawWidth, drawHeight,
				(int) (255 * onGetAlpha()), getBlendColor(mAddColor, mAddExtraColor));
	}
}
