package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.widget.TextView;

/**
 * Special text view for configuration of all prefs.
 */
public class PrefsTextView extends TextView {

	public PrefsTextView(Context c) {
		super(c);
	}
	
	/**
	 * Delegates to TextView without change.
	 */
	@Override
	public boolean onPreDraw() {
		return super.onPreDraw();
	}
}
