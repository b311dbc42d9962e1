/*
 * Tints the scene through eight colour and alpha steps between day and night and reports how far
 * the sun has gone down. setSunParams picks the mode. In timed mode, sunrise and sunset are armed
 * through the Handler, with the light alarm using AlarmManager and a broadcast receiver instead,
 * and each trigger starts a shade change and re-arms itself. In continuous mode the steps run back
 * and forth; off holds the day state. onShadeChangeComplete chains the steps, draw turns elapsed
 * time into the 0 to 1 sun fraction, and release drops callbacks, alarm and receiver.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class SunUpDown2 extends ShadeChangeObject {
	
	public static final int SUNSET_TIMESET = 0;
	public static final int SUNSET_CONTINUOUS = 1;
	public static final int SUNSET_OFF = 2;

	public boolean mAlarmClockNext = false;
	
	private float mSunTime;
	
	private final int lightYellow = Color.rgb(0xff, 0xff, 0xd5);
	private final int orange = Color.rgb(0xff, 0xe3, 0xb1);
	private final int verydarkblue = Color.rgb(0x52, 0x52, 0x61);
	private final int lastred = Color.rgb(242, 158, 132);
	private final int blacklastred = Color.rgb(165, 147, 132);

	//settings
	private int mSunsetLengthMillis = -1;
	private int mSunsetType = -1;
	private int mSunriseTime = -1;
	private int mSunsetTime = -1;
	
	/**
	 * +1 steps toward night (higher indices), -1 back toward day; mStep is the colour index
	 * reached, 0 to 7.
	 */
	private int mSunDirection = 1;
	private int mStep = 0;

	static final String SUNUP_ACTION = "de.norlerix.livewallpaper.mountainsummer.full.SUNUP_ACTION";
	
	private final BroadcastReceiver doSunriseAlarm = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The light alarm fires while the scene is dark: forcing the night state points the
			// steps back toward day, then the alarm screen opens, the brightening starts and the
			// next triggers are armed.
			mAlarmRunning = true;
			setFixedSun(false);
			mNextIsSunrise = true;
			final Intent lightAlarm = new Intent(mContext, TransparentLightAlarmActivity.class);
			lightAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			mContext.startActivity(lightAlarm);
			startShadeChange();
			setFixedSunriseSunsetTriggers(mSunriseTime, mSunsetTime);
		}
	};
	
	protected static boolean mAlarmRunning = false;
	
	private final Runnable mDoSunriseSunset = new Runnable() {
		@Override
		public void run() {
			// mNextIsSunrise still names the event that was scheduled, so a sunrise runs the steps
			// toward day and a sunset toward night before the triggers are re-armed.
			if (mNextIsSunrise) {
				mSunDirection = -1;
			}
			else {
				mSunDirection = 1;
				mDisplayDefault = true;
			}
			startShadeChange();
			setFixedSunriseSunsetTriggers(mSunriseTime, mSunsetTime);
		}
	};
	
	private boolean mNextIsSunrise = true;
	private PendingIntent mPendingIntent = null;
	private boolean mSunAlarmClock = true;
	private boolean mReceiverRegistered = false;
	
	// durations of the single color steps, scaled to the configured sunset length
	private final int[] mTimeIntervals = {10000, 2500, 5000, 12500, 7500, 15000, 10000};
	/**
	 * Sum of mTimeIntervals; the sunset length divided by it scales every step, e.g. a 125000 ms
	 * sunset doubles each duration.
	 */
	private final int mTimeIntervalsSum = 62500;
	private final int[] mColors = {Color.WHITE, Color.WHITE, lightYellow, orange, lastred, blacklastred, verydarkblue, verydarkblue};
	private final int[] mAlphas = {0, 0, 47, 95, 127, 158, 189, 189};
	
	private long mSunriseSunsetStartedMillis = -1;
	private int mSunTimeStart = -1;
	
	private final Handler mHandler;
	private final AlarmManager mAlarmManager;
	private final Context mContext;

	public SunUpDown2(final GL10 gl, final Texture texture, final Handler handler, final AlarmManager alarmManager, final Context context, final boolean drawShade) {
		super(gl, texture, drawShade);
		mHandler = handler;
		mAlarmManager = alarmManager;
		mContext = context;
	}

	public void setSunParams(final int sunsetType, final int sunsetLengthMillis, final int sunriseTime, final int sunsetTime, final boolean lightAlarm) {
		mSunsetLengthMillis = sunsetLengthMillis;
		mSunriseTime = sunriseTime;
		mSunsetTime = sunsetTime;
		mSunAlarmClock = lightAlarm;
		boolean doStart = false;
		// Only a switch into continuous mode starts the cycle, so repeating the same settings does
		// not restart a running change.
		if ((sunsetType == SUNSET_CONTINUOUS) && (mSunsetType != SUNSET_CONTINUOUS)) {
			doStart = true;
		}
		if (sunsetType == SUNSET_TIMESET) {
			setFixedSunriseSunsetTriggers(sunriseTime, sunsetTime);
			// On entering timed mode the scene jumps to the current state: night when the sunrise
			// comes next, day otherwise.
			if (mSunsetType != SUNSET_TIMESET) {
				setFixedSun(! mNextIsSunrise);
			}
		}
		else {
			if (mSunsetType == SUNSET_TIMESET) {
				removeAlarms();
			}
		}
		if (sunsetType == SUNSET_OFF) {
			setFixedSun(true);
		}
		mSunsetType = sunsetType;
		if (doStart) {
			startShadeChange();
		}
	}

	private void setFixedSunriseSunsetTriggers(final int sunriseTime, final int sunsetTime) {
		removeAlarms();
		
		// Whichever event is closer decides whether the scene is now in night or day.
		final int millisTillSunrise = calcMillisTill(sunriseTime);
		final int millisTillSunset = calcMillisTill(sunsetTime);

		if (millisTillSunrise < millisTillSunset) {
			mNextIsSunrise = true;
		}
		else {
			mNextIsSunrise  =false;
		}
		
		mAlarmClockNext = false;
		if (mSunAlarmClock) {
			final IntentFilter intentFilter = new IntentFilter(SUNUP_ACTION);
			mContext.registerReceiver(doSunriseAlarm, intentFilter);
			mReceiverRegistered = true;
			
			final Intent i = new Intent(SUNUP_ACTION);
			// The same request code and intent each time let AlarmManager.set replace the earlier
			// alarm for this broadcast.
			mPendingIntent = PendingIntent.getBroadcast(mContext, 234324243, i, 0);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisTillSunrise, mPendingIntent);
			if (mNextIsSunrise) {
				mAlarmClockNext = true;
			}
		}
		else {
			mHandler.postDelayed(mDoSunriseSunset, millisTillSunrise);
		}
		
		mHandler.postDelayed(mDoSunriseSunset, millisTillSunset);
	}

	private int calcMillisTill(final int targetTime) {
		
		final Calendar alarmCal = Calendar.getInstance();
		// targetTime is milliseconds after midnight; e.g. 23400000 splits into 6 h, 30 min, 0 s, 0
		// ms.
		final int hours = targetTime / (1000 * 60 * 60);
		final int minutes = (targetTime - hours * 1000 * 60 * 60) / (1000 * 60);
		final int seconds = (targetTime - hours * 1000 * 60 * 60 - minutes * 60 * 1000) / 1000;
		final int millis = targetTime - hours * 1000 * 60 * 60 - minutes * 60 * 1000 - seconds * 1000;
		
		alarmCal.set(Calendar.HOUR_OF_DAY, hours);
		alarmCal.set(Calendar.MINUTE, minutes);
		alarmCal.set(Calendar.SECOND, seconds);
		alarmCal.set(Calendar.MILLISECOND, millis);
		
		final Calendar c = Calendar.getInstance();
		
		// move the target forward day by day until it lies in the future
		while (true) {
			final int millisToGo = (int) (alarmCal.getTimeInMillis() - c.getTimeInMillis());
			if (millisToGo >= 0) {
				return millisToGo;
			}
			// A time already passed today moves to the same time tomorrow.
			alarmCal.set(Calendar.DAY_OF_YEAR, alarmCal.get(Calendar.DAY_OF_YEAR) + 1);
		}
	}

	private void setFixedSun(final boolean sunshine) {
		// A negative mChangeStart marks that no shade change runs, which draw relies on.
		mChangeStart = -1;
		if (sunshine) {
			mLastAlpha = mAlphas[0];
			mLastCol = mColors[0];
			mDisplayDefault = false;
			mStep = 0;
			mSunDirection = 1;
		}
		else {
			mLastAlpha = mAlphas[mAlphas.length -1];
			mLastCol = mColors[mColors.length -1];
			mDisplayDefault = true;
			mStep = mColors.length -1;
			mSunDirection = -1;
		}
	}

	@Override
	public void onShadeChangeComplete() {
		
		
		if (mSunsetType == SUNSET_OFF) {
			mChangeStart = -1;
		}
		else {
			// At either end of the colour list the direction flips; only continuous mode goes on,
			// other modes stop holding the end state.
			if ((mStep + mSunDirection >= mColors.length) || (mStep + mSunDirection < 0)) {
				mSunDirection *= -1;
				
				if (mSunsetType != SUNSET_CONTINUOUS) {
					mChangeStart = -1;
					return;
				}
			}
			
			final int colorFrom = mColors[mStep];
			final int colorTo = mColors[mStep + mSunDirection];

			final int alphaFrom = mAlphas[mStep];
			final int alphaTo = mAlphas[mStep + mSunDirection];

			// Interval i lies between colours i and i+1, so stepping down from s uses interval
			// s-1. E.g. stepping up from 3 with a 125000 ms sunset lasts 12500 * 2 = 25000 ms.
			final int timeInterval = (int) (mTimeIntervals[mStep - ( mSunDirection > 0 ? 0 : 1 )] * (mSunsetLengthMillis / (float) mTimeIntervalsSum));
			
			startShadeChange(timeInterval, colorFrom, colorTo, alphaFrom, alphaTo);
			mStep += mSunDirection;
		}
	}

	public void updateSun() {
		if (mSunsetType == SUNSET_TIMESET) {
			setFixedSunriseSunsetTriggers(mSunriseTime, mSunsetTime);

			if (mSunAlarmClock) {
				// Right after the re-arm this reduces to no light alarm running, so an
				// alarm-driven sunrise is not reset to a fixed state.
				if (((! mAlarmClockNext) || mNextIsSunrise) && !mAlarmRunning) {
					setFixedSun(!mNextIsSunrise);
				}
			}
			else {
				setFixedSun(!mNextIsSunrise);
			}
		}
	}
	
	public void release() {
		removeAlarms();
	}

	private void removeAlarms() {
		// removeCallbacks drops every posted copy of the Runnable, sunrise and sunset alike.
		mHandler.removeCallbacks(mDoSunriseSunset);
		
		if (mPendingIntent != null) {
			mAlarmManager.cancel(mPendingIntent);
		}
		// The flag keeps the receiver from being unregistered twice, which Android rejects with an
		// exception.
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(doSunriseAlarm);
			mReceiverRegistered = false;
		}
		
		mAlarmClockNext = false;
	}

	/**
	 * Unlike removeAlarms, this leaves the AlarmManager alarm and its receiver armed.
	 */
	public void removeNonAlarmUpdateSun() {
		mHandler.removeCallbacks(mDoSunriseSunset);
	}
	
	@Override
	public void draw(final int width, final int height, final int translate, final int backSize) {
		super.draw(width, height, translate, backSize);

		// 0 while stepping toward night, 1 toward day; a change of direction restarts the
		// elapsed-time clock.
		final int actSunTimeStart =  mSunDirection > 0 ? 0 : 1;
		if (mSunTimeStart != actSunTimeStart) {
			mSunriseSunsetStartedMillis = System.currentTimeMillis();
			mSunTimeStart = actSunTimeStart;
		}
		
		if (mChangeStart >= 0) {
			// The progress is measured against the sunset length. For example, 90000 ms after the
			// start of a 180000 ms sunset gives f = 0.5.
			final float f = ((System.currentTimeMillis() - mSunriseSunsetStartedMillis) / (float) mSunsetLengthMillis);
			// Toward day the fraction is inverted, so 1 still means night.
			mSunTime = (mSunTimeStart == 0) ? f : (1f - f);
		}
		else {
			// Idle state: 1 means dark (the next change heads back to day) and 0 means day.
			mSunTime = (mSunDirection < 0) ? 1 : 0;
		}
		
		System.err.println(mSunTime);
	}
	
	/**
	 * Advances the shade change and returns the sun's colour; the renderer calls it each frame.
	 */
	public int getActSunColor() {
		draw(0, 0, 0, 0);
		return mLastCol;
	}

	/**
	 * 0 is day, 1 is night.
	 */
	public float getActSundownFraction() {
		return mSunTime;
	}

	@Override
	public void startShadeChange() {
		super.startShadeChange();
		
		mSunriseSunsetStartedMillis = System.currentTimeMillis();
		// Restarts the clock draw measures from, so the sun fraction begins at 0 toward night or 1
		// toward day.
		mSunTimeStart = mSunDirection > 0 ? 0 : 1;
		
	}    
}
