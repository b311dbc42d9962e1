/*
 * Shows a welcome screen and sends the user to the system live wallpaper chooser. The chooser
 * opens from a button or, when DroidTecLiveWallpaperSettings.mShowWelcome is false, straight from
 * onCreate. setWallpaper launches the chooser for a result, and onActivityResult then closes this
 * activity unless mDoNotStop says the launch failed. showPreferences opens the settings screen in
 * a new task.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StartSettingsActivity extends Activity {
	private static final int REQUEST_CODE = 1;
	/**
	 * Set when the chooser could not be launched, so the next chooser result does not finish this
	 * activity; onActivityResult clears it again.
	 */
	private boolean mDoNotStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(this);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout buttonsLayout = (LinearLayout) li.inflate(R.layout.start_settings, null);		

		final RelativeLayout imageLayout = (RelativeLayout) li.inflate(R.layout.centered_image, null);
		buttonsLayout.addView(imageLayout);
		
		TextView welcome = new TextView(this);		
		welcome.setText(R.string.welcome);
		welcome.setTextColor(Color.WHITE);
		welcome.setTextSize(28);
		welcome.setPadding(14, 9, 9, 0);
		// Index 0 puts the welcome text above the inflated buttons and the image appended after
		// them.
		buttonsLayout.addView(welcome, 0);		
		setContentView(buttonsLayout);
		
		if (!DroidTecLiveWallpaperSettings.mShowWelcome) {
			setWallpaper((View) null);
		}
	}

	/**
	 * Takes a View so it fits a layout click handler; onCreate passes null. Any failure outside
	 * the chooser launch finishes the activity.
	 */
	public void setWallpaper(final View v) {
		try {
			String message = String.format(getResources().getString(R.string.wallpaper_choose), getResources().getString(R.string.app_name));
			final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();			
			// keep the hint visible while the chooser is open
			final CountDownTimer timer = new CountDownTimer(9000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					toast.show();					
				}

				@Override
				public void onFinish() {
					toast.show();
				}
			}.start();
			
			try {
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(intent, REQUEST_CODE);
			}
			catch (Exception e) {
				mDoNotStop = true;
				Toast toast2 = Toast.makeText(this, R.string.live_wallpaper_feature_no, Toast.LENGTH_LONG);
				// The timer is stopped first so its ticks cannot bring the chooser hint back over
				// the failure message.
				timer.cancel();
				toast.cancel();
				toast2.show();
			}
		} catch (Exception e) {
			finish();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE) {
			if (!mDoNotStop) {
				finish();
			}
			else {
				mDoNotStop = false;
			}
		}
	}


	public void showPreferences(final View view) {
		Intent i = new Intent(this, DroidTecLiveWallpaperSettings.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
	
}
