/*
 * Mends a Robolectric gap: its ShadowWallpaperManager names this class, which SDK 35 lacks.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
