/*
 * Handles the cancel broadcast for a scheduled music stop by clearing its notification, cancelling
 * the stop alarm, then showing a toast.
 */
package com.sp.shake.free;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ReservationCancelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//취소 버튼을 눌렀을 때 호출 된다. Noti 지우고 AlarmManager 지운다.
		NotificationManager notiManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling only removes a notification posted with this same ID.
		notiManager.cancel(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID);
		
		Intent music_reservation_cancel_intent=new Intent(context, MusicReservationStopReceiver.class);
		// AlarmManager.cancel matches alarms whose PendingIntent targets the same receiver with
		// request code 0, so these values must match those used when the alarm was scheduled.
		PendingIntent retainedIntent=PendingIntent.getBroadcast(
				context, 0, music_reservation_cancel_intent, 0);
		
		AlarmManager alarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(retainedIntent);
		
		Toast.makeText(context, R.string.toast_msg_music_reservation_stop_cancel, Toast.LENGTH_LONG).show();
		
	}

}
