/*
 * Starts the shake service through ShakeMannerSensorManager on any broadcast it receives; the
 * action is not checked.
 */
package com.sp.shake.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShakeBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 부팅후 Service 시작
		ShakeMannerSensorManager.startShakeService(context);
	}

}
