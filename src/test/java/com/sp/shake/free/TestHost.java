package com.sp.shake.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * What a run feeds the host and reads back from it.
 */
class TestHost {
	/** The broadcast that drives the stock music player. */
	static final String MUSIC_COMMAND = "com.android.music.musicservicecommand";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static String key(int keyId) {
		return app().getString(keyId);
	}

	static void set(int keyId, Object value) {
		SharedPreferences.Editor edit = prefs().edit();
		if (value instanceof Boolean) {
			edit.putBoolean(key(keyId), (Boolean) value);
		} else if (value instanceof Integer) {
			edit.putInt(key(keyId), (Integer) value);
		} else {
			edit.putString(key(keyId), (String) value);
		}
		edit.commit();
	}

	static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	/** The length of the last one-shot vibration. */
	static long vibrated() {
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Adds a sensor to the device; it must come before the service that looks for it. */
	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	static void sense(Sensor sensor, float... values) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
		idle();
	}

	/** A quick swing of the phone: x at rest, then four swings of 20 m/s² either way. */
	static void shake(Sensor accelerometer) {
		float[] swings = {0, 20, -20, 20, -20};
		for (float x : swings) {
			sense(accelerometer, x, 0, 9.8f);
		}
	}

	static void callState(int state) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5551234");
		idle();
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	static Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** A tap on a settings entry, as the list hands it to the screen. */
	static void click(PreferenceActivity activity, int keyId) {
		activity.findPreference(key(keyId)).performClick(activity.getPreferenceScreen());
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Installs an app with a launcher activity. */
	static void launcherApp(String packageName, String className) {
		ComponentName component = new ComponentName(packageName, className);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
	}
}
