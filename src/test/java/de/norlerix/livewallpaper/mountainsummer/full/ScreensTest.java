/*
 * Drives the launcher, the settings screen, the rate dialog and the light-alarm screen under
 * Robolectric as a user would, then checks the toasts, started intents, dialogs and stored
 * preferences they leave behind. Small helpers open a settings row's dialog, reach launcher views
 * by position and search a view tree for a widget of a given type. The settings screen writes to
 * the same preferences file the wallpaper engine reads, and the rate dialog keeps its own file.
 * Static flags on DroidTecLiveWallpaperSettings and SunUpDown2 outlive a single test, so
 * newProcess puts them and the default locale back after each test and between the cases of the
 * region test.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Locale;
import javax.microedition.khronos.standin.GlDevice;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.GlRunner;

/** The launcher, settings and their dialogs, opened as a user opens them. */
@RunWith(GlRunner.class)
public class ScreensTest {
    /**
     * The preferences file named by DroidTecLiveWallpaper.SHARED_PREFS_NAME; the assertions read
     * it to see what the settings screen wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            app.getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Runs after every test, and asianLanguagesOrSimCountryInSkipTheWelcome also calls it before
     * each of its cases, so each case starts with the welcome flag set, the alarm flag cleared and
     * the US locale until it sets its own.
     */
    @After
    public void newProcess() {
        // the region and alarm flags are static: a phone starts each launch in a fresh process
        DroidTecLiveWallpaperSettings.mShowWelcome = true;
        SunUpDown2.mAlarmRunning = false;
        Locale.setDefault(Locale.US);
    }

    /**
     * Creates, starts and resumes the settings activity;
     * settingsChangesLandInThePrefsFileTheEngineReads shows that this also counts one launch in
     * the rater's preferences file.
     */
    static DroidTecLiveWallpaperSettings settings() {
        return Robolectric.setupActivity(DroidTecLiveWallpaperSettings.class);
    }

    /** Clicks a settings row and returns the dialog it opens. */
    @SuppressWarnings("deprecation")
    static AlertDialog open(DroidTecLiveWallpaperSettings settings, String key) {
        // The dialog is read as the latest dialog Robolectric saw, so the caller gets whatever
        // this click opened.
        PreferenceScreen screen = settings.getPreferenceScreen();
        // A null key picks the first row of the last preference group, which
        // aboutRowOpensItsDialog uses to reach the about row.
        Preference row = key != null ? settings.findPreference(key)
                : ((PreferenceGroup) screen.getPreference(screen.getPreferenceCount() - 1)).getPreference(0);
        row.performClick(screen);
        // Moving the looper's clock lets the click's posted work run and the dialog show before
        // the latest dialog is read.
        WallpaperHost.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the index-th child of the activity's layout root, the first view under
     * android.R.id.content; in the launcher index 0 is the welcome text, 1 the set-wallpaper
     * button and 2 the settings button, as launcherShowsWelcomeButtonsAndImage checks.
     */
    private static View child(Activity activity, int index) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /**
     * Registers an activity for the live-wallpaper chooser intent so starting it resolves;
     * withoutAChooserTheLauncherSaysSoAndStaysOpen leaves this out and turns on activity checks so
     * the start fails.
     */
    private void addChooser() {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "LiveWallpaperChooser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
    }

    @Test
    public void launcherShowsWelcomeButtonsAndImage() {
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        assertEquals(launcher.getString(R.string.welcome), ((TextView) child(launcher, 0)).getText().toString());
        assertEquals(launcher.getString(R.string.set_wallpaper), ((Button) child(launcher, 1)).getText().toString());
        assertEquals(launcher.getString(R.string.show_prefs), ((Button) child(launcher, 2)).getText().toString());
        assertNotNull(launcher.findViewById(R.id.ImageView01));
        // Nothing starts on its own with the default locale and no SIM country, unlike the regions
        // in asianLanguagesOrSimCountryInSkipTheWelcome.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void setWallpaperHintsAndOpensTheChooserThenClosesOnReturn() {
        addChooser();
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        child(launcher, 1).performClick();
        assertEquals("Choose \"Mountain Summer\" from the list to set it as wallpaper.",
                ShadowToast.getTextOfLatestToast());
        // The chooser is started for a result, and only a RESULT_OK answer finishes the launcher,
        // so it stays open while the chooser is showing.
        Intent chooser = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
        assertFalse(launcher.isFinishing());
        shadowOf(launcher).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutAChooserTheLauncherSaysSoAndStaysOpen() {
        // With activity checks on, Robolectric throws when a started intent resolves to nothing;
        // the launcher answers with the live_wallpaper_feature_no toast and does not finish.
        shadowOf(app).checkActivities(true);
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        child(launcher, 1).performClick();
        assertEquals(app.getString(R.string.live_wallpaper_feature_no), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        child(launcher, 2).performClick();
        assertEquals(DroidTecLiveWallpaperSettings.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asianLanguagesOrSimCountryInSkipTheWelcome() {
        addChooser();
        // Each pair is a default language and a SIM country; with an empty country the language
        // alone decides, and the pair en and in shows that the SIM country alone is enough.
        String[][] regions = {{"ko", ""}, {"ja", ""}, {"zh", ""}, {"en", "in"}};
        for (String[] region : regions) {
            // Resets the static welcome flag, so one case's outcome can't carry into the next.
            newProcess();
            Locale.setDefault(new Locale(region[0]));
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(region[1]);
            StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
            // Setting up the launcher by itself starts the chooser for a result, with no button
            // pressed.
            assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                    shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
        }
    }

    @Test
    public void settingsChangesLandInThePrefsFileTheEngineReads() {
        DroidTecLiveWallpaperSettings settings = settings();
        // Opening the settings counted one launch in the rater's own preferences file, which is
        // separate from the wallpaper's.
        assertEquals(1, app.getSharedPreferences("de.norlerix.livewallpapers.mountainsummer.full.apprater", 0)
                .getLong("launch_count", 0));
        // Every key is looked up on the settings screen; passing the key as the assertion message
        // names any that is missing.
        String[] keys = {"animation_enabled", "shake_enabled", "shakeintense", "fps", "resolution", "swipe_type",
            "showtulips", "rabbit_enabled", "sunset_type", "suntime", "sunrise_time", "sunset_time",
            "lightalarm_enabled"};
        for (String key : keys) {
            assertNotNull(key, settings.findPreference(key));
        }

        CheckBoxPreference shake = (CheckBoxPreference) settings.findPreference("shake_enabled");
        // The click toggles the box; reading with a default of true makes sure the stored false
        // came from this click.
        shake.performClick((PreferenceScreen) null);
        assertFalse(prefs.getBoolean("shake_enabled", true));

        AlertDialog list = open(settings, "swipe_type");
        // The list's second entry stores the value calc.
        shadowOf(list).clickOnItem(1);
        WallpaperHost.idle(100);
        assertEquals("calc", prefs.getString("swipe_type", null));

        AlertDialog time = open(settings, "sunrise_time");
        // The time is typed into the dialog's EditText, and pressing the positive button is what
        // writes it.
        find(time.getWindow().getDecorView(), EditText.class).setText("06:30");
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WallpaperHost.idle(100);
        assertEquals("06:30", prefs.getString("sunrise_time", null));

        // a picked image whose provider gives no path leaves the setting as it was
        settings.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(prefs.getString("image_select", null));
    }

    @Test
    public void seekBarRowReadsItsRangeFromTheSettingsXml() {
        DroidTecLiveWallpaperSettings settings = settings();
        AlertDialog dialog = open(settings, "fps");
        SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        // Under the bar's parent, the second child holds three labels: the minimum, the current
        // value with its unit, and the maximum.
        LinearLayout numbers = (LinearLayout) ((LinearLayout) bar.getParent()).getChildAt(1);
        assertEquals("5", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals("20 fps", ((TextView) numbers.getChildAt(1)).getText().toString());
        assertEquals("40", ((TextView) numbers.getChildAt(2)).getText().toString());
        // The bar counts from the minimum: 40 - 5 gives a max of 35, and the stored 20 fps sits at
        // progress 20 - 5 = 15.
        assertEquals(35, bar.getMax());
        assertEquals(15, bar.getProgress());
        assertEquals("20 frames per second", settings.findPreference("fps").getSummary().toString());
    }

    @Test
    public void seekBarStoresTheMovedValueOnOkAndNothingOnCancel() {
        DroidTecLiveWallpaperSettings settings = settings();
        SeekBarPreference fps = (SeekBarPreference) settings.findPreference("fps");
        AlertDialog dialog = open(settings, "fps");
        SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        // Calling the change listener directly moves the value as a drag would; progress 25 plus
        // the minimum of 5 gives 30.
        fps.onProgressChanged(bar, 25, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WallpaperHost.idle(100);
        assertEquals(30f, prefs.getFloat("fps", 0), 0f);
        assertEquals("30 frames per second", fps.getSummary().toString());

        SeekBarPreference suntime = (SeekBarPreference) settings.findPreference("suntime");
        dialog = open(settings, "suntime");
        bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        assertEquals(295, bar.getMax());
        assertEquals(25, bar.getProgress());
        suntime.onProgressChanged(bar, 95, true);
        // Cancel after moving the bar leaves no suntime stored at all.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        WallpaperHost.idle(100);
        assertFalse(prefs.contains("suntime"));
        assertEquals("3.0 minutes", suntime.getSummary().toString());
    }

    @Test
    public void aboutRowOpensItsDialog() {
        DroidTecLiveWallpaperSettings settings = settings();
        // A null key reaches the about row through open's fallback to the last group.
        AlertDialog about = open(settings, null);
        assertEquals(app.getString(R.string.info_about_title), shadowOf(about).getTitle().toString());
        assertEquals(app.getString(R.string.info_message), shadowOf(about).getMessage().toString());
        assertEquals(app.getString(R.string.about_neg), about.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void productInfoRowIsEmptyWithoutPromo() {
        DroidTecLiveWallpaperSettings settings = settings();
        PreferenceScreen screen = settings.getPreferenceScreen();
        PreferenceGroup info = (PreferenceGroup) screen.getPreference(screen.getPreferenceCount() - 1);
        // The row's view is built directly with a throwaway parent; with mShowPromo false it has
        // no children.
        View row = info.getPreference(1).getView(null, new LinearLayout(settings));
        assertFalse(DroidTecLiveWallpaperSettings.mShowPromo);
        assertEquals(0, ((ViewGroup) row).getChildCount());
    }

    /**
     * One day in milliseconds, kept as a long so the date arithmetic with System.currentTimeMillis
     * stays in long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The rate dialog's own preferences file, holding launch_count, date_firstlaunch and
     * dontshowagain.
     */
    private SharedPreferences rater() {
        return app.getSharedPreferences("de.norlerix.livewallpapers.mountainsummer.full.apprater", 0);
    }

    @Test
    public void rateDialogOpensFromTheFourthLaunchOnceFiveDaysHavePassed() {
        // The stored first-launch date is moved back by hand before later calls, so each call sees
        // a chosen number of elapsed days.
        RateDialogActivity.appLaunched(app);
        RateDialogActivity.appLaunched(app);
        // the third launch is too early, even six days on
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
        RateDialogActivity.appLaunched(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // the fourth, four days on, too soon
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        RateDialogActivity.appLaunched(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // One second past five days, on the fifth call, is the first time both the launch count
        // and the wait allow the dialog, which is started from the application context.
        rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 5 * DAY - 1000).commit();
        RateDialogActivity.appLaunched(app);
        assertEquals(RateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the rate dialog as the fourth launch does, and presses its button number (1 to 3). */
    private RateDialogActivity pressRateButton(int number) {
        // Counts a launch first, as the launch that shows the dialog would, before the dialog
        // activity is set up.
        RateDialogActivity.appLaunched(app);
        RateDialogActivity rate = Robolectric.setupActivity(RateDialogActivity.class);
        // The parent of the first button found holds the buttons at child indexes 1 to 3, so
        // number is used directly as the index.
        ViewGroup buttons = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).getParent();
        buttons.getChildAt(number).performClick();
        return rate;
    }

    @Test
    public void rateOpensTheMarketPageAndNeverAsksAgain() {
        RateDialogActivity rate = pressRateButton(1);
        Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=de.norlerix.livewallpaper.mountainsummer.full", market.getDataString());
        assertTrue(rate.isFinishing());
        // A launch after rating leaves launch_count unchanged, which is how the test sees that the
        // dialog won't be offered again.
        long launches = rater().getLong("launch_count", 0);
        RateDialogActivity.appLaunched(app);
        assertEquals(launches, rater().getLong("launch_count", 0));
    }

    @Test
    public void laterStartsTheCountOverAndWaitsSeventyHours() {
        // A count past the threshold and a first-launch date of 1 ms would let the dialog show
        // again at once if Later kept them.
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        long before = System.currentTimeMillis();
        RateDialogActivity rate = pressRateButton(2);
        long after = System.currentTimeMillis();
        assertEquals(0, rater().getLong("launch_count", -1));
        // Later resets the count to zero and back-dates date_firstlaunch by 120 - 70 = 50 hours,
        // so the five-day wait ends 70 hours after the press; before and after bracket the moment
        // it is stored.
        long waitEnds = rater().getLong("date_firstlaunch", 0) + 5 * DAY - 70 * 60 * 60 * 1000L;
        assertTrue(waitEnds >= before && waitEnds <= after);
        assertTrue(rate.isFinishing());
        assertFalse(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void noThanksNeverAsksAgain() {
        RateDialogActivity rate = pressRateButton(3);
        assertTrue(rater().getBoolean("dontshowagain", false));
        assertNull(shadowOf(rate).getNextStartedActivity());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void lightAlarmOpensAtSunriseAndBrightensUntilDismissed() throws Exception {
        prefs.edit().putFloat("suntime", 0.1f).commit(); // 6 s
        // The shadowed alarm service records what SunUpDown2 schedules, so the next alarm can be
        // read and fired by hand.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A blank 4 by 4 bitmap is enough texture for SunUpDown2 to be built on the test GL
        // device.
        Texture blank = new Texture(GlDevice.GL);
        blank.loadBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        SunUpDown2 sun = new SunUpDown2(GlDevice.GL, blank, new Handler(Looper.getMainLooper()), alarms, app, false);
        // Sunrise and sunset are passed as 6 and 21 hours in milliseconds; setSunParams then
        // schedules the wake-up alarm that the next lines read.
        sun.setSunParams(SunUpDown2.SUNSET_TIMESET, 1200, 6 * 60 * 60 * 1000, 21 * 60 * 60 * 1000, true);

        ShadowAlarmManager.ScheduledAlarm sunrise = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, sunrise.type);
        // Sending the alarm's PendingIntent and running the looper leads to the light-alarm
        // activity being started.
        sunrise.operation.send();
        WallpaperHost.idle(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentLightAlarmActivity.class.getName(), opened.getComponent().getClassName());

        long opening = System.currentTimeMillis();
        // opening and shown bracket the activity's setup, giving the elapsed time that caps how
        // far the brightness can have risen; the 0.0001 absorbs float rounding at that cap.
        TransparentLightAlarmActivity screen = Robolectric.buildActivity(TransparentLightAlarmActivity.class, opened)
                .setup().get();
        long shown = System.currentTimeMillis();
        // 0.1 plus 0.9 of the share of suntime gone by since the screen opened
        float brightness = screen.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness >= 0.1f && brightness <= 0.1001f + 0.9f * (shown - opening) / 6000f);
        // a screen closed without a dismiss brightens no more
        ActivityController<TransparentLightAlarmActivity> closed =
                Robolectric.buildActivity(TransparentLightAlarmActivity.class, opened).setup().pause().stop().destroy();
        // A second screen from the same intent is closed at once without a dismiss, and its
        // brightness at that point is kept as left.
        float left = closed.get().getWindow().getAttributes().screenBrightness;
        // its next step, 500 ms on the looper's clock, comes at least 3 s later by the wall clock
        Thread.sleep(Math.max(0, shown + 3000 - System.currentTimeMillis()));
        // By now at least 3 s have passed since shown, so the rise reaches 0.1 + 0.9 * 3000 / 6000
        // = 0.55, and requiring at least 0.5 leaves a margin.
        WallpaperHost.idle(500);
        assertEquals(left, closed.get().getWindow().getAttributes().screenBrightness, 0f);
        brightness = screen.getWindow().getAttributes().screenBrightness;
        float most = 0.1001f + 0.9f * (System.currentTimeMillis() - opening) / 6000f;
        assertTrue(brightness >= 0.5f && brightness <= most);
        Button dismiss = screen.findViewById(R.id.dismiss_button);
        // The dismiss button's text ends with the dismiss string on its own line; what comes
        // before it is not checked.
        assertTrue(dismiss.getText().toString().endsWith("\n" + app.getString(R.string.dismiss_light_alarm)));

        dismiss.performClick();
        assertTrue(screen.isFinishing());
        // Both real and looper time pass after the dismiss, and the brightness must stay where it
        // was.
        Thread.sleep(700);
        WallpaperHost.idle(1000);
        assertEquals(brightness, screen.getWindow().getAttributes().screenBrightness, 0f);
        sun.release();
    }

    /**
     * Depth-first in child order: returns the view itself if it has the type, else the first match
     * among its descendants, or null when none matches.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
