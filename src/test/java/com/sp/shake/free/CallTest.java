package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.hardware.Sensor;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
