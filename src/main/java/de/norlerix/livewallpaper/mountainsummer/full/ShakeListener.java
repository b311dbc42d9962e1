/*
 * Detects shakes from accelerometer readings and reports them through the empty onShake hook,
 * which a subclass overrides. The constructor registers the sensor listener at once. onStop
 * unregisters it and onResume registers it again. Each reading becomes a total acceleration
 * magnitude, and the change from the previous reading feeds a decaying sum that is compared with
 * the threshold.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener {

	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	// Threshold value the shake physics have to hit to count as a shake
	protected static final float ACCEL_THRESHOLD = 3.8f;
	private float mAccelThreshold = ACCEL_THRESHOLD;

	public ShakeListener(SensorManager sensorManager) {

		// Register listener
		mSensorManager = sensorManager;
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// Init acceleration values
		mAccel = 0.00f;
		// Starting both readings at Earth gravity keeps the first event from showing a jump of
		// about 9.8 from zero, which would read as a shake.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	public void onResume() {
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onShake() {

	}

	public void onStop() {
		mSensorManager.unregisterListener(mSensorListener);
	}
	
	public void setThreshold(float threshold) {
		mAccelThreshold = threshold;
	}
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each reading keeps 90% of the previous sum and adds the new change, so a steady
			// device decays toward 0. A jump from 9.81 to 14 adds about 4.19, which passes the
			// default 3.8.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			// onShake runs on every reading while the sum stays above the threshold, so one shake
			// can trigger it more than once.
			if (mAccel > mAccelThreshold) {
				onShake();
			}
		}

	};
};
