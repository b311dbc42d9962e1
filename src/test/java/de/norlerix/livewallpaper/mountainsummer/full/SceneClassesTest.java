/*
 * Drives the scene classes the way the renderer and the engine do, on GlDevice: endFrame swaps
 * buffers and returns the quads GlDevice reports for that frame. Time moves on through
 * WallpaperHost.idle, or through WallpaperHost.await until a condition holds. The sun test checks
 * the sundown fraction against wall-clock bounds, because SunUpDown2 measures progress with
 * System.currentTimeMillis.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import java.util.List;
import javax.microedition.khronos.standin.GlDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import standin.GlRunner;

/** Texture, SwayObject, SwipeDetector, ShadeChangeObject, FallObject and SunUpDown2, as the renderer and the engine use them. */
@RunWith(GlRunner.class)
public class SceneClassesTest {

    /**
     * Goes through the premultiplied upload path, so width and height get rounded up to powers of
     * two.
     */
    private static Texture texture(int width, int height) {
        Texture texture = new Texture(GlDevice.GL);
        texture.loadBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return texture;
    }

    private static List<GlDevice.Quad> endFrame() {
        GlDevice.EGL.eglSwapBuffers(null, null);
        return GlDevice.lastFrame();
    }

    @Test
    public void textureKeepsTheUsedPartOfAPowerOfTwoTexture() {
        Texture texture = new Texture(GlDevice.GL);
        // setSize rounds 845 to highestOneBit(1689) = 1024 and 512 to highestOneBit(1023) = 512.
        assertTrue(texture.loadBitmap(Bitmap.createBitmap(1691, 1024, Bitmap.Config.ARGB_8888), 845, 512, false));
        assertEquals(1024, texture.width);
        assertEquals(512, texture.height);
        assertEquals(845, texture.useWidth);
        assertEquals(512, texture.useHeight);
        assertTrue(GlDevice.textures().contains(texture.id));

        // TextureSquare maps only the used part: 845 of 1024 texels across
        StandardDrawObject background = new StandardDrawObject(GlDevice.GL, texture);
        assertEquals(845, background.getDirectDrawWidth());

        int id = texture.id;
        texture.release();
        // release resets texture.id to 0, so the id is read beforehand.
        assertFalse(GlDevice.textures().contains(id));
    }

    @Test
    public void swayObjectStandsOnItsFootAndSwaysOnceACycle() {
        Texture tree = texture(50, 100);
        SwayObject sway = new SwayObject(GlDevice.GL, 1000, tree, 0.5f, 0.25f, 1.0f, 2f, 10f);
        // 2 + 10·sin(2π·p), with the progress p at 0, 0.25, 0.5 and 0.75 after the 250 ms steps,
        // gives 2, 12, 2 and -8; the 0.5 tolerance allows for timing drift.
        float[] expected = {2f, 12f, 2f, -8f};
        for (float degrees : expected) {
            sway.draw(400, 400, 0, 800);
            GlDevice.Quad quad = endFrame().get(0);
            assertEquals(degrees, quad.rotation, 0.5f);
            // 200 high (half the screen), 100 wide, foot at x 200 of the scrolling width, y 400
            assertEquals(150f, quad.left(), 1f);
            assertEquals(200f, quad.top(), 1f);
            assertEquals(400f, quad.bottom(), 1f);
            WallpaperHost.idle(250);
        }
        // scrolled out of sight: nothing drawn
        sway.draw(400, 400, 500, 800);
        assertTrue(endFrame().isEmpty());
    }

    @Test
    public void swayObjectDepthFollowsItsFootUnlessSet() {
        Texture tree = texture(8, 8);
        // The foot at y 1.15 has to come out with a smaller Z than the foot at 0.737.
        SwayObject near = new SwayObject(GlDevice.GL, 1000, tree, 0.5f, 0f, 1.15f, 0f, 0f);
        SwayObject far = new SwayObject(GlDevice.GL, 1000, tree, 0.5f, 0f, 0.737f, 0f, 0f, false, 1.2f);
        assertTrue(near.getZ() < far.getZ());
        far.setZ(-5);
        assertEquals(-5f, far.getZ(), 0f);
    }

    @Test
    public void swipeDetectorTellsSidewaysSwipesApart() {
        StringBuilder seen = new StringBuilder();
        SwipeDetector detector = new SwipeDetector(RuntimeEnvironment.getApplication()) {
            @Override public void onRightToLeftSwipe() { seen.append("<"); }
            @Override public void onLeftToRightSwipe() { seen.append(">"); }
        };
        // Each row is down x, down y, up x, up y: the first two give "<" and ">", the third moves
        // only 5 px, and the fourth goes 40 across but 300 down.
        float[][] moves = {{300, 100, 20, 110}, {20, 100, 300, 120}, {100, 100, 105, 100}, {100, 100, 140, 400}};
        for (float[] m : moves) {
            detector.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, m[0], m[1], 0));
            // The detector ignores ACTION_MOVE; only the down and up points count.
            detector.onTouch(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (m[0] + m[2]) / 2, m[3], 0));
            detector.onTouch(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, m[2], m[3], 0));
        }
        // the short move and the mostly vertical one are no swipes
        assertEquals("<>", seen.toString());
    }

    @Test
    public void shadeChangeEndsOnItsEndShadeThoughNoFrameCameOnTheWay() {
        ShadeChangeObject shade = new ShadeChangeObject(GlDevice.GL, texture(4, 4), true);
        shade.startShadeChange(100, Color.RED, Color.BLUE, 0, 255);
        WallpaperHost.idle(200);
        shade.draw(400, 400, 0, 400);
        assertEquals(Color.BLUE, shade.getActShadeColor());
        assertEquals(1, endFrame().size());
    }

    @Test
    public void fallObjectWaitsForItsStartOffset() {
        FallObject petal = new FallObject(GlDevice.GL, 1000, texture(8, 8), 0.1f, 0.5f, 0f, 0f, 0.7f, 500, 0f);
        petal.draw(400, 400, 0, 400);
        assertTrue(endFrame().isEmpty());
        WallpaperHost.idle(600);
        petal.draw(400, 400, 0, 400);
        assertEquals(1, endFrame().size());
    }

    /** The sundown fraction is the share of the 2 s sunset gone by since it started, on the wall clock. */
    private static void assertShareGoneBy(SunUpDown2 sun, long start, long started) {
        long from = System.currentTimeMillis();
        sun.getActSunColor();
        long to = System.currentTimeMillis();
        float fraction = sun.getActSundownFraction();
        // The real start lies between start and started, so the fraction must fall between the
        // elapsed share measured from started before the call and from start after it.
        assertTrue(fraction >= (from - started) / 2000f && fraction <= (to - start) / 2000f);
    }

    @Test
    public void continuousSunsetMovesColourAndFractionOverItsLength() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SunUpDown2 sun = new SunUpDown2(GlDevice.GL, texture(4, 4), new Handler(Looper.getMainLooper()),
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), context, false);
        int night = Color.rgb(0x52, 0x52, 0x61);
        long start = System.currentTimeMillis();
        // Going from the initial type -1 to continuous starts a change right away; outside timer
        // mode the two 0 times schedule nothing.
        sun.setSunParams(SunUpDown2.SUNSET_CONTINUOUS, 2000, 0, 0, false);
        long started = System.currentTimeMillis();
        assertEquals(Color.WHITE, sun.getActSunColor() | 0xff000000);
        assertShareGoneBy(sun, start, started);

        // the colour steps on the looper's clock, kept up with the real one
        WallpaperHost.await(() -> (sun.getActSunColor() | 0xff000000) != Color.WHITE);
        assertShareGoneBy(sun, start, started);
        WallpaperHost.await(() -> (sun.getActSunColor() | 0xff000000) == night);
        // Night is reached after 320 + 80 + 160 + 400 + 240 + 480 = 1680 ms, a fraction of about
        // 0.84.
        assertTrue(sun.getActSundownFraction() > 0.8f);

        // and back towards day
        WallpaperHost.await(() -> (sun.getActSunColor() | 0xff000000) != night && sun.getActSundownFraction() < 0.5f);
    }
}
