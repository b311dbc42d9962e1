package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Per-app constants that tie the shared wallpaper code to this app's images, preferences and
 * names.
 */
public class StaticSpecials {
	
	//General Specials
	/** Background bitmap size */
	static final int BACKGROUND_ORG_USE_WIDTH = 1691;
	/** Full background image height */
	static final int BACKGROUND_ORG_FULL_HEIGHT = 1024;
	/** Background image height that is used */
	static final int BACKGROUND_ORG_USE_HEIGHT = 1024;
	/** Animal position, y ranges, [%] */
	public static final float ANIMAL_MIN_Y = 0.85f;
	/** Animal position, y range */
	public static final float ANIMAL_RANGE_Y = 0.20f;
	/** This must correspond to the background image */
	static final int BACKGROUND_IMG_ID = R.drawable.background_mountain2;

	/** Logging name */
	public static final String TAG = "de.norlerix.livewallpapers.mountainsummer";
	
	//Special
	public static final int OBJECT_RAIN_ALPHA = 127;
	
	protected static final boolean doZSortingRabbit = false;
	
	//Animal
	public static final float EGGSIZE = 0.15f;
	public static final float RABBITSIZE = 0.225f;
	public static final int RABBITTIME = 50000;
	public static final int RABBITMOVES = 18;
	public static final boolean rabbitEnabledDefault = false;
	/**
	 * Not final, so it can be reassigned at runtime, unlike the other defaults.
	 */
	public static boolean fallingEnabledDefault = true;
	
	
	//my preference namespace needed for my returning preference access
	public static final String PREFERENCE_NS = "de.norlerix.livewallpaper.mountainsummer.full";
	
	public static final int PREFERENCES_XML = R.xml.mountainsummer_settings;
	
	
	/**
	 * Returns an empty vertical layout, so this app shows no extra product info.
	 */
	public static View createProductInfoPreferenceContents(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}
	
	/**
	 * Preference names for the full and free variants. Keep them distinct so the two apps do not
	 * share settings.
	 */
	public static final String FULL_SETTINGS = "de.norlerix.livewallpapers.mountainsummer.full.settings";
	public static final String FREE_SETTINGS = "de.norlerix.livewallpapers.mountainsummer.free.settings";
	public static final String FULL_RATER_SETTINGS = "de.norlerix.livewallpapers.mountainsummer.full.apprater";
	public static final String FREE_RATER_SETTINGS = "de.norlerix.livewallpapers.mountainsummer.free.apprater";
	
}
