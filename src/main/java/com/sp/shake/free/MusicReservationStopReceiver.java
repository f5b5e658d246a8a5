package com.sp.shake.free;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sleep timer: the alarm set in the settings ends here. It stops the music and clears the
 * timer's notification.
 */
public class MusicReservationStopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 예약 시간이 되면 음악 정지
		ShakeManager.stopMusic(context);

		NotificationManager notificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID);
	}
}
