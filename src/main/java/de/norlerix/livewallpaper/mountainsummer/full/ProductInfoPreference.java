/*
 * Builds the promotional row shown in the settings screen: a vertical layout with optional start
 * text, then a row with a clickable image and a link sentence, then end text. The image and the
 * link both open the store page for the given package. When
 * DroidTecLiveWallpaperSettings.mShowPromo is false, the preference shows an empty layout instead.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ProductInfoPreference extends Preference 
{
	/**
	 * Kept from the constructor because onCreateView receives only the parent and still needs a
	 * context to build views.
	 */
	private final Context mContext;
	
	public ProductInfoPreference(Context context, AttributeSet attrs)
	{		
        super(context, attrs);
        mContext = context;
	}
	
	@Override
    protected View onCreateView(ViewGroup parent)
	{
		// An empty LinearLayout gives the preference no visible content when the promo flag is
		// off.
		return (DroidTecLiveWallpaperSettings.mShowPromo) ? StaticSpecials.createProductInfoPreferenceContents(mContext) : new LinearLayout(mContext);
	}

	//
	// creates a new LinearLayout view with the content of the info box
	//
	public static View createProductInfoView(final Context context, final String promo_starttext, final int image_id, final String preLink, final String linkName, final String postLink, final String promoEnd, final String appPackageName)
	{ 
		// create parent linear layout
		LinearLayout layout = new LinearLayout(context);		
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding values are raw pixels, so they do not scale with screen density.
		layout.setPadding(14, 9, 14, 9);

		// create starting text view
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight still applies
		// inside a LinearLayout. Each view gets a fresh params object, so changing one view's
		// params leaves the others unchanged.
		params.weight = 1.0f;
		TextView startText = null;
		// A null start text skips this view entirely, which is why the add at the bottom checks
		// for null again.
		if(promo_starttext != null)
		{
			startText = new TextView(context);		
			startText.setText(promo_starttext);
			startText.setTextColor(Color.WHITE);
			startText.setLayoutParams(params);
		}

		// create horizontal layout
		LinearLayout horizLayout = new LinearLayout(context);
		horizLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// create image view
		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;		
		ImageView image = new ImageView(context);
		image.setImageResource(image_id);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setAdjustViewBounds(true);
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent appDetailingIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackageName));
				
				// A network error does not reach the catch below; it only handles the case where
				// the device has no app that can open a market: URI.
				appDetailingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				
				try {
					context.startActivity(appDetailingIntent);
				} catch (ActivityNotFoundException e) { Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_LONG).show(); }
			}
		});
		image.setLayoutParams(params);
		
		// create note text view
		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;		
		TextView text = new TextView(context);
		// Uses the same market URI as the image click, so the anchor and the image lead to the
		// same page.
		text.setText(Html.fromHtml(preLink + " <a href=\"market://details?id=" + appPackageName + "\">" + linkName + "</a> "+postLink));
		// The size is read as scaled pixels.
		text.setTextSize(20.0f);
		text.setTextColor(Color.WHITE);
		// The anchor in the Html text is only clickable with LinkMovementMethod set.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setLayoutParams(params);
		
		// create ending view
		params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;		
		TextView endText = new TextView(context);
		endText.setText(promoEnd);
		endText.setTextColor(Color.WHITE);
		endText.setLayoutParams(params);
		
		// add views
		horizLayout.addView(image);
		horizLayout.addView(text);		
		// The add order fixes the top-to-bottom order: start text, image-and-link row, end text.
		if(startText != null)
			layout.addView(startText);
		layout.addView(horizLayout);
		layout.addView(endText);
		
		return layout;
	}
}
