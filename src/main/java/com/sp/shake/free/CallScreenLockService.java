/*
 * Runs while a call is active, keeping CallScreenLockActivity in front. onCreate starts the
 * activity in a new task and schedules a handler check that relaunches it whenever another
 * activity is on top. It then posts an ongoing notification that reopens the activity and
 * registers a call-state listener. When the state becomes idle, the listener clears pending
 * checks, cancels the notification, stops the service and unregisters itself.
 */
package com.sp.shake.free;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

public class CallScreenLockService extends Service {
	/**
	 * Starts at 0 and is never reset, so one service instance checks three times: cnt 0 reposts
	 * and becomes 1, 1 reposts and becomes 2, and 2 stops, giving checks at about 1, 2 and 3
	 * seconds.
	 */
	private int mActivityCheckCnt;
	private static final int NOTIFICATION_ID_CALL_SCREEN_LOCK = 100;
	/**
	 * Created with the service, so checks run on that thread's looper.
	 * removeCallbacksAndMessages(null) on this handler drops any check still queued.
	 */
	private Handler mHandler = new Handler();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 전체 액티비티 실행
		Intent lockScreenIntent = new Intent(this, CallScreenLockActivity.class);
		// A Service context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(lockScreenIntent);

		// 전체 액티비티를 최상단에 위치 시키기 위해 주기적으로 최상단 액티비티를 체크
		// 만일 전체 액티비티가 아니면 전체 액티비티 위치에 최상단 위치시킨다.
		checkCallScreenActivityTop();
		
		// 노티피케이션 설정
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Reuses the same intent, so tapping the notification brings the lock activity back.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, lockScreenIntent, 0);
		Notification n = new Notification(R.drawable.call_screen_lock_noti_icon, 
				getString(R.string.noti_title_call_screen_lock), System.currentTimeMillis());
		n.when = System.currentTimeMillis();
		// Ongoing notifications can't be swiped away; this one is removed only by the idle branch
		// below.
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.setLatestEventInfo(this, getString(R.string.noti_title_call_screen_lock), 
				getString(R.string.noti_text_call_screen_lock), contentIntent);
		
		nm.notify(NOTIFICATION_ID_CALL_SCREEN_LOCK, n);
		
		// 통화 상태 감지
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Idle means no call, so this drops the pending top checks, removes the
				// notification, stops the service and unregisters this listener.
				if(state == TelephonyManager.CALL_STATE_IDLE) {
					// 통화중이 아니면
					mHandler.removeCallbacksAndMessages(null);
					// 노티피케이션 취소 
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(NOTIFICATION_ID_CALL_SCREEN_LOCK);
					// 서비스 종료
					stopSelf();
					// 리스너 제거
					telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void checkCallScreenActivityTop() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				// Asks for at most one task, the foreground one; get(0) assumes the list is not
				// empty.
				List<RunningTaskInfo> rt = am.getRunningTasks(1);
				String topActivity = rt.get(0).topActivity.getClassName();
				if(!topActivity.equals(CallScreenLockActivity.class.getName())) {
					Intent lockScreenIntent = new Intent(CallScreenLockService.this, CallScreenLockActivity.class);
					lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(lockScreenIntent);
				}
				if(mActivityCheckCnt<2){
					mHandler.postDelayed(this, 1000);
					mActivityCheckCnt ++;
				}
			}
		}, 1000);
	}
}
