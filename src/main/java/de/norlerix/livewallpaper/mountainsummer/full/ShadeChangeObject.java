/*
 * Animates a full-screen shade from one color and alpha to another over a set time, then draws it
 * through the textured shade drawn by its parent class. startShadeChange records the start time
 * and the two colors in HSV. Each draw call turns the elapsed time into a fraction and
 * interpolates hue, saturation, value and alpha. When the fraction passes 1, the end shade is kept
 * and the onShadeChangeComplete hook runs. The HSV arrays are shared by the animation and by
 * getShadeChangeColor.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class ShadeChangeObject extends ShadeDrawObject3 {
	
	private int mChangeTime = 1000;
	private int mAlphaStart = 0x7f;
	private int mAlphaEnd = 0x7f;
	protected long mChangeStart = -1;
	float [] mHsvStart = new float[3];
	float [] mHsvEnd = new float[3];
	float [] mHsvAct = new float[3];
	/**
	 * While no change runs, the last shade is redrawn only if this is true and a shade has already
	 * been set (mLastAlpha stays -1 until then).
	 */
	protected boolean mDisplayDefault = true;
	protected int mLastAlpha = -1;
	protected int mLastCol = -1;
	
	private boolean mDoDrawShade = true;

	public ShadeChangeObject(GL10 gl, Texture texture, boolean doDrawShade) {
		super(gl, texture);
		mDoDrawShade = doDrawShade;
	}
	
	/**
	 * Returns one interpolated color without starting an animation. It writes into the same HSV
	 * arrays as startShadeChange, so a call during a running change replaces that change's
	 * endpoints.
	 */
	protected int getShadeChangeColor(float fractionComplete, int colorFrom, int colorTo, int alphaFrom, int alphaTo) {
		int r = Color.red(colorFrom);
		int g = Color.green(colorFrom);
		int b = Color.blue(colorFrom);
		Color.RGBToHSV(r, g, b, mHsvStart);
		r = Color.red(colorTo);
		g = Color.green(colorTo);
		b = Color.blue(colorTo);
		Color.RGBToHSV(r, g, b, mHsvEnd);
		// Calculate the result
		float dH = mHsvEnd[0]-mHsvStart[0];
		// Makes the hue take the shorter way round the circle: start 10, end 350 gives dH 340, so
		// start becomes 370 and the hue runs 370 to 350, passing 360, which the modulo maps to 0.
		if(dH > 180) {
			mHsvStart[0] += 360;
		} else if(dH < -180) {
			mHsvEnd[0] += 360;
		}
		// The modulo brings hues that were lifted past 360 back into range: halfway from 350 to
		// 370 is 360, which becomes 0.
		mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0]-mHsvStart[0]) * fractionComplete) % 360;
		mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1]-mHsvStart[1]) * fractionComplete;
		mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2]-mHsvStart[2]) * fractionComplete;
		int alpha = (int)(alphaFrom + (alphaTo-alphaFrom) * fractionComplete);
		return Color.HSVToColor(alpha, mHsvAct);
	}
	
	public void startShadeChange(int changeTime, int colorStart, int colorEnd, int alphaStart, int alphaEnd) {
		mChangeTime = changeTime;
		mAlphaStart = alphaStart;
		mAlphaEnd = alphaEnd;
		mChangeStart = SystemClock.elapsedRealtime();
		int r = Color.red(colorStart);
		int g = Color.green(colorStart);
		int b = Color.blue(colorStart);
		Color.RGBToHSV(r, g, b, mHsvStart);
		r = Color.red(colorEnd);
		g = Color.green(colorEnd);
		b = Color.blue(colorEnd);
		Color.RGBToHSV(r, g, b, mHsvEnd);
		float dH = mHsvEnd[0]-mHsvStart[0];
		// Example: start 350, end 10 gives dH -340, so end becomes 370 and the hue passes through
		// red rather than across the whole circle.
		if(dH > 180) {
			mHsvStart[0] += 360;
		} else if(dH < -180) {
			mHsvEnd[0] += 360;
		}
	}
	
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove,
			int totalWidth) {
		float fractionComplete = -1;
		// The loop runs again after a completion because onShadeChangeComplete can start a new
		// change, whose fraction must then be computed in the same frame.
		while(true) {
			if(mChangeStart < 0) {
				// Return if no active animation and default display off or no shade set yet
				if(!mDisplayDefault || mLastAlpha < 0)
					return;
				fractionComplete = -1;
				break;
			}
			// See if animation is completed
			fractionComplete = (float)(SystemClock.elapsedRealtime() - mChangeStart) / mChangeTime;
			if(fractionComplete > 1) {
				// The end shade is kept, also when no frame was drawn on the way.
				mHsvEnd[0] %= 360;
				// The end color is built without alpha; alpha is kept apart in mLastAlpha and
				// passed with it to setShade.
				mLastCol = Color.HSVToColor(mHsvEnd);
				mLastAlpha = mAlphaEnd;
				mChangeStart = -1;
				onShadeChangeComplete();
			} else {
				break;
			}
		}
		if(fractionComplete >= 0) {
			// Animation is running, obtain new color and alpha
			mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0]-mHsvStart[0]) * fractionComplete) % 360;
			mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1]-mHsvStart[1]) * fractionComplete;
			mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2]-mHsvStart[2]) * fractionComplete;
			mLastCol = Color.HSVToColor(mHsvAct);
			mLastAlpha = (int)(mAlphaStart + (mAlphaEnd-mAlphaStart) * fractionComplete);
		}
		// Set and draw shade
		setShade(mLastCol, mLastAlpha);
		// When drawing is switched off, the interpolated shade is still stored through setShade,
		// so getActShadeColor stays current.
		if(mDoDrawShade) {
			super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth);
		}
	}
	
	public void onShadeChangeComplete() {
		
	}
	
	/**
	 * Stops a running change at its last drawn shade without jumping to the end color, then runs
	 * the completion hook.
	 */
	public void startShadeChange() {
		// Stop animation
		mChangeStart = -1;
		onShadeChangeComplete();
	}

}
