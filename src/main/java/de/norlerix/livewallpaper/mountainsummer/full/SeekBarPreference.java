/*
 * Lets the user pick a float setting by dragging a SeekBar in a dialog, then stores it as a
 * persisted float. The constructor reads the min, max, default, decimals and suffix attributes
 * once. Each time the dialog opens, onCreateDialogView builds the view in code and loads the
 * stored value. Touch moves turn the integer progress back into a float in mCurrentValue and
 * refresh the large value label. The value is written only when the dialog closes with a positive
 * result, and getSummary formats the stored value into the summary text.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A {@link DialogPreference} that displays a 
 * {@link android.widget.SeekBar}
 * as a dialog and stores a 
 * float value. The preference object
 * provides custom XML attributes to
 * define things like the min and max
 * values of the SeekBar.
 */
public class SeekBarPreference extends DialogPreference
	implements SeekBar.OnSeekBarChangeListener {

	// Namespaces to read attributes
	private static final String PREFERENCE_NS = 
		"de.norlerix.livewallpaper.mountainsummer.full";
	private static final String ANDROID_NS = 
		"http://schemas.android.com/apk/res/android";

	// Attribute names
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private static final String ATTR_MIN_VALUE = "minValue";
	private static final String ATTR_MAX_VALUE = "maxValue";
	private static final String ATTR_SUFFIX = "suffix";
	private static final String ATTR_DECIMALS = "decimals";
	
	// Default values for defaults
	private static final int DEFAULT_CURRENT_VALUE = 3;
	private static final int DEFAULT_MAX_VALUE = 10;
	private static final int DEFAULT_MIN_VALUE = 1;
	private static final int DEFAULT_DECIMALS = 1;
	private static final String DEFAULT_SUFFIX = "";

	// Real defaults
	private final float mMaxValue;
	private final float mMinValue;
	private final int mDecimalMultiplier;
	private final float mDefaultValue;
	private float mCurrentValue;

	// Allow the seekbar to display a suffix
	// to its values at all times.
	private String mSuffix;

	// TextViews for the dialog message and
	// the currently selected value.
	private TextView mSplashText, mValueText;

	// Context and message to use with this object.
	private final Context mContext;
	private String mDialogMessage;

	// SeekBar
	private SeekBar mSeekBar;

	/**
	 * All bounds and the decimal scale are fixed here, so a change to the XML attributes only
	 * takes effect when a new preference object is created.
	 */
	public SeekBarPreference(Context context, AttributeSet attrs) { 
		super(context,attrs); 

		// Remember our context
		mContext = context;

		// Retrieve the android:dialogMessage attribute
		mDialogMessage = attrs.getAttributeValue(ANDROID_NS, "dialogMessage");
		// A resource reference arrives as "@" followed by a numeric id; the text after the "@" is
		// parsed as that id and resolved to its string, while plain text is used as it is.
		if (mDialogMessage != null && mDialogMessage.startsWith("@")) {
			String s = mDialogMessage.substring(1, mDialogMessage.length());
			int m = Integer.parseInt(s);
			mDialogMessage = context.getResources().getString(m);
		}

		// Retrieve rest of attributes
		mMinValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		// Decimals become a power-of-ten step scale: 0 gives 1 (whole numbers), 1 gives 10 (steps
		// of 0.1), 2 gives 100.
		mDecimalMultiplier = (int)Math.pow(10, attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_DECIMALS, DEFAULT_DECIMALS));
		mMaxValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mDefaultValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		mSuffix = attrs.getAttributeValue(PREFERENCE_NS, ATTR_SUFFIX);
		if(mSuffix == null)
			mSuffix = DEFAULT_SUFFIX;
	}

	/**
	 * Layout is a vertical stack of the message, a row of min label, value label and max label,
	 * and the SeekBar; weight 10 against 1 gives the centre value label most of the row's spare
	 * width.
	 */
	@Override protected View onCreateDialogView() { 
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		mSplashText = new TextView(mContext);
		mSplashText.setTextColor(Color.LTGRAY);
		if (mDialogMessage != null) {
			mSplashText.setText(mDialogMessage);
			
		}
		layout.addView(mSplashText);

		mValueText = new TextView(mContext);
		mValueText.setTextSize(32);
		mValueText.setTextColor(Color.LTGRAY);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 10f;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mValueText.setLayoutParams(params);
		
		// Text view for min value
		final TextView txtMin = new TextView(mContext);
		txtMin.setTextSize(16);
		txtMin.setTextColor(0xFF00FF00);
		txtMin.setGravity(Gravity.LEFT);
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1f;
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		txtMin.setLayoutParams(params);
		
		// Text view for max value
		final TextView txtMax = new TextView(mContext);
		txtMax.setTextSize(16);
		txtMax.setTextColor(0xFF00FF00);
		txtMax.setGravity(Gravity.RIGHT);
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1f;
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		txtMax.setLayoutParams(params);
		
		// Layout for number strip
		LinearLayout layoutNumText = new LinearLayout(mContext);
		layoutNumText.setOrientation(LinearLayout.HORIZONTAL);
		layoutNumText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layoutNumText.addView(txtMin);
		layoutNumText.addView(mValueText);
		layoutNumText.addView(txtMax);
		layout.addView(layoutNumText);

		params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);

		mSeekBar = new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// The value is reloaded from storage on every opening, so a drag in a dialog that was
		// cancelled is discarded.
		mCurrentValue = getPersistedFloat(mDefaultValue);

		// Set attributes for min and max values
		txtMin.setText(mDecimalMultiplier <= 1 ? Integer.toString((int)mMinValue) : Float.toString(mMinValue));
		txtMax.setText(mDecimalMultiplier <= 1 ? Integer.toString((int)mMaxValue) : Float.toString(mMaxValue));
		// The SeekBar works in integer steps from 0: min 1, max 10, decimals 1 gives max progress
		// 90. The max must be set before the progress, because progress is clamped to the current
		// max.
		mSeekBar.setMax((int)((mMaxValue-mMinValue) * mDecimalMultiplier));
		// Example: a stored 3.5 with min 1 and scale 10 gives progress 25.
		mSeekBar.setProgress((int)((mCurrentValue-mMinValue) * mDecimalMultiplier));
		mSeekBar.setOnSeekBarChangeListener(this);
		setCurrentValueText();

		return layout;
	}

	private void setCurrentValueText() {
		// Rounds to the chosen number of decimals before display: 3.46 with scale 10 gives
		// round(34.6) = 35, shown as "3.5" plus the suffix.
		float val = (float)Math.round(mCurrentValue * mDecimalMultiplier) / mDecimalMultiplier;
		String s = mDecimalMultiplier <= 1 ? Integer.toString((int)val) : Float.toString(val);
		mValueText.setText(s + mSuffix);
	}

	@Override protected void onBindDialogView(View v) { 
		super.onBindDialogView(v);
	}

	@Override public void onProgressChanged(SeekBar seek,
			int value, boolean fromTouch) {
		// Only user drags update the value; the programmatic setProgress in onCreateDialogView
		// also calls this listener but must not overwrite mCurrentValue.
		if(fromTouch) {
			// Inverse of the progress mapping: min 1, scale 10, progress 25 gives (10 + 25) / 10 =
			// 3.5. The min is scaled and truncated to int before the progress is added.
			mCurrentValue = (float)((int)(mDecimalMultiplier * mMinValue) + value) / mDecimalMultiplier;
			setCurrentValueText();
			
			// Listeners receive the raw integer progress, not the float value.
			callChangeListener(value);
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seek) {}
	@Override public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Return if change was cancelled
		if (!positiveResult)
			return;

		// Persist current value if needed
		if (shouldPersist())
			persistFloat(mCurrentValue);

		// Notify about changes (to update preference summary line)
		notifyChanged();
	}

	@Override 
	public CharSequence getSummary() {
		String summary = super.getSummary().toString();
		float value = getPersistedFloat(mDefaultValue);
		return String.format(summary, value);
	}

}
