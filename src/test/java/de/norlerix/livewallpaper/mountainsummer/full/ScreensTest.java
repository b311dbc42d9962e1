package de.norlerix.livewallpaper.mountainsummer.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import standin.GlRunner;

/** The launcher, settings and their dialogs, opened as a user opens them. */
@RunWith(GlRunner.class)
public class ScreensTest {

    static DroidTecLiveWallpaperSettings settings() {
        return Robolectric.setupActivity(DroidTecLiveWallpaperSettings.class);
    }

    /** Clicks a settings row and returns the dialog it opens. */
    @SuppressWarnings("deprecation")
    static AlertDialog open(DroidTecLiveWallpaperSettings settings, String key) {
        ((DialogPreference) settings.findPreference(key)).performClick((PreferenceScreen) null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherShowsWelcomeButtonsAndImage() {
        StartSettingsActivity launcher = Robolectric.setupActivity(StartSettingsActivity.class);
        LinearLayout root = (LinearLayout) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(launcher.getString(R.string.welcome), ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(launcher.getString(R.string.set_wallpaper), ((Button) root.getChildAt(1)).getText().toString());
        assertEquals(launcher.getString(R.string.show_prefs), ((Button) root.getChildAt(2)).getText().toString());
        assertNotNull(launcher.findViewById(R.id.ImageView01));
    }

    @Test
    public void seekBarRowReadsItsRangeFromTheSettingsXml() {
        DroidTecLiveWallpaperSettings settings = settings();
        AlertDialog dialog = open(settings, "fps");
        SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
        LinearLayout strip = (LinearLayout) bar.getParent();
        LinearLayout numbers = (LinearLayout) strip.getChildAt(1);
        assertEquals("5", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals("20 fps", ((TextView) numbers.getChildAt(1)).getText().toString());
        assertEquals("40", ((TextView) numbers.getChildAt(2)).getText().toString());
        assertEquals(35, bar.getMax());
        assertEquals(15, bar.getProgress());
        assertTrue(settings.findPreference("fps").getSummary().toString().startsWith("20 "));
    }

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
