/*
 * Turns the screen on and lifts the keyguard for a moment, then finishes and broadcasts
 * com.sp.intent.action.WAKE. It ends at whichever comes first: a 2 s timer, a tap anywhere, or the
 * user unlocking, which also sends the task to the back. The screen wake lock is released in
 * onDestroy.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WakeupActivity extends Activity {

	private Handler mHandler;
	private WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen lit for a short while after the lock is released,
		// instead of going dark at once.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "acquire");
		// Not reference-counted, so the single release in onDestroy frees the lock.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		IntentFilter userunlock = new IntentFilter(Intent.ACTION_USER_PRESENT);
		registerReceiver(mLockGoneReceiver, userunlock);

		mHandler = new Handler();
		mHandler.postDelayed(mEndRunnable, 2000);

		FrameLayout backFrameLayout = new FrameLayout(this);
		backFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		// The focusable full-screen frame makes a tap anywhere reach the click listener.
		backFrameLayout.setFocusable(true);
		backFrameLayout.setFocusableInTouchMode(true);
		backFrameLayout.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				mHandler.post(mEndRunnable);
			}
		});
		setContentView(backFrameLayout);
	}

	private Runnable mEndRunnable = new Runnable() {
		@Override
		public void run() {
			// A tap near the 2 s mark, or a second tap, must not end the activity twice.
			if (isFinishing()) {
				return;
			}
			finish();
			overridePendingTransition(R.anim.hold, R.anim.hold);
			sendBroadcast(new Intent("com.sp.intent.action.WAKE"));
		}
	};

	private BroadcastReceiver mLockGoneReceiver = new BroadcastReceiver() {
		// Guards against repeated USER_PRESENT deliveries arriving before onDestroy unregisters
		// the receiver.
		private boolean mDone;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mDone) {
				mDone = true;
				
				moveTaskToBack(true);
				finish();
				overridePendingTransition(R.anim.hold, R.anim.hold);
				sendBroadcast(new Intent("com.sp.intent.action.WAKE"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLockGoneReceiver);
		// Removes a still-pending timer when the activity ended by a tap or by unlocking.
		mHandler.removeCallbacks(mEndRunnable);

		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
