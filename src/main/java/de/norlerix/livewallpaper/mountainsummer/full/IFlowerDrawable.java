package de.norlerix.livewallpaper.mountainsummer.full;

/**
 * Interface so we can call method without knowing class (or object)
 */
public interface IFlowerDrawable {
    /**
     * draw object
     * @param width
     * @param height
     * @param xOffsetMove move x-coordinate (view on bigger canvas)
     * @param superWidth canvas width
     */
    public void draw(int width, int height, int xOffsetMove, int superWidth);

    /**
     * Set addColor to image
     * @param color
     */
    public void setAddColor(int color);

	/**
	 * Returns the z-relativeposition of object on the screen.
	 * 0.0 means object would be directly in front of the screen
	 * approximateposition is needed for sort the order draw the object.
	 * @return z-Position
	 */
    public float getZ();

    /**
     * Returns true if object is always in front of the moving sreen.
     * @return true->Always (0,0) position.
     */
    public boolean isAlwaysFront();
}
