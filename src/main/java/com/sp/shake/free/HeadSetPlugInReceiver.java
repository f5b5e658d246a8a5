/*
 * Broadcast receiver that only logs an info line tagged "test" for each intent it receives.
 */
package com.sp.shake.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HeadSetPlugInReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("test", "HeadSetPlugInReceiver");
	}
}
