/*
 * Robolectric tests of what a shake does. Shakes come three ways: through a ShakeService built
 * with an accelerometer and shaken by the TestHost helper, through ShakeManager.launch and
 * launchWithWorkType called directly, and through a ShakeAccSensorListener fed made-up sensor
 * events. Results are read from the newest music-command broadcast, the ringer mode, the last
 * vibration length, the next started activity and the Wi-Fi state. ShakeService.mShakeTestMode is
 * static and reset before a service is built.
 */
package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private static String lastCommand() {
		List<Intent> commands = broadcasts(MUSIC_COMMAND);
		// Returns the "command" extra of the newest music-command broadcast, or null when none was
		// sent, which the volume test expects after one step.
		return commands.isEmpty() ? null : commands.get(commands.size() - 1).getStringExtra("command");
	}

	/** The shake service running with shake on, and the accelerometer it listens to. */
	private static Sensor shakeService() {
		// The sensitivity dialog in SettingsTest turns test mode on, and in test mode a shake only
		// vibrates, so it is cleared first.
		ShakeService.mShakeTestMode = false;
		set(R.string.pref_key_manner_enable, true);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Robolectric.buildService(ShakeService.class).create();
		return acc;
	}

	@Test
	public void shakeIsActedOnOnlyWithNoCall() throws Exception {
		set(R.string.pref_key_job_not_play, app().getString(R.string.array_item_work_list_not_vibration_mode));
		Sensor acc = shakeService();
		// While the phone rings a shake must change nothing, so the ringer stays normal.
		callState(TelephonyManager.CALL_STATE_RINGING);
		shake(acc);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		callState(TelephonyManager.CALL_STATE_IDLE);
		// Waits past the one-second pause after a trigger, shown in the listener test, in case the
		// first shake counted as one.
		Thread.sleep(1100);
		shake(acc);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
	}

	@Test
	public void autoModeShakeSkipsToTheNextSongWhileMusicPlays() {
		set(R.string.pref_key_music_player, "com.android.music");
		shadowOf(audio()).setIsMusicActive(true);
		shake(shakeService());
		// In auto mode with music playing the shake sends "next" and vibrates for 100 ms.
		assertEquals("next", lastCommand());
		assertEquals(100, vibrated());
	}

	@Test
	public void musicOnWorkPicksTheCommandAndNoneFallsToTheNotPlayingWork() {
		set(R.string.pref_key_music_player, "com.android.music");
		shadowOf(audio()).setIsMusicActive(true);
		set(R.string.pref_key_shake_work_when_music_on, app().getString(R.string.array_item_shake_work_music_on_pre_music));
		// The music-on setting picks the command: "pre music" gives previous and "stop music"
		// gives togglepause.
		ShakeManager.launch(app());
		assertEquals("previous", lastCommand());
		set(R.string.pref_key_shake_work_when_music_on, app().getString(R.string.array_item_shake_work_music_on_stop_music));
		ShakeManager.launch(app());
		assertEquals("togglepause", lastCommand());
		set(R.string.pref_key_shake_work_when_music_on, app().getString(R.string.array_item_shake_work_music_on_none));
		set(R.string.pref_key_job_not_play, app().getString(R.string.array_item_work_list_not_vibration_mode));
		// With "none" the music-on work is skipped and the not-playing work runs, here vibrate
		// mode.
		ShakeManager.launch(app());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
	}

	@Test
	public void notPlayingWorkRunsOnlyWithTheScreenOn() {
		launcherApp("com.android.music", "com.android.music.MusicBrowserActivity");
		set(R.string.pref_key_music_player, "com.android.music");
		set(R.string.pref_key_job_not_play, app().getString(R.string.array_item_work_list_not_running_player));
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		// With the screen off the work neither launches the player nor vibrates.
		ShakeManager.launch(app());
		assertNull(nextActivity());
		assertEquals(0, vibrated());
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
		ShakeManager.launch(app());
		assertEquals("com.android.music.MusicBrowserActivity", nextActivity().getComponent().getClassName());
	}

	private static String switchFrom(String packageName) {
		// A fake running task whose top activity belongs to the given package, so launch sees that
		// app in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ShakeManager.launch(app());
		return nextActivity().getComponent().getPackageName();
	}

	@Test
	public void appSwitchingOpensTheNextListedAppAndReturnsHomeAfterTheLast() {
		set(R.string.pref_key_job_not_play, app().getString(R.string.array_item_work_list_not_play_app_running));
		set(R.string.pref_key_running_app_package_name, "a.one b.two c.three ");
		set(R.string.pref_key_running_app_class_name, "a.one.Main b.two.Main c.three.Main ");
		// x.home is not in the list, so the first listed app opens; from a.one the next one does.
		assertEquals("a.one", switchFrom("x.home"));
		assertEquals("b.two", switchFrom("a.one"));
		// From the last app the switch goes back to x.home, the package the first switch left.
		assertEquals("x.home", switchFrom("c.three"));
	}

	@Test
	public void manualModeRunsTheStoredWorkWithFeedbackBySetting() {
		set(R.string.pref_key_music_player, "com.android.music");
		set(R.string.pref_key_manual_mode_enable, true);
		set(R.string.pref_key_shake_work, 3);
		ShakeManager.launch(app());
		assertEquals("next", lastCommand());
		assertEquals(100, vibrated());
		set(R.string.pref_key_shake_work, 1);
		ShakeManager.launch(app());
		// Work 1 gives a 1000 ms vibration.
		assertEquals(1000, vibrated());
		set(R.string.pref_key_vib_feedback, false);
		set(R.string.pref_key_shake_work, 4);
		ShakeManager.launch(app());
		assertEquals("previous", lastCommand());
		// With feedback off no new vibration follows the command, so the last length read is still
		// 1000.
		assertEquals(1000, vibrated());
	}

	@Test
	public void launchWithWorkTypeRunsEachOfTheSevenWorks() {
		set(R.string.pref_key_music_player, "com.android.music");
		shadowOf(audio()).setIsMusicActive(true);
		ShakeManager.launchWithWorkType(app(), 0);
		assertEquals(ShakeWorkSelectionActivity.class.getName(), nextActivity().getComponent().getClassName());
		ShakeManager.launchWithWorkType(app(), 1);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		// Work 1 toggles the ringer, so a second call takes vibrate back to normal.
		ShakeManager.launchWithWorkType(app(), 1);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
		ShakeManager.launchWithWorkType(app(), 2);
		assertEquals("togglepause", lastCommand());
		ShakeManager.launchWithWorkType(app(), 3);
		assertEquals("next", lastCommand());
		ShakeManager.launchWithWorkType(app(), 4);
		assertEquals("previous", lastCommand());
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		boolean wifiOn = wifi.isWifiEnabled();
		ShakeManager.launchWithWorkType(app(), 5);
		// Work 5 flips Wi-Fi from whatever state it had.
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		set(R.string.pref_key_manual_mode_enable, true);
		ShakeManager.launchWithWorkType(app(), 6);
		// Work 6 turns manual mode off.
		assertFalse(prefs().getBoolean(key(R.string.pref_key_manual_mode_enable), true));
	}

	private static boolean triggered(Handler handler) {
		// Clears the message after reading, so each check sees only triggers since the one before.
		boolean triggered = handler.hasMessages(ShakeAccSensorListener.HANDLER_MSG_SHAKE_TRIGGER);
		handler.removeMessages(ShakeAccSensorListener.HANDLER_MSG_SHAKE_TRIGGER);
		return triggered;
	}

	private static void swing(ShakeAccSensorListener listener, float... xs) {
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (float x : xs) {
			// X swings by the given amount; y stays 0 and z holds 9.8 for gravity.
			listener.onSensorChanged(SensorEventBuilder.newBuilder(acc, new float[] {x, 0, 9.8f}).build());
		}
	}

	@Test
	public void listenerNeedsTheThresholdWithin700msAndWaitsASecondAfterATrigger() throws Exception {
		// The threshold is saved before the listener is built.
		prefs().edit().putInt(ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, 70).commit();
		Handler handler = new Handler(Looper.getMainLooper());
		ShakeAccSensorListener listener = new ShakeAccSensorListener(handler, app());
		// Five readings, 0 then four swings of 20 either way, do not reach the threshold; one more
		// 20 does.
		swing(listener, 0, 20, -20, 20, -20);
		assertFalse(triggered(handler));
		swing(listener, 20);
		assertTrue(triggered(handler));

		// Right after a trigger, five more swings set nothing off.
		swing(listener, 20, -20, 20, -20, 20);
		assertFalse(triggered(handler));
		Thread.sleep(1100);
		// Once more than a second has passed since the trigger, a single swing triggers.
		swing(listener, -20);
		assertTrue(triggered(handler));

		Thread.sleep(1100);
		swing(listener, 0, 20, -20, 20);
		Thread.sleep(750);
		// Four readings, then a 750 ms gap, then two more: split across more than 700 ms they
		// never trigger.
		swing(listener, -20, 20);
		assertFalse(triggered(handler));
	}

	@Test
	public void volumeKeysOneStepDoesNothingUpDownTogglesTwoDownGoesBack() {
		set(R.string.pref_key_music_player, "com.android.music");
		set(R.string.pref_key_volume_music_control, true);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		shadowOf(audio()).setIsMusicActive(true);
		Robolectric.buildService(ShakeService.class).create();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Each pair is two volume steps from the level before: up then stay, up then down, down
		// twice.
		int[][] steps = {{8, 8}, {9, 8}, {7, 6}};
		// Trace from 7: 8, 8 sends nothing; 9, 8 sends togglepause; 7, 6 sends previous.
		String[] commands = {null, "togglepause", "previous"};
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		for (int i = 0; i < steps.length; i++) {
			audio().setStreamVolume(AudioManager.STREAM_MUSIC, steps[i][0], 0);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			audio().setStreamVolume(AudioManager.STREAM_MUSIC, steps[i][1], 0);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			assertEquals(commands[i], lastCommand());
		}
		// The two steps down are undone back to 8, the level before that gesture.
		assertEquals(8, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
