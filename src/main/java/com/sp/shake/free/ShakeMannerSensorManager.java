/*
 * Gives static entry points that start, stop and restart ShakeService, read whether the shake
 * feature is enabled in preferences, and show or remove an ongoing status-bar notification. The
 * notification methods share NOTIFICATION_ID, so a cancel removes the icon that register posted.
 */
package com.sp.shake.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *ShakeMannerSensorManager概要クラスの説明です<br/>
 * ShakeServiceを起動・停止するためのメソッドを提供しています<br/>
 * メインとなる機能を外部から呼び出すためのクラスです<br/>
 * 
 */
public class ShakeMannerSensorManager {

	/**
	 *getShakeMannerSensorActiveStateメソッドの説明です<br/>
	 * シェイクセンサーをこのアプリが起動しているかどうか判断するときに使用します<br/>
	 * 
	 * @param context applicationContext等のContextクラスのインスタンス
	 * @return サービスが有効に設定されているかを示すboolean値
	 */
	public static boolean getShakeMannerSensorActiveState(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	// Defaults to false, so the feature counts as disabled until the preference is stored.
    	return pref.getBoolean(context.getResources().getString(R.string.pref_key_manner_enable), false);
	}
	
	/**
	 *startShakeServiceメソッドの説明です<br/>
	 * バックグラウンドのサービスを実行させます<br/>
	 * 
	 * @param context applicationContext等のContextクラスのインスタンス
	 */
	public static void startShakeService(Context context) {
        context.startService(new Intent(context, ShakeService.class));
	}
	
	/**
	 *stopShakeServiceメソッドの説明です<br/>
	 * バックグラウンドのサービスを停止させます<br/>
	 * 
	 * @param context applicationContext等のContextクラスのインスタンス
	 */
	public static void stopShakeService(Context context) {
        context.stopService(new Intent(context, ShakeService.class));
	}
	
	/**
	 * Posts a notification that opens ShakeConfigureActivity when tapped; posting again under the
	 * same ID replaces it rather than adding a second icon.
	 */
	public static void registerNotificationBarIcon(Context context) {
      String ns = Context.NOTIFICATION_SERVICE;
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
      Notification note = new Notification(R.drawable.icon  , context.getString(R.string.app_name) , System.currentTimeMillis());
      note.when = System.currentTimeMillis();
      Intent intent = new Intent(context, ShakeConfigureActivity.class);
      PendingIntent mainIntent = PendingIntent.getActivity(context, 0, intent, 0);

      // The ongoing flag keeps the notification from being cleared by the user, so
      // unregisterNotificationBarIcon is the way to remove it.
      note.flags |= Notification.FLAG_ONGOING_EVENT;
      String title = context.getString(R.string.app_name);
      String subText = context.getString(R.string.notification_content_text);
      note.setLatestEventInfo(context, title, subText, mainIntent);
      notificationManager.notify(NOTIFICATION_ID, note);
	}
	
	public static void unregisterNotificationBarIcon(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Stops and restarts the service, pausing 500 ms in between; the pause blocks the calling
	 * thread.
	 */
	public static void restartShakeService(Context context) {
		context.stopService(new Intent(context, ShakeService.class));
        try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        context.startService(new Intent(context, ShakeService.class));
	}
	
	/**
	 * Must stay the same for register and unregister, since cancel finds the notification by this
	 * ID.
	 */
	public static final int NOTIFICATION_ID = 5583;
}
