package de.norlerix.livewallpaper.mountainsummer.full;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture. The bitmap is placed at the top left of a power-of-two texture; useWidth and
 * useHeight give the part that holds the image.
 */
public class Texture {
	public int id = 0;
	// power-of-two size of the uploaded texture
	public int width = 0;
	public int height = 0;
	// part of the texture that holds the image
	public int useWidth = 0;
	public int useHeight = 0;

	private final GL10 mGL;

	public Texture(GL10 gl) {
		mGL = gl;
	}

	public void loadBitmap(Bitmap bitmap) {
		loadBitmap(bitmap, false);
	}

	/**
	 * Uploads the whole bitmap. doNotPreMultiplyAlpha uploads the plain ARGB pixels instead of
	 * the bitmap's premultiplied ones.
	 */
	public void loadBitmap(Bitmap bitmap, boolean doNotPreMultiplyAlpha) {
		if (doNotPreMultiplyAlpha) {
			setSize(bitmap.getWidth(), bitmap.getHeight());
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, useWidth, useHeight);
			// ARGB ints to the R, G, B, A bytes GL reads
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				pixels[i] = Integer.reverseBytes((p << 8) | (p >>> 24));
			}
			bind();
			mGL.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		} else {
			loadBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		}
	}

	/**
	 * Uploads the top left useWidth x useHeight part of the bitmap. forceAlpha keeps an alpha
	 * channel even for an opaque bitmap.
	 *
	 * @return false if the texture could not be made
	 */
	public boolean loadBitmap(Bitmap bitmap, int useWidth, int useHeight, boolean forceAlpha) {
		try {
			setSize(useWidth, useHeight);
			Bitmap pot = Bitmap.createBitmap(width, height,
					forceAlpha || bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			new Canvas(pot).drawBitmap(bitmap, 0, 0, null);
			bind();
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pot, 0);
			pot.recycle();
			return mGL.glGetError() == GL10.GL_NO_ERROR;
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	public void release() {
		if (id != 0) {
			mGL.glDeleteTextures(1, new int[] {id}, 0);
			id = 0;
		}
	}

	private void setSize(int useW, int useH) {
		useWidth = useW;
		useHeight = useH;
		width = Integer.highestOneBit(Math.max(useW, 1) * 2 - 1);
		height = Integer.highestOneBit(Math.max(useH, 1) * 2 - 1);
	}

	private void bind() {
		if (id == 0) {
			int[] ids = new int[1];
			mGL.glGenTextures(1, ids, 0);
			id = ids[0];
		}
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, id);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}
}
