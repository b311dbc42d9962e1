/*
 * Attaches the wallpaper engine through WallpaperHost on a landscape screen before each test,
 * waits for its first frames and then drives it with launcher offsets, touches, accelerometer
 * events, visibility changes and preference writes. Each effect is read back from the quads and
 * textures the GL device records, matched by the texture id of a renderer field, or from the
 * renderer's list of sway objects, read under its draw lock. The set helper writes a preference
 * and waits three frames so the engine has drawn with it, while timed behaviour is reached by
 * moving the looper's clock by hand. After each test the engine is detached unless the test
 * already did so.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.microedition.khronos.standin.GlDevice;
import javax.microedition.khronos.standin.GlDevice.Quad;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import standin.GlRunner;

/** The wallpaper's jobs, on the engine attached the system's way and driven as the phone drives it. */
@RunWith(GlRunner.class)
@Config(qualifiers = "land")
public class WallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    private WallpaperHost host;
    private DroidTecGlRenderer renderer;
    /**
     * Texture ids alive before the engine attaches; after a detach the device must hold exactly
     * this set again.
     */
    private Set<Integer> texturesBefore;

    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * A shadow accelerometer, added to the sensor service in attach before the engine starts, so
     * shake events reach the engine's listener.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void attach() throws Exception {
        shadowOf(sensors).addSensor(accelerometer);
        // Fixes the sun mode to day, so the scene starts from the plain daylight colours the
        // colour checks expect.
        prefs.edit().putString("sunset_type", "day").commit();
        texturesBefore = GlDevice.textures();
        attach(new WallpaperHost(false));
    }

    /**
     * Waiting three frames before reading the renderer makes sure the engine has built it and
     * drawn; previewStartsAt0888AndSwipesInsteadOfSystemScrolling reuses this to switch to a
     * preview engine.
     */
    private void attach(WallpaperHost attached) throws Exception {
        host = attached;
        WallpaperHost.frames(3);
        renderer = host.renderer();
    }

    @After
    public void detach() throws Exception {
        // host is null when a test has detached the engine itself.
        if (host != null) {
            host.detach();
        }
    }

    /**
     * Booleans and floats are stored with their own type and any other value as a string; the
     * three frames waited afterwards let the engine take up the change before the next check.
     */
    private void set(String key, Object value) throws InterruptedException {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
        WallpaperHost.frames(3);
    }

    private Texture texture(String field) {
        return ReflectionHelpers.getField(renderer, field);
    }

    /** The quads of the frame drawn with the renderer's texture of that field. */
    private List<Quad> in(List<Quad> frame, String field) {
        // Quads are matched by the id the field's texture holds at this moment.
        int id = texture(field).id;
        return frame.stream().filter(q -> q.texture == id).collect(Collectors.toList());
    }

    /** The quads of the last frame drawn with the renderer's texture of that field. */
    private List<Quad> drawn(String field) throws InterruptedException {
        // Two frames from now make sure the last frame was drawn after the caller's changes.
        WallpaperHost.frames(2);
        return in(GlDevice.lastFrame(), field);
    }

    private <T> List<T> objects(Class<T> type) {
        // Collects the matching objects into a new list while holding the renderer's draw lock, so
        // the list is not read in the middle of a change.
        synchronized (renderer.mDrawLock) {
            return renderer.mSwayObjects.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }

    private void touch(int action, float x, float y) throws Exception {
        // Touches go through the engine's binder as the system sends them; idling the looper
        // delivers them.
        host.engineBinder.dispatchPointer(MotionEvent.obtain(0, 0, action, x, y, 0));
        WallpaperHost.idle(0);
    }

    @Test
    public void sceneDrawsBackToFrontOverTheFittedBackgroundAndFreesTexturesOnDetach() throws Exception {
        assertTrue(host.engine.isVisible());
        List<Quad> frame = GlDevice.lastFrame();
        assertTrue(frame.size() >= 15);
        Quad background = frame.get(0);
        assertEquals(texture("mBackgroundTexture").id, background.texture);
        // The background is drawn first and must start at or before the top-left corner and reach
        // at least 470 and 320.
        assertTrue(background.left() <= 0 && background.top() <= 0 && background.corners[4] >= 470
                && background.bottom() >= 320);
        // the front flower (z -5) comes last of the plants, the background (z 1) first
        List<Float> depths = new ArrayList<>();
        synchronized (renderer.mDrawLock) {
            // Read from its end, the sway list must give z values that never increase.
            for (int i = renderer.mSwayObjects.size() - 1; i >= 0; i--) {
                depths.add(renderer.mSwayObjects.get(i).getZ());
            }
        }
        for (int i = 1; i < depths.size(); i++) {
            assertTrue(depths.get(i - 1) >= depths.get(i));
        }
        // The scene loads at least 19 textures of its own, and detaching frees all of them,
        // leaving exactly the earlier set.
        assertTrue(GlDevice.textures().size() >= texturesBefore.size() + 19);
        host.detach();
        host = null;
        assertEquals(texturesBefore, GlDevice.textures());
    }

    @Test
    public void systemScrollingFollowsTheLauncherAndFixedModesHoldTheirPlace() throws Exception {
        host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        WallpaperHost.frames(2);
        // scroll is how much wider than 470 the background is drawn; at offset 0.5 it is shifted
        // left by half of that, so a width of 940 gives a left edge of -235, within 1.
        int scroll = renderer.mBackground.getDirectDrawWidth() - 470;
        assertEquals(-scroll / 2, drawn("mBackgroundTexture").get(0).left(), 1f);
        String[] modes = {"left", "middle", "right"};
        float[] offsets = {0f, 0.5f, 1f};
        // Each fixed mode ignores the launcher's offset of 0.25 and pins the view to 0, 0.5 or 1.
        for (int i = 0; i < modes.length; i++) {
            set("swipe_type", modes[i]);
            host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
            assertEquals(offsets[i], renderer.getXOffset(), 0f);
        }
    }

    @Test
    public void calcScrollingMovesPartOfTheWayOnASwipe() throws Exception {
        set("swipe_type", "calc");
        host.engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        // In calc mode the launcher's offset of 0.75 is ignored and the view stays at 0.
        assertEquals(0f, renderer.getXOffset(), 0f);
        touch(MotionEvent.ACTION_DOWN, 400, 100);
        // A 300-pixel swipe to the left, given 300 ms of looper time, moves the offset to about
        // 0.333; the swipe back to the right then lowers it by (0.4 + 0.667 * 0.4) * 0.333, about
        // 0.222, to about 0.111.
        touch(MotionEvent.ACTION_UP, 100, 110);
        WallpaperHost.idle(300);
        assertEquals(0.333f, renderer.getXOffset(), 0.001f);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 400, 110);
        WallpaperHost.idle(300);
        assertEquals(0.333f - (0.4f + 0.667f * 0.4f) * 0.333f, renderer.getXOffset(), 0.001f);
    }

    @Test
    public void previewStartsAt0888AndSwipesInsteadOfSystemScrolling() throws Exception {
        WallpaperHost home = host;
        DroidTecGlRenderer homeRenderer = renderer;
        try {
            // the preview's engine runs in the service beside the home screen's
            attach(new WallpaperHost(home.service, true));
            assertEquals(0.888f, renderer.getXOffset(), 0f);
            // A launcher offset leaves the preview at 0.888, while a swipe to the right lowers it.
            host.engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
            assertEquals(0.888f, renderer.getXOffset(), 0f);
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_UP, 400, 110);
            WallpaperHost.idle(300);
            assertTrue(renderer.getXOffset() < 0.888f);
            // and the home screen still follows the launcher
            home.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
            assertEquals(0.5f, homeRenderer.getXOffset(), 0f);
        } finally {
            home.detach();
        }
    }

    private void shake(float jolt) {
        // Each shake is a z reading of gravity plus the jolt followed by plain gravity.
        for (float z : new float[] {SensorManager.GRAVITY_EARTH + jolt, SensorManager.GRAVITY_EARTH}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
        }
    }

    private List<FallObject> rain() {
        // Only falling objects with the many-petals texture count as the shake's rain.
        return objects(FallObject.class).stream().filter(f -> f.mTexture == renderer.mPetalMany).collect(Collectors.toList());
    }

    @Test
    public void shakeStartsABurstOfSixPetalsThatFallInFrontAndLeave() throws Exception {
        // A jolt of 2 starts nothing; 5 starts six petals, an immediate repeat adds none, and
        // after 200 ms of looper time another shake adds six more, giving 12.
        shake(2f);
        assertEquals(0, rain().size());
        shake(5f);
        assertEquals(6, rain().size());
        shake(5f);
        assertEquals(6, rain().size());
        WallpaperHost.idle(200);
        shake(5f);
        assertEquals(12, rain().size());

        // in front of the scene, also after a new sort (the rabbit comes)
        set("rabbit_enabled", true);
        List<Quad> frame = GlDevice.lastFrame();
        int petals = texture("mPetalMany").id;
        assertTrue(frame.stream().anyMatch(q -> q.texture == petals));
        // From the first petal quad on, only petals or the rabbit are drawn, so the petals stay in
        // front after the rabbit forces a new sort.
        int firstPetal = frame.indexOf(frame.stream().filter(q -> q.texture == petals).findFirst().get());
        assertEquals(texture("mBackgroundTexture").id, frame.get(0).texture);
        assertTrue(frame.subList(firstPetal, frame.size()).stream().allMatch(q -> q.texture == petals
                || q.texture == texture("mRabbit").id));

        // 10.5 s on the looper's clock lets all twelve petals leave and be removed from the sway
        // list.
        WallpaperHost.idle(10500);
        WallpaperHost.frames(3);
        assertEquals(0, rain().size());
    }

    @Test
    public void shakeNeedsShakeEnabledItsThresholdAndVisibility() throws Exception {
        set("shakeintense", 8f);
        // Each condition is checked alone: a threshold of 8 above the jolt of 5, then shaking
        // turned off at the lower threshold of 3.8, then the engine hidden with shaking back on.
        shake(5f);
        assertEquals(0, rain().size());
        set("shakeintense", 3.8f);
        set("shake_enabled", false);
        shake(5f);
        assertEquals(0, rain().size());
        set("shake_enabled", true);
        host.engineBinder.setVisibility(false);
        WallpaperHost.idle(0);
        shake(5f);
        assertEquals(0, rain().size());
    }

    @Test
    public void rabbitFromTheSettingsHopsAcrossAndATapLeavesANest() throws Exception {
        assertTrue(objects(AnimalObject.class).isEmpty());
        DroidTecLiveWallpaperSettings settings = ScreensTest.settings();
        // The rabbit is turned on through the settings screen's checkbox, which writes the same
        // preferences the engine reads.
        settings.findPreference("rabbit_enabled").performClick((PreferenceScreen) null);
        WallpaperHost.frames(3);
        AnimalObject rabbit = objects(AnimalObject.class).get(0);
        float lastX = -1;
        // Four times over, 2.3 s of looper time must carry the rabbit further along in relative x.
        for (int move = 0; move < 4; move++) {
            WallpaperHost.idle(2300);
            WallpaperHost.frames(3);
            assertTrue(rabbit.getRelX() > lastX);
            lastX = rabbit.getRelX();
        }
        Quad drawn = drawn("mRabbit").get(0);
        // A tap 2 units inside the rabbit quad's lower-left corner leaves one nest, which is gone
        // after 62.5 s on the looper's clock.
        touch(MotionEvent.ACTION_DOWN, drawn.left() + 2, drawn.bottom() - 2);
        touch(MotionEvent.ACTION_UP, drawn.left() + 2, drawn.bottom() - 2);
        assertEquals(1, drawn("mNest").size());
        WallpaperHost.idle(62500);
        assertEquals(0, drawn("mNest").size());
    }

    @Test
    public void redTreeOffAndOnReloadsTexturesAndSwapsTheTree() throws Exception {
        // With showtulips off the other leaves texture is drawn and mTreeLeaves2's id drops to 0,
        // while the device's texture count stays the same, so one texture replaces the other.
        assertEquals(1, drawn("mTreeLeaves2").size());
        int textures = GlDevice.textures().size();
        set("showtulips", false);
        WallpaperHost.frames(3);
        assertEquals(1, drawn("mTreeLeaves1").size());
        assertEquals(0, texture("mTreeLeaves2").id);
        assertEquals(textures, GlDevice.textures().size());
        set("showtulips", true);
        WallpaperHost.frames(3);
        assertEquals(1, drawn("mTreeLeaves2").size());
    }

    private float[] colour(String field) throws InterruptedException {
        return drawn(field).get(0).color;
    }

    /** A colour channel of the quad drawn with that field's texture in the frame, -1 if none. */
    private float channel(List<Quad> frame, String field, int channel) {
        // -1 marks a missing quad; it is below any colour value the callers accept, so their
        // checks fail on it.
        List<Quad> quads = in(frame, field);
        return quads.isEmpty() ? -1f : quads.get(0).color[channel];
    }

    @Test
    public void continuousNightTintsTheSceneAndLightsMoonAndHut() throws Exception {
        // In daylight the tree's channel 2 is full, the moon's channel 3 is zero and no night hut
        // is drawn.
        assertEquals(1f, colour("mTreeStd1")[2], 0f);
        assertEquals(0f, colour("mMoon")[3], 0f);
        assertTrue(drawn("mHutNight").isEmpty());
        set("suntime", 0.04f); // 2.4 s
        set("sunset_type", "continue");
        // nights come and go: a frame shows the scene tinted dark, the moon and the night hut lit
        WallpaperHost.await(() -> {
            // Each poll of the await, run at wall-clock pace for up to 30 s, needs one frame with
            // a dark tree together with a fully lit moon and night hut.
            List<Quad> frame = GlDevice.lastFrame();
            float tree = channel(frame, "mTreeStd1", 2);
            return tree >= 0 && tree < 0.5f && channel(frame, "mMoon", 3) > 0.95f
                    && channel(frame, "mHutNight", 3) > 0.95f;
        });
        set("sunset_type", "day");
        // Back in day mode the tree's channel 2 returns to full.
        assertEquals(1f, colour("mTreeStd1")[2], 0f);
    }

    private static String clock(Calendar at) {
        // Only hours and minutes are written, so the stored times fall on the start of their
        // minute.
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    @Test
    public void timeModeHoldsDayOrNightAndSchedulesTheSunriseAlarm() throws Exception {
        long start = System.currentTimeMillis();
        Calendar soon = Calendar.getInstance();
        // soon is ten minutes after start and later five hours from now, in the default time zone.
        soon.setTimeInMillis(start + 10 * 60 * 1000);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 5);
        // sunset in 10 minutes, sunrise in 5 hours: it is day now
        set("sunrise_time", clock(later));
        set("sunset_time", clock(soon));
        set("suntime", 1f);
        set("sunset_type", "time");
        assertEquals(0f, colour("mMoon")[3], 0f);
        // on the looper's clock the sunset comes, and a second later the scene is tinted
        WallpaperHost.idle(11 * 60 * 1000);
        WallpaperHost.frames(3);
        WallpaperHost.idle(1000);
        // The check only needs the tree's channel 2 to have moved away from 1 by more than 0.001.
        assertNotEquals(1f, colour("mTreeStd1")[2], 0.001f);

        // sunrise in 10 minutes, sunset in 5 hours: it is night now, and the alarm wakes at sunrise
        set("sunrise_time", clock(soon));
        set("sunset_time", clock(later));
        set("lightalarm_enabled", true);
        // the home screen comes back: the sun snaps to the time of day
        host.engineBinder.setVisibility(false);
        // Hiding and showing the engine makes it take up the new times; the moon is then full
        // because sunrise is still ten minutes off.
        host.engineBinder.setVisibility(true);
        WallpaperHost.idle(0);
        assertEquals(1f, colour("mMoon")[3], 0f);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long sunrise = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // set for sunrise_time's minute by the wall clock, late only by the time gone by since
        soon.set(Calendar.SECOND, 0);
        // soon is trimmed to its minute, the precision of sunrise_time, before it is compared with
        // the next scheduled alarm.
        soon.set(Calendar.MILLISECOND, 0);
        long late = sunrise - soon.getTimeInMillis();
        assertTrue(late >= 0 && late <= System.currentTimeMillis() - start);
    }

    @Test
    public void animationOffOrHiddenDrawsOnlyOnRequest() throws Exception {
        // Written without set, since with animation off there may be no frames to wait for;
        // awaitDrawingOnRequest instead waits until the GL thread waits for a request.
        prefs.edit().putBoolean("animation_enabled", false).commit();
        host.awaitDrawingOnRequest();
        int frames = GlDevice.frames();
        Thread.sleep(300);
        // 300 ms without a request bring no frame, while a launcher scroll brings one.
        assertEquals(frames, GlDevice.frames());
        host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        WallpaperHost.await(() -> GlDevice.frames() > frames);
        prefs.edit().putBoolean("animation_enabled", true).commit();
        // Hidden, the engine again draws nothing unless asked, even with animation on.
        host.engineBinder.setVisibility(false);
        WallpaperHost.idle(0);
        host.awaitDrawingOnRequest();
        int hidden = GlDevice.frames();
        Thread.sleep(300);
        assertEquals(hidden, GlDevice.frames());
    }

    /** Real milliseconds that count more frames take, counted from before this call. */
    private static long millisFor(int count) throws InterruptedException {
        // The clock starts before frames is called, so the time includes the wait for the first of
        // the counted frames.
        long start = System.currentTimeMillis();
        WallpaperHost.frames(count);
        return System.currentTimeMillis() - start;
    }

    @Test
    public void fpsPacesTheFramesAndResolutionReloadsTheTextures() throws Exception {
        // at 5 fps frames start at least 200 ms apart: 7 frames hold 5 such gaps, whatever the load
        set("fps", 5f);
        // 950 rather than 5 * 200 = 1000 leaves 50 ms of slack.
        assertTrue(millisFor(7) >= 950);
        // at 20 fps, some run of 7 frames is quicker than 5 fps ever allows
        set("fps", 20f);
        boolean fast = false;
        // Up to 20 runs are tried; one run under 950 ms is enough to show the higher rate took
        // effect.
        for (int run = 0; run < 20 && !fast; run++) {
            fast = millisFor(7) < 950;
        }
        assertTrue(fast);

        // At resolution 3 the tree texture's useWidth drops from 128 to 32, and the tree is still
        // drawn.
        assertEquals(128, texture("mTreeStd1").useWidth);
        set("resolution", 3f);
        WallpaperHost.frames(3);
        assertEquals(32, texture("mTreeStd1").useWidth);
        assertFalse(drawn("mTreeStd1").isEmpty());
    }
}
