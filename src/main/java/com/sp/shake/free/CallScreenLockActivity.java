/*
 * Shows a full-screen lock during a call, or as a preview in test mode. A sliding tab either
 * unlocks by closing the screen or, outside test mode, ends the call through
 * CallProcessingService's reflective call with its headset-button fallback. Outside test mode, a
 * call-state listener also closes the screen when the call goes idle. A high-priority receiver
 * calls ShakeManager.dismissKeyguard each time the screen turns on, and a setting can disable the
 * back key.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public class CallScreenLockActivity extends Activity {

	/**
	 * Callers must use this constant as the extra's key; it is read with a default of false, so an
	 * intent without it runs in full mode, which can end the call.
	 */
	public static final String EXTRA_TEST_MODE = "EXTRA_MODE";

	private BroadcastReceiver mScreenReceiver;
	private PhoneStateListener mCallEndListener;
	private boolean mIsTestMode;
	private boolean mIsUseBackKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// テストモードかどうか
		mIsTestMode = getIntent().getBooleanExtra(EXTRA_TEST_MODE, false);

		// 設定を取得
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// When false, onKeyDown consumes the back key, so back no longer closes the screen.
		mIsUseBackKey = pref.getBoolean(getString(R.string.pref_key_call_screen_lock_enable_back), true);

		// タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, or the no-title request fails.
		setContentView(R.layout.call_screen_lock_main);

		// スライドタブを取得する
		SlidingTab slidingTab = (SlidingTab) findViewById(R.id.call_screen_lock_sliding);
		slidingTab.setLeftTabResources(R.drawable.call_screen_unlock, R.drawable.jog_tab_target_gray,
				R.drawable.jog_tab_bar_left_generic, R.drawable.jog_tab_left_generic);
		slidingTab.setRightTabResources(R.drawable.call_screen_end_call, R.drawable.jog_tab_target_gray,
				R.drawable.jog_tab_bar_right_generic, R.drawable.jog_tab_right_generic);
		// 文言指定
		slidingTab.setRightHintText(R.string.call_screen_end_call_text);
		slidingTab.setLeftHintText(R.string.call_screen_lock_unlock_text);
		// トリガーリスナ登録
		slidingTab.setOnTriggerListener(new SlidingTab.OnTriggerListener() {
			@Override
			public void onTrigger(View v, int whichHandle) {
				// 左ハンドル(ロック解除)
				if (whichHandle == SlidingTab.LEFT_HANDLE) {
					finish();
				} else {
					// テストモードで無い場合のみ通話切断
					if (!mIsTestMode) {
						try {
							CallProcessingService.rejectPhoneAidl(CallScreenLockActivity.this);
						} catch (Throwable e) {
							CallProcessingService.togglePhoneHeadsethook(CallScreenLockActivity.this);
						}
					}
					finish();
				}
				
				// フェードアウトで閉じる
				overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
			}

			@Override
			public void onGrabbedStateChange(View v, int grabbedState) {
			}
		});

		// テストモードで無い場合のみ切断イベントリスナ登録
		if (!mIsTestMode) {
			// 終話監視(状態はPhoneStateListener.LISTEN_CALL_STATEとする)
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Created only outside test mode, so in a preview mCallEndListener stays null and
			// onDestroy skips removing it.
			mCallEndListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// 通話状態が終了時
					if (state == TelephonyManager.CALL_STATE_IDLE) {
						finish();
						telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE); // リスナ解除
					}
				}
			};
			telephonyManager.listen(mCallEndListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// The filter carries both screen on and screen off, but the receiver acts only on screen
		// on.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// スクリーンOFFのメッセージも受け取る
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// 優先順位を大きくする
		intentFilter.setPriority(999);
		mScreenReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// スクリーンが付いた時のみ
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					ShakeManager.dismissKeyguard(context); // ロック解除
				}
			}

		};
		// Registered in onCreate and unregistered in onDestroy, so the receiver is live only while
		// this screen exists.
		registerReceiver(mScreenReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenReceiver);
		// An unlock or a recreation ends the screen before the call ends, so its call-end
		// listener goes too.
		if (mCallEndListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallEndListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バック押された?
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsUseBackKey) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
