/*
 * Settings screen for the call features, loaded from a preference XML. onPreferenceTreeClick
 * reacts to clicks by key. Turning on a feature checkbox shows the same notification dialog
 * through ShakeConfigureActivity. The preview entry opens CallScreenLockActivity in test mode, and
 * the volume entry opens a seek-bar dialog whose OK button saves the lowered ring volume under the
 * key CallProcessingService reads.
 */
package com.sp.shake.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

public class CallRelatedPrefActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 設定画面表示
		addPreferencesFromResource(R.xml.shake_call_preference);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The checkbox has already been toggled when this runs, so isChecked gives the new state
		// and the dialog appears only when a feature is switched on, not off.
		if (preference.getKey().equals(getResources().getString(R.string.pref_key_call_receive_enable))) {
			// シェイク着信にチェックが入ったとき
			if (((CheckBoxPreference) preference).isChecked()) {
				// 通知ダイアログを表示する
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_call_end_enable))) {
			// シェイク終話にチェックが入ったとき
			if (((CheckBoxPreference) preference).isChecked()) {
				// 通知ダイアログを表示する
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_silent_mode_enable))) {
			// サイレントモード切替にチェックが入った時
			if (((CheckBoxPreference) preference).isChecked()) {
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_call_end_alarm))) {
			if (((CheckBoxPreference) preference).isChecked()) {
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getString(R.string.pref_key_call_screen_lock_preview))) {
			// プレビューボタンが押された時
			Intent intent = new Intent(this, CallScreenLockActivity.class);
			// Test mode lets the lock screen be tried without ending any call; returning true
			// marks the click as handled here.
			intent.putExtra(CallScreenLockActivity.EXTRA_TEST_MODE, true); // テストモード指定
			startActivity(intent);
			return true;
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_call_screen_lock))) {
			// 通話中画面ロックにチェックが入った時
			if (((CheckBoxPreference) preference).isChecked()) {
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_ring_volume_down_enable))) {
			// 置くだけ減音にチェックが入った時
			if (((CheckBoxPreference) preference).isChecked()) {
				ShakeConfigureActivity.showInformationDialog(CallRelatedPrefActivity.this,
						getString(R.string.dialog_title_notification), getString(R.string.dialog_message_not_exit));
			}
		} else if (preference.getKey().equals(getResources().getString(R.string.pref_key_ring_volume_down_change_volume))) {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Same key and default of 1 that CallProcessingService uses, so the bar opens at the
			// level the service would apply.
			int currChangeVol = pref.getInt(this.getString(R.string.pref_key_ring_volume_down_change_volume), 1);
			final AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// 減音後の音量を選ぶシークバー
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			params.leftMargin = 20;
			final SeekBar volumeBar = new SeekBar(this);
			volumeBar.setLayoutParams(params);
			// The bar's range is the ring stream's own 0 to maximum, so the saved progress can be
			// passed straight to setStreamVolume.
			volumeBar.setMax(aManager.getStreamMaxVolume(AudioManager.STREAM_RING));
			volumeBar.incrementProgressBy(1);
			volumeBar.setProgress(currChangeVol);
			volumeBar.setPadding(10, 0, 10, 0);
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Shows the chosen level as a truncated percentage of the maximum: progress 3
					// of max 7 gives 3/7 = 0.428..., times 100 is 42.8, shown as 42%.
					Toast.makeText(getApplicationContext(),
							String.valueOf((int) (((float)seekBar.getProgress() / seekBar.getMax()) * 100.0f)) + "%", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
			layout.addView(volumeBar);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(CallRelatedPrefActivity.this).setView(layout)
					.setTitle(R.string.dialog_title_ring_vol_down).setMessage(
							R.string.dialog_msg_ring_vol_down).setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The level is saved only when OK is pressed; Cancel or
									// dismissing the dialog leaves the stored level as it was.
									pref.edit().putInt(
											CallRelatedPrefActivity.this
													.getString(R.string.pref_key_ring_volume_down_change_volume),
											volumeBar.getProgress()).commit();
								}
							});
			builder.setNegativeButton(R.string.dialog_cancel, null).show();

		}

		// Every click, including those handled above after their dialog opens, still goes on to
		// the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
