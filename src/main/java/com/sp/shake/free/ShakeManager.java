/*
 * Carries out whatever a shake should do, chosen from the default shared preferences. launch picks
 * a path: in manual mode a stored work number goes to launchWithWorkType, and in auto mode the
 * code either controls music already playing or, with the screen on, runs the work set for when
 * nothing plays. Music control first reads the chosen player package, then sends the stock player
 * a command broadcast or sends other players media-button key events. The app-switching work
 * keeps, in two static fields, the app to return to, so that state lasts between shakes for the
 * life of the process.
 */
package com.sp.shake.free;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.List;

/**
 *ShakeManagerクラスの概要説明です<br/>
 * シェイクされたときの操作作業を管理するためのクラスです。<br/>
 */
public class ShakeManager {
	
	/**
	 * The app that was on top when app switching began from outside the list; the cycle returns to
	 * it after the last list entry. Null until such an app has been seen.
	 */
	private static String beforePackageName = null;
	private static String beforeClassName = null;
	
	/**
	 * シェイクに応じて設定されたワークを実行するためのメソッドです
	 * @param context applicationContext等のContextクラスのインスタンス
	 */
	public static void launch(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Manual mode defaults to off, so a fresh install takes the auto-mode path.
		boolean isManualMode = pref.getBoolean(context.getString(R.string.pref_key_manual_mode_enable) , false);
		if(isManualMode == true) {
			int workType = pref.getInt(context.getString(R.string.pref_key_shake_work), 0);
			// Work type 1 toggles vibrate mode, which already gives its own vibration pattern, so
			// the short feedback is skipped for it.
			if(workType != 1) {
				startVibrationFeedback(context);
			}
			launchWithWorkType(context, workType);
			return;
		}
		else {
			AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			String nextMusic = context.getString(R.string.array_item_shake_work_music_on_next_music);
			String work = pref.getString(context.getString(R.string.pref_key_shake_work_when_music_on), nextMusic);
			// A music work runs only while audio is actually playing and the setting is not
			// "none"; otherwise control falls through to the screen-on check.
			if(aManager.isMusicActive() && 
					!work.equals(context.getString(R.string.array_item_shake_work_music_on_none))) {
				startVibrationFeedback(context);
				if(work.equals(nextMusic)) {
					nextMusic(context);
				}
				else if(work.equals(context.getString(R.string.array_item_shake_work_music_on_pre_music))) {
					preMusic(context);
				}
				else if(work.equals(context.getString(R.string.array_item_shake_work_music_on_stop_music))) {
					toggleMusic(context);
				}
			}
			else {
				// 画面点灯中のみ実行
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// With the screen off, neither vibration nor any work happens in auto mode.
				boolean isScreenOn = pm.isScreenOn();
				if(isScreenOn) {
					startVibrationFeedback(context);
					lanunchWorkOnAutoMode(context);
				}
			}
		}
	}
	
	/**
	 * Reads the work set for when no music plays, defaulting to launching the player and starting
	 * playback, and runs it; an unmatched value does nothing.
	 */
	private static void lanunchWorkOnAutoMode(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String work = pref.getString(context.getString(R.string.pref_key_job_not_play),
				context.getString(R.string.array_item_work_list_not_play_play_music));
		if(work.equals(context.getString(R.string.array_item_work_list_not_running_player))) {
			launchMusicPlayer(context, false);
		}
		else if(work.equals(context.getString(R.string.array_item_work_list_not_play_play_music))) {
			launchMusicPlayer(context, true);
		}
		else if(work.equals(context.getString(R.string.array_item_work_list_not_vibration_mode))) {
			toggleVibrationMode(context);
		}
		else if(work.equals(context.getString(R.string.array_item_work_list_not_play_app_running))) {
			// Only the package name is compared below; the class name is read so that an outside
			// app can be reopened exactly.
			List<AppSelectionDialog.App> list = AppSwitchSettingDialog.getAppSwitchingList(context, false);
			ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			final String nowPackageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
			final String nowClassName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
			
			String runningPackageName = null;
			String runningClassName = null;
			
			int nowIndex = -1;
			for(int i = 0 ; i < list.size() ; i++) {
				if(nowPackageName.equals(list.get(i).packageName)) {
					nowIndex = i;
					break;
				}
			}
			// After the increment, 0 means the top app is not in the list, and any other value is
			// the index of the next entry. With list [A, B, C]: top Home gives 0 and launches A;
			// top A gives 1 and launches B; top C gives 3 and launches the saved app.
			nowIndex++;
			// Overwrites any earlier saved app, so the return target is always the latest outside
			// app seen.
			if(nowIndex == 0) {
				// リストに含まれてないアプリ（Home等）実行時の処理
				beforePackageName = nowPackageName;
				beforeClassName = nowClassName;
			}
			// With no app saved to return to (a new process), the cycle starts over at the first entry.
			if(nowIndex >= list.size() && beforePackageName == null) {
				nowIndex = 0;
			}
			// With an empty list, 0 >= 0 holds and the saved app, just set to the current top app,
			// is launched again.
			if(nowIndex >= list.size()) {
				// リストの頭・お尻の処理
				runningPackageName = beforePackageName;
				runningClassName = beforeClassName;
			}
			else {
				// 通常はこちら
				AppSelectionDialog.App app = list.get(nowIndex);
				runningPackageName = app.packageName;
				runningClassName = app.className;
			}
			// Any failure while building or starting the launch intent ends the work silently, and
			// the keyguard is not dismissed.
			try {
				Intent i = new Intent();  
				i.setAction(Intent.ACTION_MAIN);  
				i.addCategory(Intent.CATEGORY_LAUNCHER);  
				// NEW_TASK is needed because the context may not be an Activity;
				// RESET_TASK_IF_NEEDED brings an existing task to the front instead of stacking a
				// new one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
				i.setComponent(new ComponentName(runningPackageName, runningClassName));
				context.startActivity(i);
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				// 画面がロック中の場合のみ対応
				if(km.inKeyguardRestrictedInputMode()) {
					dismissKeyguard(context);
				}
			}
			catch(Exception e) {
				// 起動できなければ何もしない
				return;
			}
		}
	}
	
	/**
	 * 設定で選択された音楽プレイヤーを起動するためのメソッドです
	 * @param context applicationContext等のContextクラスのインスタンス
	 * @param isPlayBack 起動後に再生するかどうか
	 */
	public static void launchMusicPlayer(Context context, boolean isPlayBack) {
        String playerPackageName = getMusicPlayer(context);
        // A null package means no player has been chosen, so the user is told to pick one.
        if(playerPackageName == null) {
        	Toast.makeText(context,
        			R.string.select_music_player_info_text,
        			Toast.LENGTH_LONG).show();
        }
        else {
        	try {
        		Intent i = context.getPackageManager().getLaunchIntentForPackage(playerPackageName);
        		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
        				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		context.startActivity(i);
        	}
        	catch (Exception e) {
        		// The chosen player is gone or has nothing to launch, so there is nothing to play.
        		Toast.makeText(context,
        				R.string.select_music_player_info_text,
        				Toast.LENGTH_LONG).show();
        		return;
			}
        	// The sleep blocks the calling thread for four seconds, so callers should not be on a
        	// thread that must stay responsive.
        	if(isPlayBack) {
                // プレイヤーの起動を待つ
                try {
    				Thread.sleep(4000);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
                // Only this literal counts as the stock player here, so every other package,
                // including the second one accepted by toggleMusic, gets the key-event path.
                if(playerPackageName.equals("com.android.music")) {
                	sendStockMusicPlayerCommand(context, "togglepause");
                }
                else {
                	sendOtherMusicPlayerCommand(context, playerPackageName, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                }
        	}
        }
	}
	
	/**
	 * バイブレーションフィードバックを返すためのメソッドです
	 * @param context applicationContext等のContextクラスのインスタンス
	 */
	public static void startVibrationFeedback(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Feedback is on unless the user turned it off; it is a single 100 ms pulse.
        boolean vib = pref.getBoolean(context.getString(R.string.pref_key_vib_feedback), true);
        if(vib) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
        }
	}
	
	/**
	 * 引数のワークタイプに
	 * フィットするワークを実行します
	 * @param context applicationContext等のContextクラスのインスタンス
	 * @param workType 実行するワークのタイプ
	 */
	public static void launchWithWorkType(Context context, int workType) {
		
		// Work numbers outside 0 to 6 do nothing; 0 shows a screen where the user chooses the
		// work.
		switch (workType) {
		case 0:
			// ワーク選択画面を表示
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // 画面がロック中の場合のみ対応
            if(km.inKeyguardRestrictedInputMode()) {
            	dismissKeyguard(context);
            }
            Intent intent = new Intent(context, ShakeWorkSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            		| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            		| Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
			break;
		case 1:
			// Toggole Vibration mode
			toggleVibrationMode(context);
			break;
		case 2:
			// Music Start and Stop
			toggleMusic(context);
			break;
		case 3:
			// Music Next
			nextMusic(context);
			break;
		case 4:
			// Music Prev
			preMusic(context);
			break;
		case 5:
			// Toggle WiFi
			toggleWifiSetting(context);
			break;
		case 6:
			// Change AutoMode
			changeAutoMode(context);
			break;
		default:
			break;
		}
	}
	
	/**
	 * ロック画面を解除するためのメソッドです
	 * @param context applicationContext等のContextクラスのインスタンス
	 */
    public static void dismissKeyguard(Context context) {
        // NO_HISTORY keeps the activity off the back stack, and NEW_TASK allows starting it from a
        // non-Activity context.
        Intent wakeIntent = new Intent(context, WakeupActivity.class);
        wakeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
        		| Intent.FLAG_ACTIVITY_NEW_TASK
        		| Intent.FLAG_ACTIVITY_NO_USER_ACTION
        		| Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(wakeIntent);
    }
    
    /**
     * Clears the manual flag; commit writes synchronously, so the next launch call already takes
     * the auto-mode path.
     */
    private static void changeAutoMode(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.pref_key_manual_mode_enable), false);
		editor.commit();
    }
    
    private static void toggleVibrationMode(Context context) {
		AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = aManager.getRingerMode();
        // Vibrate goes to normal with a double pulse (start at once, 300 ms on, 100 ms off, 300 ms
        // on, no repeat); any other mode, silent included, goes to vibrate with one 1-second
        // pulse.
        if(mode == AudioManager.RINGER_MODE_VIBRATE) {
        	aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(new long[]{0, 300, 100, 300}, -1);
        }
        else {
        	aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(1000);
        }
    }
	
    /**
     * すべての一般的な音楽プレイヤーの再生・停止を制御するためのメソッドです<br/>
     * 設定画面で選択された音楽プレイヤーを制御します
     * @param context applicationContext等のContextクラスのインスタンス
     */
    public static void toggleMusic(Context context) {
        AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	// When nothing plays, the auto-mode work runs instead, which may launch the player and
    	// start playback.
    	if(aManager.isMusicActive() != true) {
    		// 再生されてないのにpauseを呼び出さないためのif文
    		lanunchWorkOnAutoMode(context);
    	}
    	else {
            String playerPackageName = getMusicPlayer(context);
            if(playerPackageName == null) {
            	Toast.makeText(context,
            			R.string.select_music_player_info_text,
            			Toast.LENGTH_LONG).show();
            }
            else if(playerPackageName.equals(context.getString(R.string.array_item_stock_music_player_package_name)) ||
            		playerPackageName.equals("com.sec.android.app.music")) {
            	sendStockMusicPlayerCommand(context, "togglepause");
            }
            else {
            	sendOtherMusicPlayerCommand(context, playerPackageName, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            }
    	}
    }

    /**
     * すべての一般的な音楽プレイヤーの次の曲にスキップするためのメソッドです<br/>
     * 設定画面で選択された音楽プレイヤーを制御します
     * @param context applicationContext等のContextクラスのインスタンス
     */
    public static void nextMusic(Context context) {
        String playerPackageName = getMusicPlayer(context);
        if(playerPackageName == null) {
        	Toast.makeText(context,
        			R.string.select_music_player_info_text,
        			Toast.LENGTH_LONG).show();
        }
        else if(playerPackageName.equals(context.getString(R.string.array_item_stock_music_player_package_name)) ||
        		playerPackageName.equals("com.sec.android.app.music")) {
        	sendStockMusicPlayerCommand(context, "next");
        }
        else {
        	sendOtherMusicPlayerCommand(context, playerPackageName, KeyEvent.KEYCODE_MEDIA_NEXT);
        }
    }

    /**
     * すべての一般的な音楽プレイヤーの前の曲に戻るためのメソッドです<br/>
     * 設定画面で選択された音楽プレイヤーを制御します
     * @param context applicationContext等のContextクラスのインスタンス
     */
    public static void preMusic(Context context) {
        String playerPackageName = getMusicPlayer(context);
        if(playerPackageName == null) {
        	Toast.makeText(context,
        			R.string.select_music_player_info_text,
        			Toast.LENGTH_LONG).show();
        }
        else if(playerPackageName.equals(context.getString(R.string.array_item_stock_music_player_package_name)) ||
        		playerPackageName.equals("com.sec.android.app.music")) {
        	sendStockMusicPlayerCommand(context, "previous");
        }
        else {
        	sendOtherMusicPlayerCommand(context, playerPackageName, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
    }
    
    /**
     * すべての一般的な音楽プレイヤーのを停止するためのメソッドです<br/>
     * 設定画面で選択された音楽プレイヤーを制御します
     * @param context applicationContext等のContextクラスのインスタンス
     */
    public static void stopMusic(Context context) {
    	String playerPackageName = getMusicPlayer(context);
        // Unlike the other music methods, an unset player here gives no message.
        if(playerPackageName == null) {
        	// プレイヤー未設定時は何もしない
        }
        else if(playerPackageName.equals(context.getString(R.string.array_item_stock_music_player_package_name)) ||
        		playerPackageName.equals("com.sec.android.app.music")) {
        	// Pause is sent before stop, as two separate broadcasts.
        	sendStockMusicPlayerCommand(context, "pause");
        	sendStockMusicPlayerCommand(context, "stop");
        }
        else {
        	sendOtherMusicPlayerCommand(context, playerPackageName, KeyEvent.KEYCODE_MEDIA_STOP);
        }
    }

    /**
     * 設定リストから音楽プレイヤーの情報を取得するためのプライベートなメソッドです<br/>
     * 外部からこのクラスを利用する場合は次のメソッドを利用してください<br/>
     * toggleMusic(Context context)<br/>
     * stopMusic(Context context)<br/>
     * nextMusic(Context context)<br/>
     * preMusic(Context context)<br/>
     * 
     * @param context applicationContext等のContextクラスのインスタンス
     * @return 現在選択されているプレイヤーのパッケージ名
     */
    private static String getMusicPlayer(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no player has been saved.
        return pref.getString(context.getString(R.string.pref_key_music_player), null);
    }

    /**
     * 標準アプリに音楽プレイヤー制御のブロードキャストを送るためのメソッドです<br/>
     * 外部からこのクラスを利用する場合は次のメソッドを利用してください<br/>
     * toggleMusic(Context context)<br/>
     * stopMusic(Context context)<br/>
     * nextMusic(Context context)<br/>
     * preMusic(Context context)<br/> 
     * 
     * @param context applicationContext等のContextクラスのインスタンス
     * @param command ブロードキャストするコマンド
     */
    private static void sendStockMusicPlayerCommand(Context context, String command) {
        // The broadcast names no target package, so any receiver registered for this action gets
        // it.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", command);
        context.sendBroadcast(intent);
    }
    
    /**
     * 標準アプリ以外の音楽プレイヤーにキーイベントのブロードキャストを送るためのメソッドです<br/>
     * 外部からこのクラスを利用する場合は次のメソッドを利用してください<br/>
     * toggleMusic(Context context)<br/>
     * stopMusic(Context context)<br/>
     * nextMusic(Context context)<br/>
     * preMusic(Context context)<br/> 
     * 
     * @param context applicationContext等のContextクラスのインスタンス
     * @param packageName 送信先プレイヤーのパッケージ名
     * @param keyCode 送信するキーコード
     */
    private static void sendOtherMusicPlayerCommand(Context context, String packageName,  int keyCode) {
        // A press is sent as a key-down followed by a key-up, both limited by setPackage to the
        // chosen player.
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.setPackage(packageName);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.setPackage(packageName);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        
        // Up to API level 7 plain broadcasts are used; later levels use ordered broadcasts,
        // delivered to receivers one at a time in priority order, with no permission required.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            context.sendBroadcast(downIntent);
            context.sendBroadcast(upIntent);
        }
		else {
			context.sendOrderedBroadcast(downIntent, null);
			context.sendOrderedBroadcast(upIntent, null);
		}
    }
	
	private static void toggleWifiSetting(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only the exact DISABLED state turns Wi-Fi on; ENABLED and any in-between or unknown
		// state turn it off.
		boolean enable = (wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED);
		wifi.setWifiEnabled(enable);
		// The toast shows the requested state, not a confirmed one.
		Toast.makeText(context, "Wi-Fi : " + (enable?"ON":"OFF"), Toast.LENGTH_SHORT).show();
	}
}
