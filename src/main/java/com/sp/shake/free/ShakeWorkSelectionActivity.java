/*
 * Shows a full-screen picker of six actions that can appear over the lock screen. A tap passes a
 * fixed work-type number to ShakeManager.launchWithWorkType and closes the activity; if the fix
 * checkbox is ticked, that number is also saved as the shake-work preference. The play/stop and
 * wifi icons reflect the state at creation time. If the screen is still off half a second later,
 * WakeupActivity is started.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Toast;

public class ShakeWorkSelectionActivity extends Activity implements OnClickListener {

	private CheckBox mFixCheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_list);
		
		findViewById(R.id.music_previous_button).setOnClickListener(this);
		findViewById(R.id.music_toggle_button).setOnClickListener(this);
		findViewById(R.id.music_next_button).setOnClickListener(this);
		findViewById(R.id.manner_button).setOnClickListener(this);
		findViewById(R.id.wifi_toggle_button).setOnClickListener(this);
		findViewById(R.id.auto_mode_button).setOnClickListener(this);
		mFixCheck = (CheckBox)findViewById(R.id.fix_selection_check);
		mFixCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking the box only shows a note. Nothing is stored until a button is tapped.
				if (isChecked) {
					Toast.makeText(ShakeWorkSelectionActivity.this,
							getString(R.string.fixed_work_check_note_message), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ImageButton playStopButton = (ImageButton)findViewById(R.id.music_toggle_button);
		AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		boolean isMusicActive = aManager.isMusicActive();
		// Chosen once when the activity is created, so the icon does not follow later playback
		// changes.
		if (!isMusicActive) {
			playStopButton.setImageResource(R.drawable.music_play_selector);
		} else {
			playStopButton.setImageResource(R.drawable.music_stop_selector);
		}
		
		ImageButton wifiButton = (ImageButton)findViewById(R.id.wifi_toggle_button);
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		int wifiState = wifi.getWifiState();
		// Every wifi state except disabled, including enabling, disabling and unknown, shows the
		// on icon.
		boolean wifiStatus = true;
		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			wifiStatus = false;
		}
		if (wifiStatus) {
			wifiButton.setImageResource(R.drawable.wifi_on_selector);
		} else {
			wifiButton.setImageResource(R.drawable.wifi_off_selector);
		}
		
		// Checks once after 500 ms. WakeupActivity is launched in a new task with no animation
		// only if the screen is still off.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					Intent intent = new Intent(ShakeWorkSelectionActivity.this, WakeupActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(R.anim.hold, R.anim.hold);
				}
			}
		}, 500);
	}

	@Override
	public void onClick(View view) {
		// Work types by button: 1 manner, 2 toggle, 3 next, 4 previous, 5 wifi, 6 auto mode. Only
		// these six views get this listener, so one of the cases always sets the value.
		int workType = 0;
		switch (view.getId()) {
		case R.id.music_previous_button:
			ShakeManager.launchWithWorkType(this, 4);
			workType = 4;
			break;
		case R.id.music_toggle_button:
			ShakeManager.launchWithWorkType(this, 2);
			workType = 2;
			break;
		case R.id.music_next_button:
			ShakeManager.launchWithWorkType(this, 3);
			workType = 3;
			break;
		case R.id.manner_button:
			ShakeManager.launchWithWorkType(this, 1);
			workType = 1;
			break;
		case R.id.wifi_toggle_button:
			ShakeManager.launchWithWorkType(this, 5);
			workType = 5;
			break;
		case R.id.auto_mode_button:
			ShakeManager.launchWithWorkType(this, 6);
			workType = 6;
			break;
		}
		if (mFixCheck.isChecked()) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// commit writes synchronously, so the value is stored before finish runs.
			pref.edit().putInt(getString(R.string.pref_key_shake_work), workType).commit();
		}
		finish();
	}
}
