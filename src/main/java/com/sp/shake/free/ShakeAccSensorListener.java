/*
 * Detects shakes on the accelerometer X axis and sends HANDLER_MSG_SHAKE_TRIGGER to the host
 * handler. A scaled reading beyond plus or minus 4 opens a checking window. During the window,
 * scaled X samples pile up, and the sum of the absolute differences between neighbouring samples
 * is compared with ShakeThreshold. The window ends on a trigger or after 700 ms, and a trigger
 * also needs more than 1000 ms since the last one.
 */
package com.sp.shake.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ShakeAccSensorListener implements SensorEventListener {

	public static final String PREF_KEY_MODE_CHANGE_TOTAL_SPEED = "PREF_KEY_MODE_CHANGE_TOTAL_SPEED";
	public static final String PREF_KEY_SHAKE_THRESHOLD = "PREF_KEY_SHAKE_THRESHOLD";

	public static final int DEFAULT_SHAKE_THRESHOLD = 50;
	public static final int DEFAULT_SHAKE_VALUE_PERCENTAGE = 50;

	public static final int HANDLER_MSG_SHAKE_TRIGGER = 1;

	// SHAKE Sensor Rate
	public static final int SHAKE_SENSOR_RATE = 2;
	private static final float SCALE = 0.5f;

	private static final int SHAKE_START_THRESHOLD = 4;
	private static final int TOTAL_SHAKE_TIME = 700;

	private static final int SHAKE_DETECT_DELAY = 1000;

	/**
	 * Static, so the value read by the most recently constructed listener applies to every
	 * instance.
	 */
	public static int ShakeThreshold;

	private List<Float> mXList = new ArrayList<Float>();

	/**
	 * Milliseconds since the last trigger; a new trigger must wait until this exceeds
	 * SHAKE_DETECT_DELAY.
	 */
	private long mTimeAfterModeChange;
	private long mLastTime;
	private long mShakeTime;

	private boolean mChecking;

	private Handler mHostHandler;

	public ShakeAccSensorListener(Handler hostHandler, Context context) {
		mHostHandler = hostHandler;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		ShakeThreshold = pref.getInt(PREF_KEY_SHAKE_THRESHOLD, DEFAULT_SHAKE_THRESHOLD);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) { return; }

		long currentTime = System.currentTimeMillis();
		// mLastTime starts at 0, so the first event's gap is the whole clock value, and
		// mTimeAfterModeChange passes the delay at once.
		long gabOfTime = currentTime - mLastTime;
		mLastTime = currentTime;
		mTimeAfterModeChange += gabOfTime;

        // For example, a raw reading of 10 scales to 5, which exceeds 4 and opens a window.
        float x = event.values[0] * SCALE;

		if(x > SHAKE_START_THRESHOLD || x < -SHAKE_START_THRESHOLD) {
			if(!mChecking) {
				mChecking = true;
				mShakeTime = 0;
			}
		}

		if(mChecking) {
			mShakeTime += gabOfTime;
			mXList.add(x);

			int totalChangeValue = 0;
			for(int i=0; i<mXList.size() - 1; i++) {
				// Each difference is truncated to int before abs, so 5.0 then -4.5 adds 9, and a
				// change smaller than 1 adds 0.
				totalChangeValue += Math.abs( (int)(mXList.get(i) - mXList.get(i+1)) );
			}

			if(totalChangeValue > ShakeThreshold
					&& mTimeAfterModeChange > SHAKE_DETECT_DELAY) {
				mHostHandler.sendEmptyMessage(HANDLER_MSG_SHAKE_TRIGGER);
				mTimeAfterModeChange = 0;

				mChecking = false;
				mXList.clear();
			}

			// 700ms 동안 샤킹 체크
			if(mShakeTime > TOTAL_SHAKE_TIME) {
				mChecking = false;
				mXList.clear();
			}
		}
	}
}
