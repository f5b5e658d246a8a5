/*
 * Builds the settings screen for the shake features and turns each preference change into side
 * effects. Changes restart or start the shake service, refresh the widget, schedule a music-stop
 * alarm, or open pick-lists whose choices go straight into the default SharedPreferences. onCreate
 * shows the one-time notices and wires change listeners. onResume re-syncs the helper-package and
 * enable-checkbox states. onPreferenceTreeClick dispatches clicks by comparing the preference key
 * against string resources. The sensitivity dialog writes a static threshold on the sensor
 * listener and sets a static test-mode flag on the service, both shared across classes.
 */
package com.sp.shake.free;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.DialogContentsBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShakeConfigureActivity extends PreferenceActivity
{
	/**
	 * Shared ID for the music-stop reservation notification. The same ID is used to cancel the old
	 * notice and post the new one, so at most one of these notices is shown at a time. It is
	 * protected, so other classes in the package can cancel it too.
	 */
	protected static final int MUSIC_STOP_RESERVATION_NOTIFICATION_ID = 1281035;	
	
	private static final String 		TEMP_DIRECTORY = "/temp";
	/**
	 * Computed once, when the class loads, from the external storage root at that moment, with a
	 * fixed folder name appended.
	 */
	public static final String 			WORK_DIRECTORY = Environment.getExternalStorageDirectory()+"/just shake";

	/**
	 * Loads the preference XML first, because every findPreference call below needs the screen to
	 * exist. It then shows the start-up dialogs, starts the service if needed, and attaches the
	 * change listeners.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.shake_preference);
        
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The sensitivity reminder defaults to shown (true). Only its OK button clears the flag,
        // so closing the dialog any other way shows it again on the next create.
        boolean reSetShakeSensor = pref.getBoolean(getString(R.string.pref_key_show_info_re_set_shake_sensitivity), true);
        if(reSetShakeSensor)
        {
        	DialogContentsBuilder dialogContents = new DialogContentsBuilder(this);
        	TextView updateHistory = new TextView(this);
        	updateHistory.setText(R.string.dialog_msg_re_set_shake_sensitivity);
        	updateHistory.setTextColor(Color.WHITE);
        	updateHistory.setPadding(8, 0, 8, 0);
        	dialogContents.addContent(updateHistory);
            new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_notification)
            .setView(dialogContents.getContents())
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
		    {
    	    	public void onClick(DialogInterface dialog, int which)
    	    	{
    	    		pref.edit().putBoolean(getString(R.string.pref_key_show_info_re_set_shake_sensitivity), false).commit();
    	    	}
    	    }).show();
        }
        
        try
        {
            PackageManager pm = getPackageManager();
			// Any exception while reading package info, or while building the dialogs, is
			// swallowed, and the update dialog is simply skipped.
			final int version = pm.getPackageInfo(getPackageName(), 0).versionCode;
			
			// A stored version of 0 (never written) is lower than any real versionCode above 0, so
			// a fresh install also sees the update notice.
			int oldVer = pref.getInt("version", 0);
			
            if(oldVer < version)
            {
            	DialogContentsBuilder dialogContents = new DialogContentsBuilder(this);
            	
            	TextView free = new TextView(this);
            	free.setText(R.string.perfect_free_notice_text);
            	free.setTextColor(0xFF00FFFF);
            	free.setBackgroundResource(R.drawable.dialog_emphasis_background);
            	free.setPadding(8, 8, 8, 8);
            	dialogContents.addContent(free);
            	
            	TextView ads = new TextView(this);
            	ads.setText(R.string.ads_text_smart_app_protector);
            	ads.setTextColor(Color.WHITE);
            	ads.setBackgroundResource(R.drawable.dialog_emphasis_background);
            	ads.setPadding(8,8,8,8);
            	// Tapping the promo text opens the store page for the fixed package id through a
            	// market: URI.
            	ads.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View v)
					{
						startActivity(new Intent(Intent.ACTION_VIEW, 
    		            		Uri.parse("market://details?id="+"com.sp.protector.free")));
					}
                });
            	dialogContents.addContent(ads);
            	
            	TextView updateHistory = new TextView(this);
            	updateHistory.setText(R.string.update_details);
            	updateHistory.setTextColor(Color.WHITE);
            	updateHistory.setPadding(8, 0, 8, 0);
            	dialogContents.addContent(updateHistory);
	            // Only OK records the new version. Cancel leaves the old value, so the update
	            // dialog comes back on the next launch until OK is pressed.
	            new AlertDialog.Builder(this)
	            .setTitle(R.string.update_title)
	            .setView(dialogContents.getContents())
	            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
			    {
	    	    	public void onClick(DialogInterface dialog, int which)
	    	    	{
	    	    		pref.edit().putInt("version", version).commit();	  
	    	    			    	    				
	    	    		// The rating prompt chains after the update OK, and only when the user has
	    	    		// never rated and a music player has already been chosen. Its OK opens
	    	    		// this app's store page and sets the flag, so the prompt stops.
	    	    		boolean rate = pref.getBoolean("rate", false);
	    	        	final String musicPlayer = pref.getString(getString(R.string.pref_key_music_player), null);
	    	        	if(!rate && musicPlayer != null)
	    	        	{
	    	        		new AlertDialog.Builder(ShakeConfigureActivity.this)
	    	        		.setTitle(R.string.dialog_title_rating)
	    	        		.setMessage(R.string.dialog_msg_rating)
		                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
				    	    {
		            		    public void onClick(DialogInterface dialog, int which)
		            		    {
		            		    	startActivity(new Intent(Intent.ACTION_VIEW, 
		            		    			Uri.parse("market://details?id="+ getPackageName())));
		            		    	
		            		    	pref.edit().putBoolean("rate", true).commit();
		            		    }
	    	        		}).show();
	    	        	}

	    	    	}
			    }).setNegativeButton(R.string.dialog_cancel, null)
			    .show();
            }
        }
        catch (Exception e)
		{
		}
        
    	// If the service is not running but either the manner switch or the headset switch is on,
    	// the service is started here. That way simply opening the settings revives it.
    	CheckBoxPreference enablePref = (CheckBoxPreference)getPreferenceScreen()
    		.findPreference(getString(R.string.pref_key_manner_enable));
    	CheckBoxPreference headsetEnblePref = (CheckBoxPreference)getPreferenceScreen()
    		.findPreference(getString(R.string.pref_key_headset_enable));
    	if(ShakeService.SERVICE_ON == false && (enablePref.isChecked() || headsetEnblePref.isChecked()))
    	{
    		ShakeMannerSensorManager.startShakeService(ShakeConfigureActivity.this);
    		ShakeWidget.updateWidget(ShakeConfigureActivity.this);
    	}
    	
    	CheckBoxPreference manuAlModeEnablePref = (CheckBoxPreference)getPreferenceScreen()
		.findPreference(getString(R.string.pref_key_manual_mode_enable));
    	// Manual mode greys out the three automatic-behaviour preferences on start. This repeats
    	// what the click handler does when manual mode is toggled.
    	if(manuAlModeEnablePref.isChecked())
        {
    		CheckBoxPreference awaysPref = (CheckBoxPreference)getPreferenceScreen()
    		.findPreference(getString(R.string.pref_key_always_enable));
    		Preference workPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_job_not_play));
        	Preference workMusicOnPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_shake_work_when_music_on));
            awaysPref.setEnabled(false);
            workPref.setEnabled(false);
            workMusicOnPref.setEnabled(false);
        }
        
        EditTextPreference stopRevPref = 
        	(EditTextPreference)getPreferenceScreen().findPreference(getString(R.string.pref_key_music_reservation_stop));
        // Runs before the value is saved. Returning true lets the entered minutes persist, and
        // returning false rejects the edit.
        stopRevPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean result = true;
				
				// An empty entry is rejected and nothing is scheduled.
				if(("" + newValue).length() == 0)
				{
					result = false;
				}
				else
				{
					Intent stopIntent = new Intent(ShakeConfigureActivity.this, MusicReservationStopReceiver.class);
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending stop
					// intent, so a new entry overrides the previous reservation instead of adding
					// a second alarm.
					PendingIntent pending = PendingIntent.getBroadcast( 
							ShakeConfigureActivity.this, 
							0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
					AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
					// The entry is read as minutes. For example, "30" gives 30*60*1000 = 1,800,000
					// ms after now, and RTC_WAKEUP fires even if the device sleeps.
					am.set(AlarmManager.RTC_WAKEUP, 
							System.currentTimeMillis() + Long.parseLong(""+newValue)*60*1000, pending);
					
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			
					//먼저 띄웠던거 지워버려
					notificationManager.cancel(MUSIC_STOP_RESERVATION_NOTIFICATION_ID);

					// Notfication이 새로 실행되어야 할경우 여기서 Notification 객체의 자동생성자로 새로 객체 생성
					Notification note = new Notification(R.drawable.clock_icon, 
							getString(R.string.notification_ticker_text_music_reservation_stop),
							System.currentTimeMillis());
		            
					// Tapping the notification broadcasts to the cancel receiver rather than
					// opening an activity.
					Intent cancelIntent = new Intent(ShakeConfigureActivity.this, ReservationCancelReceiver.class);
					PendingIntent mainIntent = PendingIntent.getBroadcast( 
							ShakeConfigureActivity.this, 
							0, cancelIntent, 0); 
					
					// Ongoing flag keeps the reservation notice from being swiped away while the
					// alarm is pending.
					note.flags |= Notification.FLAG_ONGOING_EVENT;
		
					note.when = System.currentTimeMillis();

					note.setLatestEventInfo(ShakeConfigureActivity.this, 
							getString(R.string.notification_ticker_text_music_reservation_stop),
							getString(R.string.notification_content_text_music_reservation_stop), mainIntent);
					
					// 노티피케이션을 띄우는 부분... Notifcation 객체와 ID(이건 나중에 노티피케이션을 취소하고, 변경할때 사용한다)
					notificationManager.notify(MUSIC_STOP_RESERVATION_NOTIFICATION_ID, note);					
				}
				return result;
			}
        });
        
        final ListPreference workPref = 
        	(ListPreference)getPreferenceScreen().findPreference(getString(R.string.pref_key_job_not_play));
        // Choosing the "app running" item opens an app-picker dialog instead of saving at once.
        workPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				boolean result = true;
				
				if(newValue.toString().equals(getString(R.string.array_item_work_list_not_play_app_running)))
				{
					AppSwitchSettingDialog dlg = new AppSwitchSettingDialog(ShakeConfigureActivity.this, new Handler(), new AppSwitchSettingDialog.OnClickListener()
					{
						@Override
						public void onClick()
						{
							// setValue stores the item directly without going back through this
							// listener, so the dialog's confirm does not reopen itself.
							workPref.setValue(getString(R.string.array_item_work_list_not_play_app_running));
						}
					});
					dlg.show();
					Toast.makeText(ShakeConfigureActivity.this, R.string.toast_app_switching_tip, Toast.LENGTH_LONG).show();
					// Returning false keeps the old value until the picker dialog confirms.
					result = false;
				}
				
				return result;
			}
        });
    }
    
    /**
     * Refreshes on every resume, so returning from the package installer or uninstaller updates
     * the helper entries.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	updateActivePreference();
    }
	
	/**
	 * Dispatches on the preference key. For checkboxes, the framework has already toggled the
	 * value, so isChecked() is the new state. Branches that return true mark the click as handled.
	 * The others fall through to the superclass.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) 
	{
		if(preference.getKey().equals(getResources().getString(R.string.pref_key_manner_enable)) == true)
		{
			// The warning appears only when the switch is turned on. The restart and widget
			// refresh happen in both directions.
			if(((CheckBoxPreference)preference).isChecked())
			{
				showInformationDialog(ShakeConfigureActivity.this, 
						getString(R.string.dialog_title_notification), 
						getString(R.string.dialog_message_exit_warning));
	        }
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			ShakeWidget.updateWidget(ShakeConfigureActivity.this);
			
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_sensor_sensitivity)))
		{
			// Test mode stays on while the dialog is open. Both buttons reset it, and
			// setCancelable(false) below makes one of them the only way out.
			ShakeService.mShakeTestMode = true;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			SeekBar sensitivityBar = new SeekBar(this);
			sensitivityBar.setLayoutParams(params);
			sensitivityBar.setMax(100);
			sensitivityBar.incrementProgressBy(1);
			
			// Reloads the saved threshold first, so the bar starts from the persisted value rather
			// than an unsaved one left in memory.
			ShakeAccSensorListener.ShakeThreshold = PreferenceManager.getDefaultSharedPreferences(this).getInt(
					ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, ShakeAccSensorListener.DEFAULT_SHAKE_THRESHOLD);
			// Scales the threshold to the bar. A threshold equal to the default lands at
			// DEFAULT_SHAKE_VALUE_PERCENTAGE, and half the default lands at half that position.
			sensitivityBar.setProgress( (int)(ShakeAccSensorListener.ShakeThreshold/(float)ShakeAccSensorListener.DEFAULT_SHAKE_THRESHOLD
					* ShakeAccSensorListener.DEFAULT_SHAKE_VALUE_PERCENTAGE) ); // 시크바 %로 
			sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onStartTrackingTouch(SeekBar seekBar)
				{	
				}

				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Inverse of the mapping above, in integer arithmetic: multiply first, then
					// divide, so the result truncates toward zero. The value takes effect only
					// when the drag ends, not on every progress step.
					ShakeAccSensorListener.ShakeThreshold = seekBar.getProgress() * ShakeAccSensorListener.DEFAULT_SHAKE_THRESHOLD
							/ ShakeAccSensorListener.DEFAULT_SHAKE_VALUE_PERCENTAGE;
					// The toast shows the new threshold value itself with a percent sign, not the
					// bar position.
					Toast.makeText(getApplicationContext(), ShakeAccSensorListener.ShakeThreshold+"%", Toast.LENGTH_SHORT).show();
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
				}
				
			});
			
			// 흔들림 감도가 조절진행중이다가 취소버튼을 누를 경우
			// 혼돈을 방지하기 위해... onClick과 onCancel에 사용하기 위해
			// 시작할때 값을 저장하고 있다..
			final int preShakeThreshold = ShakeAccSensorListener.ShakeThreshold;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(sensitivityBar);
			builder.setTitle(R.string.dialog_title_shake_sensitivity);
			builder.setMessage(R.string.dialog_message_shake_sensitivity);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext()).edit();
					// OK persists the in-memory threshold. Cancel instead restores the value
					// captured when the dialog opened.
					edit.putInt(ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, ShakeAccSensorListener.ShakeThreshold);
					edit.commit();
					ShakeService.mShakeTestMode = false;
				}
				
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					ShakeAccSensorListener.ShakeThreshold = preShakeThreshold;
					ShakeService.mShakeTestMode = false;
				}
			});
			builder.setCancelable(false);
			builder.create().show();
			
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_shake_work_list)) == true)
		{
			final String[] workStrArr = getResources().getStringArray(R.array.shake_work_array);
		    // Index 0 is the "direct selection" entry, so resource item i appears at dialog index
		    // i+1. The stored integer uses these shifted dialog indices.
		    final String[] dlgWorkStrArr = new String[workStrArr.length+1]; 
		    
		    dlgWorkStrArr[0] = getString(R.string.shake_work_list_direct_selection);
		    
		    for(int i = 0 ; i < workStrArr.length ; ++i)
		    {
		    	dlgWorkStrArr[i+1] = workStrArr[i];
		    }
		    
		    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		    final int workType = pref.getInt(getResources().getString(R.string.pref_key_shake_work), 0);
		    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_running_work_list);
			builder.setSingleChoiceItems(dlgWorkStrArr, workType, new DialogInterface.OnClickListener() 
	    	{
				public void onClick(DialogInterface dialog, int item) 
	    	    {
					// Each tap saves the index at once. There is no OK button, and Close only
					// dismisses the dialog.
					pref.edit().putInt(getString(R.string.pref_key_shake_work), item).commit();
	    	    }
	    	});
			builder.setNegativeButton(R.string.dialog_close, null);
		    AlertDialog alert = builder.create();
		    // This branch has no return, so after showing the dialog it falls through to the
		    // superclass handler.
		    alert.show();
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_always_enable)))
		{
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			return true;
		}
		else if(preference.getKey().equals(getString(R.string.pref_key_music_player)))
		{
			class MusicPlayer
			{
				String name;
				String packageName;
				MusicPlayer(String name, String packageName)
				{	this.name = name; this.packageName = packageName;	}
			}
			// The list holds the stock player and the second fixed package, each only if
			// installed, followed by every other package whose receiver accepts a media-button
			// broadcast.
			final List<MusicPlayer> playerList = new ArrayList<MusicPlayer>();
			
			String stockPlayerPackageName = getString(R.string.array_item_stock_music_player_package_name);
			if(isInstalledPackage(stockPlayerPackageName))
			{
				playerList.add(new MusicPlayer(getApplicationName(stockPlayerPackageName), stockPlayerPackageName));
			}
			
			String melonPackageName = getString(R.string.melon_package_name);
			if(isInstalledPackage(melonPackageName))
			{
				playerList.add(new MusicPlayer(getApplicationName(melonPackageName), melonPackageName));
			}
			
			// The KEYCODE_MEDIA_NEXT extra only fills the query intent. Matching depends on the
			// receivers' intent filters for ACTION_MEDIA_BUTTON.
			Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		    downIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_NEXT));
		    PackageManager packageManager = getPackageManager();
		    List<ResolveInfo> list = packageManager.queryBroadcastReceivers(downIntent,PackageManager.GET_INTENT_FILTERS);
		    
		    if(list != null) 
		    {  
		        for(int i = 0; i < list.size(); i++)
		        {  
		        	ResolveInfo info = list.get(i);
		        	String packageName = info.activityInfo.packageName;
		        	
		        	// already added above
		        	if(packageName.equals(stockPlayerPackageName) || packageName.equals(melonPackageName))
		        	{
		        		continue;
		        	}
		        	
		        	String appName = getApplicationName(packageName);
		        	// An empty name means getApplicationName found no launcher activity for the
		        	// package, so it is left out.
		        	if(!appName.equals(""))
		        	{
		        		playerList.add(new MusicPlayer(appName, info.activityInfo.packageName));
		        	}    
		        }
		    }  
		    
		    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			final String nowMusicPlayer = pref.getString(getString(R.string.pref_key_music_player), null);
		    // -1 shows the list with nothing checked when no player is saved or the saved package
		    // is no longer listed.
		    int selection = -1;
		    String[] items = new String[playerList.size()];
		    for(int i = 0 ; i < playerList.size() ; ++i)
		    {
		    	items[i] = playerList.get(i).name;
		    	if(nowMusicPlayer != null && 
		    		nowMusicPlayer.equals(playerList.get(i).packageName))
		    	{
		    		selection = i;
		    	}
		    }
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pref_title_music_player);
			builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() 
	    	{
				public void onClick(DialogInterface dialog, int item) 
	    	    {	
					SharedPreferences.Editor edit = pref.edit();
					// The chosen package name is saved on tap, and the dialog stays open until
					// dismissed.
					edit.putString(getString(R.string.pref_key_music_player),playerList.get(item).packageName);
					edit.commit();
	    	    }
	    	});
			
			builder.show();
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_manual_mode_enable)))
		{
			CheckBoxPreference awaysPref = (CheckBoxPreference)getPreferenceScreen()
			.findPreference(getString(R.string.pref_key_always_enable));
			Preference workPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_job_not_play));
        	Preference workMusicOnPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_shake_work_when_music_on));
			// Enables or disables the same three preferences as onCreate, following the new
			// manual-mode state, then restarts the service so it picks up the mode.
			if(((CheckBoxPreference)preference).isChecked())
            {
                awaysPref.setEnabled(false);
                workPref.setEnabled(false);
                workMusicOnPref.setEnabled(false);
            }
            else
            {
                awaysPref.setEnabled(true);
                workPref.setEnabled(true);
                workMusicOnPref.setEnabled(true);
            }
			
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_notification_icon_enable)))
		{
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_headset_enable)))
		{
			if(((CheckBoxPreference)preference).isChecked())
			{
				showInformationDialog(ShakeConfigureActivity.this, 
						getString(R.string.dialog_title_notification), 
						getString(R.string.dialog_message_exit_warning));
			}
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			ShakeWidget.updateWidget(ShakeConfigureActivity.this);
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_volume_music_control)))
		{
			if(((CheckBoxPreference)preference).isChecked())
			{
				showInformationDialog(ShakeConfigureActivity.this, 
						getString(R.string.dialog_title_notification), 
						getString(R.string.dialog_message_exit_warning));
			}
			ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			ShakeWidget.updateWidget(ShakeConfigureActivity.this);
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_icon_selection)))
		{
			showNotificationBarIconList();
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_install_helper)))
		{
		    installHelper();
		    return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_uninstall_helper)))
		{
			// Opens the system uninstall screen for the helper package. The install and uninstall
			// entries refresh in onResume afterward.
			String packageName = "com.sp.shake.helper";
	        Uri packageURI = Uri.parse("package:"+packageName);
	        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	        startActivity(uninstallIntent);
	        return true;
		}
		else if(preference.getKey().equals(getString(R.string.pref_key_call_screen_lock_preview)))
		{
			// Opens the lock screen with the test flag set, so it can be previewed.
			Intent intent = new Intent(this, CallScreenLockActivity.class);
			intent.putExtra(CallScreenLockActivity.EXTRA_TEST_MODE, true);
			startActivity(intent);
			return true;
		}
		else if(preference.getKey().equals(getResources().getString(R.string.pref_key_call_screen_lock)))
		{
			// Turning this on shows a notice, then falls through to the superclass without
			// restarting the service.
			if(((CheckBoxPreference)preference).isChecked())
			{
				showInformationDialog(ShakeConfigureActivity.this, 
						getString(R.string.dialog_title_notification), 
						getString(R.string.dialog_message_not_exit));
			}
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * Copies the bundled helper APK from assets into the app's files directory, then hands it to
	 * the package installer. Any exception along the way shows the I/O error toast.
	 */
	private void installHelper()
	{
		
		try
		{
			String state = Environment.getExternalStorageState();

			// Continues only when external storage reports mounted, even though the copy itself
			// goes to internal app storage. Otherwise it shows the SD-card toast.
			if (Environment.MEDIA_MOUNTED.equals(state)) 
			{
				// The app's own files: the installer may read the copy, but no other app may swap it.
				FileOutputStream outStream = openFileOutput("helper_temp.apk", MODE_WORLD_READABLE);
				File file = getFileStreamPath("helper_temp.apk");
				InputStream is = getAssets().open("Just Shake Helper.apk", AssetManager.ACCESS_STREAMING);

				int data;
				try
				{
					// Copies one byte at a time until read() returns -1. The finally block closes
					// both streams before the installer is launched.
					while((data=is.read()) != -1) 
					{
						outStream.write(data);
					}
				}
				finally
				{
					is.close();
					outStream.close();
				}
	
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// The package-archive MIME type routes the file URI to the system installer.
				intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, R.string.toast_helper_install_sdcard_error, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e)
		{
			
			Toast.makeText(this, R.string.toast_helper_install_io_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows a radio list of four notification icons. Taps change the selection only in memory, OK
	 * saves the chosen name and restarts the service, and Cancel discards the taps.
	 */
	private void showNotificationBarIconList()
	{
		class IconItem
		{
			Bitmap icon;
			String iconName;
			boolean selection;
			
			public IconItem(Bitmap icon, String iconName, boolean selection)
			{
				this.icon = icon;
				this.iconName = iconName;
				this.selection = selection;
			}
		};
		
		final List<IconItem> list = new ArrayList<IconItem>();
		list.add(new IconItem(BitmapFactory.decodeResource(getResources(), R.drawable.icon), 
				getString(R.string.array_item_icon_list_default), false));
		list.add(new IconItem(BitmapFactory.decodeResource(getResources(), R.drawable.ntf_icon_tran), 
				getString(R.string.array_item_icon_list_none), false));
		list.add(new IconItem(BitmapFactory.decodeResource(getResources(), R.drawable.ntf_icon_text), 
				getString(R.string.array_item_icon_list_new), false));
		list.add(new IconItem(BitmapFactory.decodeResource(getResources(), R.drawable.ntf_icon_2), 
				getString(R.string.array_item_icon_list_new_2), false));

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        String nowIcon = pref.getString(getString(R.string.pref_key_icon_selection), 
        		getString(R.string.array_item_icon_list_default));
        // Marks the item whose name matches the saved one. If nothing matches, no item is marked.
        for(int i = 0 ; i < list.size() ; ++i)
        {
        	IconItem item = list.get(i);
        	if(nowIcon.equals(item.iconName))
        	{
        		item.selection = true;
        		break;
        	}
        }
        
        // icon adapter
        class IconAdapter extends ArrayAdapter<IconItem>
		{
			private int resource;

			/**
			 * resource is the row layout, inflated for each new row. The adapter wraps the same
			 * list the click handler edits, so notifyDataSetChanged redraws the new radio states.
			 */
			public IconAdapter(Context _context, int _resource, List<IconItem> _items)
			{
				super(_context, _resource, _items);
				resource = _resource;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view;
				// Reuses a recycled row when the list supplies one, and inflates only when none is
				// available.
				if(convertView == null)
				{
					LayoutInflater inflater = 
						(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(resource, null);
				}
				else
				{
					view = convertView;
				}
				
				IconItem item = getItem(position);
				
				ImageView iconImageView = (ImageView)view.findViewById(R.id.icon_imageview);
				iconImageView.setImageBitmap(item.icon);

				TextView iconName = (TextView)view.findViewById(R.id.icon_textview);
				iconName.setText(item.iconName);

				RadioButton selectionBtn = (RadioButton)view.findViewById(R.id.icon_radiobtn);
				selectionBtn.setChecked(item.selection);
				
				return view;
			}
		}
        
        final IconAdapter adapter = new IconAdapter(this, 
        		R.layout.icon_selection_item, list);
    	
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				IconItem selectedItem = adapter.getItem(position);
				String selectedIcon = selectedItem.iconName;
				
				// Sets exactly the tapped name to selected and clears all others, so one radio
				// stays on.
				for(int i = 0 ; i < list.size() ; ++i)
	            {
	            	IconItem item = list.get(i);
	            	if(selectedIcon.equals(item.iconName))
	            	{
	            		item.selection = true;
	            	}
	            	else
	            	{
	            		item.selection = false;
	            	}
	            }
				adapter.notifyDataSetChanged();
			}
        });
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_title_icon_selection);
		builder.setView(listView);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Starts from the default name, so if no item is marked the default icon is saved.
				String selectedIcon = getString(R.string.array_item_icon_list_default);
				for(int i = 0 ; i < list.size() ; ++i)
	            {
	            	IconItem item = list.get(i);
	            	if(item.selection)
	            	{
	            		selectedIcon = item.iconName;
	            		break;
	            	}
	            }

				pref.edit().putString(getString(R.string.pref_key_icon_selection), selectedIcon).commit();
				ShakeMannerSensorManager.restartShakeService(ShakeConfigureActivity.this);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Scans launcher activities for the first one in the package and returns its label. It returns
	 * "" when the package has no launcher activity or the label lookup throws.
	 */
	private String getApplicationName(String packageName)
	{
        PackageManager pm = getPackageManager();
    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	
    	List <ResolveInfo> appResolveList = pm.queryIntentActivities(mainIntent, 0);
    	
        for(int i = 0 ; i < appResolveList.size(); ++i)
        {
        	if(appResolveList.get(i).activityInfo.packageName.equals(packageName))
        	{
        		try
        		{
        			CharSequence name = pm.getActivityInfo(
        					new ComponentName(packageName, appResolveList.get(i).activityInfo.name), 0).loadLabel(pm);
        			return name.toString();
        		}
        		catch(Exception ex)
        		{	
        		}
        	}
        }

        return "";
	}
	
	/**
	 * Linear scan over all installed packages by exact name. Returns false when the list has no
	 * match.
	 */
	private boolean isInstalledPackage(String packageName)
	{
		boolean installedPackage = false;
		PackageManager pm = getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for(int i = 0 ; i < list.size() ; ++i)
		{
			if(list.get(i).packageName.equals(packageName))
			{
				installedPackage = true;
				break;
			}
		}
		return installedPackage;
	}
	
	/**
	 * Allows only one of install or uninstall, based on whether the helper package is present. The
	 * install title gets an installed or not-installed suffix. The manner checkbox is then synced
	 * with the actual sensor state.
	 */
	private void updateActivePreference()
    {
    	Preference helperPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_install_helper));
        Preference unHelperPref = getPreferenceScreen().findPreference(getString(R.string.pref_key_uninstall_helper));
    	if(isInstalledPackage("com.sp.shake.helper"))
    	{
    		helperPref.setEnabled(false);
    		helperPref.setTitle(
    			getString(R.string.pref_title_install_helper) + 
    			getString(R.string.pref_title_install_helper_installed));
    		unHelperPref.setEnabled(true);
    	}
    	else
    	{
    		helperPref.setEnabled(true);
    		helperPref.setTitle(
    			getString(R.string.pref_title_install_helper) + 
    			getString(R.string.pref_title_install_helper_not_installed));
    		unHelperPref.setEnabled(false);
    	}
    	
    	String activeKey = getResources().getString(R.string.pref_key_manner_enable); 
        // Preference가 생성되어있지 않는 경우에는 그냥 리턴한다.
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null){ return ; }

        // 초기화에 필요한 것들은 반드시 NULL 체크를 해주기 바란다.
        CheckBoxPreference checkPref = (CheckBoxPreference)screen.findPreference(activeKey);
        // The checkbox follows the real active state from the sensor manager rather than the
        // stored preference, so the two agree after resume.
        boolean activeState = ShakeMannerSensorManager.getShakeMannerSensorActiveState(this);
        if (checkPref != null)
        {
        	// 이 부분이 해당 기능에 따라 알맞게 처리해 주는 부분이다.
        	checkPref.setChecked(activeState);
        }
    }

	/**
	 * Static so other classes can reuse it with any Context. The dialog has a single OK button
	 * that just dismisses it.
	 */
	public static void showInformationDialog(Context context, String title, String info)
	{
		View layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(
			R.layout.func_info_dialog,
			null);
		
		TextView titleText = (TextView)layout.findViewById(R.id.func_info_title_text);
		titleText.setText(title);

		TextView descText = (TextView)layout.findViewById(R.id.func_desc_text);
		// A leading space is added in front of the message text.
		descText.setText(" " + info);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.dialog_ok, null);
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
	}
}
