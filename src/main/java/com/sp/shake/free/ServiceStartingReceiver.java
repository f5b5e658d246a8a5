/*
 * Starts the shake service through ShakeMannerSensorManager on any broadcast it receives, without
 * checking the action.
 */
package com.sp.shake.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStartingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Service 시작
		ShakeMannerSensorManager.startShakeService(context);
	}
}
