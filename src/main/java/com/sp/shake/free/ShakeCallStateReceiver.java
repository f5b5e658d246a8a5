/*
 * Reacts to phone state broadcasts. It starts CallProcessingService when a call rings, or when the
 * phone goes off hook straight from idle. While off hook, it also starts CallScreenLockService if
 * the lock preference is on. The static BEFORE_STATE keeps the previous state, which lets it tell
 * a new outgoing call from answering a ringing one.
 */
package com.sp.shake.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class ShakeCallStateReceiver extends BroadcastReceiver {

    /**
     * Static and starting at idle, so it carries state between broadcasts only while the process
     * lives.
     */
    public static String BEFORE_STATE = TelephonyManager.EXTRA_STATE_IDLE;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
		    String phoeState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            boolean callStart = false;
            // For example, IDLE then OFFHOOK starts the service, while RINGING then OFFHOOK does
            // not, because ringing already started it.
            if(phoeState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callStart = true;
            }
            else if(phoeState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
            			&& BEFORE_STATE.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            	//IDLE 에서 OFFHOOK 이면 전화 걸기
                callStart = true;
            }

			if(callStart) {
                Intent serviceIntent = new Intent(context, CallProcessingService.class);
				context.startService(serviceIntent);
            }

            if(phoeState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            	//전화중이면..
        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            	boolean lockEnable = pref.getBoolean(context.getString(R.string.pref_key_call_screen_lock), false);
            	if(lockEnable) {
            		Intent lockScreenIntent = new Intent(context, CallScreenLockService.class);
            		context.startService(lockScreenIntent);
            	}
            }
            // Updated only after both checks, so they compare against the previous state rather
            // than the current one.
            BEFORE_STATE = phoeState;
		}
	}
}
