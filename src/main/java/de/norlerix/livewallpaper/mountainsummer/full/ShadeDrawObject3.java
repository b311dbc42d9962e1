package de.norlerix.livewallpaper.mountainsummer.full;

import javax.microedition.khronos.opengles.GL10;

/**
 * A ShadeDrawObject3 draws a colored area over
 * the screen either with or without alpha to
 * simulate a glass plane.
 * Implementation using bitmap and textures
 */
public class ShadeDrawObject3 extends BackgroundDrawObject {

	// Transparency and color of shade
	private int mColorRGB = 0xffffffff;
	/**
	 * Fully opaque white until setShade is called.
	 */
	private int mAlpha = 255;

	private final TextureSquare textureSquare;
	
	public ShadeDrawObject3(GL10 gl, Texture texture) {
		super(gl, texture);
		textureSquare = new TextureSquare();
		textureSquare.loadGLTexture(gl, texture);
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth) {

		// Stretched over the whole canvas from the origin; offsetMove is ignored, so the shade
		// does not scroll.
		textureSquare.draw(gl, 0, 0, 0, 0, canvasWidth, canvasHeight, mAlpha, mColorRGB);
	}

	/**
	 * Set color and transparency of shade
	 * @param colorRGB
	 */
	public void setShade(int colorRGB, int alpha) {
		mColorRGB = colorRGB;
		mAlpha = alpha;
	}
	
	public int getActShadeColor() {
		return mColorRGB;
	}
	
	@Override
	public float getZ() {
		return -10;
	}

}
