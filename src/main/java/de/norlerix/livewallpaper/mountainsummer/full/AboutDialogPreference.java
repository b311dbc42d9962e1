/*
 * Declares a dialog preference that adds nothing to DialogPreference beyond its constructor.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * shows about-dialog for this app
 */
public class AboutDialogPreference extends DialogPreference {

  /**
   * The (Context, AttributeSet) signature is the one Android uses when inflating preferences from
   * XML.
   */
  public AboutDialogPreference(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
  }

}
