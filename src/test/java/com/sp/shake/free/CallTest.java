package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private static void assertHeadsetHookPressed() {
		List<Intent> keys = broadcasts(Intent.ACTION_MEDIA_BUTTON);
		assertEquals(2, keys.size());
		KeyEvent down = keys.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		KeyEvent up = keys.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, down.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, down.getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, up.getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());
	}

	@Test
	public void shakeWhileRingingAnswersThroughTheHeadsetHook() {
		set(R.string.pref_key_call_receive_enable, true);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Robolectric.buildService(CallProcessingService.class).create();
		shake(acc);
		assertHeadsetHookPressed();
	}

	@Test
	public void shakeOffHookEndsThroughTheHeadsetHook() {
		set(R.string.pref_key_call_end_enable, true);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		Robolectric.buildService(CallProcessingService.class).create();
		shake(acc);
		assertHeadsetHookPressed();
	}

	@Test
	public void shakeInAPocketDoesNothing() {
		set(R.string.pref_key_call_receive_enable, true);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor prox = addSensor(Sensor.TYPE_PROXIMITY);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Robolectric.buildService(CallProcessingService.class).create();
		sense(prox, 0);
		shake(acc);
		assertTrue(broadcasts(Intent.ACTION_MEDIA_BUTTON).isEmpty());
	}

	private static void phoneState(String state) {
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
	}

	private static String startedService() {
		Intent started = nextService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void phoneStateStartsCallServicesOnRingingOutgoingAndLockedCalls() {
		ShakeCallStateReceiver.BEFORE_STATE = TelephonyManager.EXTRA_STATE_IDLE;
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(CallProcessingService.class.getName(), startedService());
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(startedService());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		set(R.string.pref_key_call_screen_lock, true);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(CallProcessingService.class.getName(), startedService());
		assertEquals(CallScreenLockService.class.getName(), startedService());
	}

	@Test
	public void shakeEndsNoCallWithinFourSecondsOfAShakeAnswer() throws Exception {
		set(R.string.pref_key_call_receive_enable, true);
		set(R.string.pref_key_call_end_enable, true);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Robolectric.buildService(CallProcessingService.class).create();
		shake(acc);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		Thread.sleep(1100);
		shake(acc);
		assertEquals(2, broadcasts(Intent.ACTION_MEDIA_BUTTON).size());
	}

	@Test
	public void ringingPhoneTurnedFaceDownAfterFaceUpIsSilenced() {
		set(R.string.pref_key_silent_mode_enable, true);
		audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Robolectric.buildService(CallProcessingService.class).create();
		sense(orientation, 0, -170, 0);
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
		sense(orientation, 0, 0, 0);
		sense(orientation, 0, -170, 0);
		assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void ringGoesDownOnlyWhenMovedAfterLyingStillAndComesBackOnAnswer() {
		set(R.string.pref_key_ring_volume_down_enable, true);
		set(R.string.pref_key_ring_volume_down_change_volume, 2);
		audio().setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		callState(TelephonyManager.CALL_STATE_RINGING);
		Robolectric.buildService(CallProcessingService.class).create();
		sense(acc, 0, 0, 9.8f);
		sense(acc, 5, 5, 9.8f);
		assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_RING));
		for (int i = 0; i < 3; i++) {
			sense(acc, 0, 0, 9.8f);
		}
		sense(acc, 5, 5, 9.8f);
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_RING));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void callEndVibratesAndStopsTheService() {
		set(R.string.pref_key_call_end_alarm, true);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		ServiceController<CallProcessingService> service = Robolectric.buildService(CallProcessingService.class).create();
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(200, vibrated());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	private static CallScreenLockActivity lockScreen(boolean preview) {
		Intent intent = new Intent(app(), CallScreenLockActivity.class).putExtra(CallScreenLockActivity.EXTRA_TEST_MODE, preview);
		return Robolectric.buildActivity(CallScreenLockActivity.class, intent).setup().get();
	}

	/** Presses a tab at its side of the bar and drags it to x. */
	private static void slide(CallScreenLockActivity activity, boolean left, int toX) {
		View tab = activity.findViewById(R.id.call_screen_lock_sliding);
		int y = tab.getHeight() / 2;
		int fromX = left ? 5 : tab.getWidth() - 5;
		long now = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		int[] xs = {fromX, toX, toX};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], y, 0);
			tab.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	@Test
	public void lockScreenPreviewUnlocksOrClosesBySlideAndAShortSlideChangesNothing() {
		CallScreenLockActivity lock = lockScreen(true);
		int width = lock.findViewById(R.id.call_screen_lock_sliding).getWidth();
		slide(lock, true, width / 3);
		assertFalse(lock.isFinishing());
		slide(lock, true, width - 5);
		assertTrue(lock.isFinishing());

		lock = lockScreen(true);
		slide(lock, false, 5);
		assertTrue(lock.isFinishing());
		assertTrue(broadcasts(Intent.ACTION_MEDIA_BUTTON).isEmpty());
	}

	@Test
	public void lockScreenDuringACallEndsItBySlideHoldsBackAndClosesOnIdle() {
		set(R.string.pref_key_call_screen_lock_enable_back, false);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		CallScreenLockActivity lock = lockScreen(false);
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		slide(lock, false, 5);
		assertHeadsetHookPressed();
		lock = lockScreen(false);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void lockServiceShowsTheLockWithANotificationUntilIdle() {
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		ServiceController<CallScreenLockService> service = Robolectric.buildService(CallScreenLockService.class).create();
		assertEquals(CallScreenLockActivity.class.getName(), nextActivity().getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
