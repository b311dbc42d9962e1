package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {

	/* Namensgebender String */
    private static final String RATER_PREFS_NAME = "de.norlerix.livewallpapers.mountainsummer.full.apprater";
    
	/* Startvariablen wann dialog starten */
    private static final int DAYS_UNTIL_PROMPT = 5;
    /**
     * The dialog opens only when both hold: at least this many launches, and DAYS_UNTIL_PROMPT
     * days since the first recorded launch.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 4;

    /* verzögerung für den "später" button */
    private static final int HOURS_UNTIL_FURTHER_PROMPT = 70;
    private static final int LAUNCHES_UNTIL_FURTHER_PROMPT = 3;
    
    
    /**
     * Filled by appLaunched and read by showRateDialog; if the activity starts in a process where
     * appLaunched has not run, these texts stay empty.
     */
    private static String mAppTitle = 	  "";
    private static String mAppTitleFull = "";
    private static String mAppId = 		  "";
    private static String mFullId = 	  "";
    private static String mRate = 		  "";
    private static String mHelp = 		  "";
    private static String mFullVersion =  ""; //aktuell nicht genutzt   
    
    /*Speicher welcher persistent für jegliche daten genutzt wird*/
    private static SharedPreferences mPrefs = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The visible UI is the dialog; this empty layout only fills the window, which shows the
        // wallpaper behind it.
        setContentView(new LinearLayout(this));

        try {
        	//zeige das Hintergrundbild hinter der Activity
        	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        	
        	//Speicher welcher persistent für jegliche daten genutzt wird
        	mPrefs = getSharedPreferences(RATER_PREFS_NAME, MODE_PRIVATE);
        	
        	//show rate dialog
        	showRateDialog();
        } catch (Exception e) { 		
        	Log.e(StaticSpecials.TAG, "RateDialogActivity failed.", e);
        }
    }
    
    
    
    /* Jedes mal wenn die Methode aufgerufen wird, werden die Variablen wiederhergestellt
     * und der Startzähler erhöht; bei Erreichen der Schwelle wird der Dialog gestartet. */
	public static void appLaunched( Context context) {
		try{
		   mAppTitle = 	  context.getResources().getString(R.string.app_name);    
		   mAppTitleFull =context.getResources().getString(R.string.app_name_full);
		   mAppId = 	  context.getResources().getString(R.string.app_package_id);
		   mFullId = 	  context.getResources().getString(R.string.app_package_full_id);
		   mRate = 		  context.getResources().getString(R.string.rate);    
		   mHelp = 		  context.getResources().getString(R.string.help);
		   mFullVersion = context.getResources().getString(R.string.rate_fullversion); //aktuell nicht genutzt 
			
		   
			/* Speicher im persistenten speicher */
			mPrefs = context.getSharedPreferences(RATER_PREFS_NAME, Context.MODE_PRIVATE);    
			
			//Abbruch wenn "nicht mehr zeigen" geklickt wurde
			if (mPrefs.getBoolean("dontshowagain", false)) { return ; }
			
			//starte einen Speicherobjeckt
			SharedPreferences.Editor editor = mPrefs.edit();
			
			// Erhöhe die Anzahl der Aufrufe der App um 1
			long launch_count = mPrefs.getLong("launch_count", 0) + 1;
			// The count keeps rising past the threshold, so once both conditions hold, every
			// further launch opens the dialog until a button resets the count or sets
			// dontshowagain.
			editor.putLong("launch_count", launch_count);
			
			//hole installationszeitpunkt
			long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);
	
			// Wenn nicht vorhanden, setze jetzt
			if (date_firstLaunch == 0) {
				// Zero means no first launch is stored yet; the current time becomes the start of
				// the waiting period.
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
	
			// Wenn wir an der Schwelle für den dialog sind
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// 5 days is 5*24*60*60*1000 = 432,000,000 ms, which still fits in int arithmetic
				// before it is added to the long.
				if (System.currentTimeMillis() >= date_firstLaunch +
						(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					Intent intent = new Intent(context, RateDialogActivity.class); //Gehe zur Activity
					// NEW_TASK is required because the context passed in need not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					context.startActivity(intent);
				}
			}
			editor.commit();
		} catch (Exception e) {

			Log.e(StaticSpecials.TAG, "RateDialog failed.", e);
		}
	}
	

	/**
	 * Zeige den dialog an
	 **/
	private void showRateDialog() {

		// Back or stop also ends the activity, so no empty window is left once the dialog is gone.
		final Dialog dialog = new Dialog(this) {
			
			//falls "zurück" gedrückt wird, rufe activity ende
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				
				finish();
			}
			
			//falls das dialog stoppt, rufe activity ende.
			@Override
			protected void onStop() {
				super.onStop();
				finish();
			}
		};
		
		// One editor is shared by all three buttons; each writes its own keys and then commits.
		final SharedPreferences.Editor editor = mPrefs.edit(); //wo sollen infos über den dialog gespeichert werden
		dialog.setTitle(mHelp + " " + mAppTitle); //Frage den User

		LinearLayout ll = new LinearLayout(this);//Erzeuge das Layout
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(0xAF003F6F);
		
		// Gebe einen Text aus
		TextView tv = new TextView(this);
		tv.setText(getResources().getString(R.string.rate_question_pre) + " " + mAppTitle + getResources().getString(R.string.rate_question_post));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
        		
		// Erzeuge dem User den Button zum Bewerten
		Button rateButton = new Button(this);
		rateButton.setText(mRate + " " + mAppTitle);
		final Context activity = this;
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent appDetailingIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mAppId));
				
				appDetailingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				// A phone without a store app has nothing to open the link.
				try {
					activity.startActivity(appDetailingIntent);
				} catch (ActivityNotFoundException e) {
					Log.e(StaticSpecials.TAG, "No store app for the rate link.", e);
				}
				if (editor != null) {
					// Once dontshowagain is set, appLaunched returns early on every later call,
					// both after rating and after "no thanks".
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
                finish(); //Beende diese activity
				dialog.dismiss(); //Entfehrne den Dialog
			}
		});
		ll.addView(rateButton);

		// Erzeuge dem User eine Option "Später"
		Button laterButton = new Button(this);
		laterButton.setText(getResources().getString(R.string.remind_later));
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long launch_count = mPrefs.getLong("launch_count", 0); 		            	
				// "Later" starts the launch count over, so LAUNCHES_UNTIL_PROMPT more launches are
				// needed before the dialog can open again.
				if (launch_count >= 1) 
					launch_count = 0;
				editor.putLong("launch_count", launch_count);
				
				long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);		            	
				// If no first launch is stored the value stays 0, and the next appLaunched starts
				// a full DAYS_UNTIL_PROMPT wait.
				if (date_firstLaunch > 0) {
					// The first launch is moved back so the day check passes again after
					// HOURS_UNTIL_FURTHER_PROMPT: now + 70 h − 120 h = now − 50 h, and 120 h after
					// that is now + 70 h.
					date_firstLaunch = System.currentTimeMillis() + (HOURS_UNTIL_FURTHER_PROMPT * 60 * 60 * 1000) - (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000);
					editor.putLong("date_firstlaunch", date_firstLaunch);		            	
				}

				editor.commit();                		            	
                finish(); //Beende diese activity
				dialog.dismiss(); //Entfehrne den Dialog
			}
		});
		ll.addView(laterButton);

		// Erzeuge die Option "Nein danke"
		Button noThanksButton = new Button(this);
		noThanksButton.setText(getResources().getString(R.string.no_thanks));
		noThanksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
                finish(); //Beende diese activity
				dialog.dismiss(); //Entfehrne den Dialog
			}
		});
		ll.addView(noThanksButton);

		// Zeile hinzu
		dialog.setContentView(ll);        
		
		// Zeige an
		dialog.show();        
	}


}
