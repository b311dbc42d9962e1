package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Date;

/**
 * Transparent Activity showing the light alarm: the screen brightens over the sunrise time
 * until the user dismisses the alarm.
 * Finish Activity=> Show Wallaper
 */
public class TransparentLightAlarmActivity extends Activity
{
	private SharedPreferences mPrefs;
	private int mTotalTime;
	private long mSunriseStartTime = -1;
	
    private boolean mIsLandscape = false;		//Liegendes Bild(wird oft abgefragt)
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sunalarm);

        //Screen on, also over the lock screen, with the wallpaper behind
        getWindow().addFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		);
	     
		getOrientation();  //Orientation Fesstellen

		//OrienationEventListener erstellen, welcher die Orientation neu feststellt wenn sich das Handy dreht
		new OrientationEventListener(this)
			{
					 public void onOrientationChanged(int orientation)
					 {
							getOrientation();  //Orientation Fesstellen
					}
				};


        // The preferences must be loaded before startSunrise reads "suntime".
        mPrefs = getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME,
				MODE_PRIVATE);
		
		startSunrise();
    }
	
	private void getOrientation()
	{
		// Liegendes Bild oder normales Hochformat?
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		mIsLandscape = display.getWidth() > display.getHeight();		
	}
	
	private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        }
    };
	
	public void startSunrise()
	{
		//sonnenaufgangsdauer einlesen
		mTotalTime = (int)(mPrefs.getFloat("suntime", 3f) * 60 * 1000);
		mDimmer.run();
	}
	
    private final Runnable mDimmer = new Runnable()
    {
        public void run()
        {
        	// Once the flag is false, or onDestroy has removed it, the runnable stops reposting
        	// itself, which ends the loop.
        	if (SunUpDown2.mAlarmRunning)
        	{
				WindowManager.LayoutParams attrs = getWindow().getAttributes();

	        	//Brightness berechnen
	        	if (mSunriseStartTime < 0)
	        		mSunriseStartTime = System.currentTimeMillis();
	        	
	        	//Wert zwischen 1 und 0 nach dem die aufwachzeit vergangen ist
	        	float f_BrightnessRelative = 1 - ((float)(mTotalTime - (System.currentTimeMillis() - mSunriseStartTime)) / mTotalTime);

	        	//Von 0-1 beener F_brightness größer 1 sein kann! Daher Baseline von 0.1 verwenden
	        	f_BrightnessRelative = 0.1f + f_BrightnessRelative * 0.9f;
	        	
	        	// Clamps after the total time has passed, when the value exceeds 1.
	        	if (f_BrightnessRelative > 1)
	        		f_BrightnessRelative = 1f;
	        	else if (f_BrightnessRelative < 0.1f)
	        		f_BrightnessRelative = 0.1f;

            	attrs.screenBrightness = f_BrightnessRelative;
            	

                getWindow().setAttributes(attrs);
                Button dismissText = getWindow().findViewById(R.id.dismiss_button);
                if (dismissText != null)
                {
                	CharSequence dismissMessage = getResources().getText(R.string.dismiss_light_alarm);
                	
                	// Zeit ausgeben
                	Date date = new Date();
                	java.text.DateFormat df = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
                	// In landscape, the time and the message share one line.
                	dismissText.setText(new StringBuilder(df.format(date)).append(mIsLandscape ? " " : "\n").append(dismissMessage).toString());
                }
                
            		// Reposts through mHandler, which is bound to the thread that created the
            		// activity, giving 500 ms steps.
            		mHandler.postDelayed(mDimmer, 500); //500ms zeitliches Auflösungsvermögen 
        	}
        }
    };
    
    public void onDismissClicked(View v)
    {
    	// Clearing the flag stops the dimmer at its next run.
    	mSunriseStartTime = -1;
    	SunUpDown2.mAlarmRunning = false;
    	
    	finish();
    }

    @Override
    protected void onDestroy()
    {
    	// Closed by back or by the system without a dismiss: the dimmer stops with the screen.
    	mHandler.removeCallbacks(mDimmer);
    	super.onDestroy();
    }
}
