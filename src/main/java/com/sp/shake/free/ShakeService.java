/*
 * Runs in the background and, according to three boolean preferences read once in onCreate,
 * watches for accelerometer shakes, headset plug-ins and volume-button presses; each enabled mode
 * registers its own receivers there, and onDestroy unregisters them. A shake arrives as a message
 * from ShakeAccSensorListener to mHandler, which acts only while the phone is idle. In always-on
 * shake mode a partial wake lock keeps the sensor running after screen-off until music has been
 * silent for several checks. If no mode is enabled the service stops itself, and SERVICE_ON stays
 * false.
 */
package com.sp.shake.free;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class ShakeService extends Service{
	/**
	 * Seconds between music checks. It is multiplied by 1000 for postDelayed, so 300 means five
	 * minutes.
	 */
	private final static int MUSIC_PLAY_CHECK_TIME = 300;
	/**
	 * Number of silent checks allowed after screen-off before shake detection is dropped.
	 */
	private final static int MUSIC_PLAY_CHECK_COUNT = 3;

    private SensorManager mSensorManager;
    private Sensor mAccSensor;
    /**
     * Non-null only while registered. startSensor uses this as its guard against registering
     * twice.
     */
    private ShakeAccSensorListener mShakeSensorListener;
    private BroadcastReceiver mShakeReceiver;
    private BroadcastReceiver mHeadsetReceiver;
    private BroadcastReceiver mVolumeControlScreenReceiver;
    /**
     * Held only in always-on shake mode. startWakeLockMode creates it once, and both the music
     * checker and onDestroy release it and set it to null.
     */
    private WakeLock mWakeLock;
    /**
     * Created lazily on the first screen-off in volume-control mode and reused after that.
     */
    private VolumeButtonDetector mVolumeDetector;
    
    private boolean mShakeDetectionMode;
    private boolean mHeadsetDetectionMode;
    private boolean mVolumeControlMode;
    /**
     * Set true only after onCreate finds at least one mode enabled, and cleared in onDestroy.
     * Other classes can read it without a service reference.
     */
    public static boolean SERVICE_ON;
    /**
     * Read in mHandler. When true, a detected shake only gives vibration feedback instead of
     * launching the action.
     */
    public static boolean mShakeTestMode;

    /**
     * Remaining silent checks. It is reset to MUSIC_PLAY_CHECK_COUNT on screen-off and whenever
     * music is found playing.
     */
    private int mMusicPlayCnt;
    /**
     * Starting at 3 with no music playing, the runs at 0, 300 and 600 s lower the count to 0. The
     * run at 900 s releases the wake lock and ends the sensor without reposting, so the polling
     * stops.
     */
    private Runnable mMusicPlayChecker = new Runnable() {
		@Override
		public void run() {
			if (mMusicPlayCnt <= 0) {
				if (mWakeLock != null) {
    				mWakeLock.release();
    				mWakeLock = null;
    			}
				endSensor();
			} else {
				AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if (!aManager.isMusicActive()) {
					mMusicPlayCnt--;
				} else {
					// 음악이 플레이 되고있으면 카운트를 리셋한다.
					mMusicPlayCnt = MUSIC_PLAY_CHECK_COUNT;
				}
				mHandler.postDelayed(this, MUSIC_PLAY_CHECK_TIME*1000);
			}
		}
    	
    };
    /**
     * ShakeAccSensorListener is given this handler in startSensor. The message content is ignored;
     * only the current call state decides whether a shake acts.
     */
    private Handler mHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   			super.handleMessage(msg);
   			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
   			int phoneState = telephonyManager.getCallState();
   			
   			// Shakes while ringing or during a call are dropped. The idle case falls through into
   			// default, which only breaks.
   			switch (phoneState) {
   			case TelephonyManager.CALL_STATE_IDLE:
   				// 셰이크 인식!
   				if (mShakeTestMode) {
   					ShakeManager.startVibrationFeedback(ShakeService.this);
   				} else {
   					ShakeManager.launch(ShakeService.this);
   				}
   			default:
   				break;
   			}
   		}
    };
    
    @Override
    public void onCreate() {
    	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// The mode flags are read only here, so this instance keeps the values it started with.
    	mShakeDetectionMode = pref.getBoolean(getString(R.string.pref_key_manner_enable), false);
    	if (mShakeDetectionMode) {
    		boolean alwayEnable = pref.getBoolean(getString(R.string.pref_key_always_enable), false);
    		boolean manualEnable = pref.getBoolean(getString(R.string.pref_key_manual_mode_enable), false);
    		// Always-on behaviour applies only when manual mode is off. Otherwise shake detection
    		// simply follows the screen state.
    		if (alwayEnable && !manualEnable) {
    			// Taken before any screen-off so that the CPU keeps delivering sensor events while
    			// the screen is dark.
    			startWakeLockMode();
    			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
 	           	filter.addAction(Intent.ACTION_SCREEN_OFF);
 	           	mShakeReceiver = new BroadcastReceiver() {
 					@Override
 					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
							// On screen-on, any pending silence countdown is cancelled and the
							// wake lock is retaken if the checker had released it. endSensor nulls
							// the listener so that startSensor registers a fresh one even if the
							// checker had already stopped the sensor.
							mHandler.removeCallbacks(mMusicPlayChecker);
							startWakeLockMode();
							endSensor();
							startSensor();
						} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
							// The sensor stays on at screen-off. The checker starts immediately
							// with the full count.
							mMusicPlayCnt = MUSIC_PLAY_CHECK_COUNT;
							mHandler.post(mMusicPlayChecker);
						}
 					}
 	           	};
	           	registerReceiver(mShakeReceiver, filter);
    		} else {
	           	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	           	filter.addAction(Intent.ACTION_SCREEN_OFF);
	           	// Without always-on mode, shakes are sensed only while the screen is on.
	           	mShakeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
							startSensor();
						} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
							endSensor();
						}
					}
	           	};
	           	registerReceiver(mShakeReceiver, filter);
    		}
           	
           	// Registers at once, because no SCREEN_ON broadcast comes for a screen that is already
           	// on.
           	startSensor();
    	}
    	
    	mHeadsetDetectionMode = pref.getBoolean(getString(R.string.pref_key_headset_enable), false);
    	if (mHeadsetDetectionMode) {
	    	mHeadsetReceiver = new BroadcastReceiver() {
	    		@Override
				public void onReceive(Context context, Intent intent) {
					// A missing "state" extra defaults to 0 and is treated as unplugged; only
					// plug-in events act, not the sticky one that registering hands back.
					int state = intent.getIntExtra("state", 0);
					if (state >= 1 && !isInitialStickyBroadcast()) {
						// 현재 동작중인 음악이 없으면 플레이어 실행
						// 동작중인 음악이 있으면 일시중지/재생
						String work = pref.getString(context.getString(R.string.pref_key_headset_work), 
								context.getString(R.string.array_item_work_list_not_play_play_music));
						
						if (work.equals(context.getString(R.string.array_item_work_list_not_running_player))) {
							ShakeManager.launchMusicPlayer(context, false);
							
				            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				            boolean isScreenOn = pm.isScreenOn();
				            if (!isScreenOn) {
				            	ShakeManager.dismissKeyguard(context);
				            }
						} else if (work.equals(context.getString(R.string.array_item_work_list_not_play_play_music))) {
							AudioManager aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
							// launchMusicPlayer gets true only when no music is currently active.
							if (aManager.isMusicActive()) {
								ShakeManager.launchMusicPlayer(context, false);
							} else {
								ShakeManager.launchMusicPlayer(context, true);
							}
						}
					}
				}
	    	};
	    	registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    	}
    	
    	mVolumeControlMode = pref.getBoolean(getString(R.string.pref_key_volume_music_control), false);
    	if (mVolumeControlMode) {
    		// Volume-button detection runs only while the screen is off. Screen-off starts the
    		// detector, and screen-on cancels all of its pending polls.
    		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
           	filter.addAction(Intent.ACTION_SCREEN_OFF);
           	mVolumeControlScreenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						if (mVolumeDetector != null) {
							mVolumeDetector.close();
						}
					} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						if (mVolumeDetector == null) {
							// Created from the receiver's thread, where registered broadcasts are
							// delivered, so the detector's polls run on that same looper.
							mVolumeDetector = new VolumeButtonDetector(new Handler());
						}
						mVolumeDetector.start();
					}
				}
           	};
           	registerReceiver(mVolumeControlScreenReceiver, filter);
        }
    	
    	if (!mShakeDetectionMode && !mHeadsetDetectionMode && !mVolumeControlMode) {
    		stopSelf();
    	} else {
	    	// The ongoing notification and startForeground happen only when the icon preference is
	    	// on, which is the default.
	    	boolean iconBar = pref.getBoolean(getString(R.string.pref_key_notification_icon_enable), true);
	        if (iconBar) {
	        	int icon = R.drawable.icon;
	        	// A selection value that matches none of the entries keeps R.drawable.icon.
	        	String iconSelection = pref.getString(getString(R.string.pref_key_icon_selection),
	        			getString(R.string.array_item_icon_list_default));
	        	if (iconSelection.equals(getString(R.string.array_item_icon_list_default))) {
	        		icon = R.drawable.icon;
	        	} else if (iconSelection.equals(getString(R.string.array_item_icon_list_none))) {
	        		icon = R.drawable.ntf_icon_tran;
	        	} else if (iconSelection.equals(getString(R.string.array_item_icon_list_new))) {
	        		icon = R.drawable.ntf_icon_text;
	        	} else if (iconSelection.equals(getString(R.string.array_item_icon_list_new_2))) {
	        		icon = R.drawable.ntf_icon_2;
	        	}
		        Intent intent = new Intent(this, JustShakeMainActivity.class);
		        intent.putExtra("sputnik", "sputnik");
		        intent.putExtra(getPackageName(), getPackageName());
		        PendingIntent mainIntent = PendingIntent.getActivity(this, 0, intent, 0);
		        
		        Notification ntf = new Notification(icon, getString(R.string.app_name), System.currentTimeMillis());
		        ntf.when = System.currentTimeMillis();
		        ntf.flags |= Notification.FLAG_ONGOING_EVENT;
		        ntf.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notification_content_text), mainIntent);
		        startForeground(ShakeMannerSensorManager.NOTIFICATION_ID, ntf);
	        }
	        // Set even when no notification was shown.
	        SERVICE_ON = true;
    	}
    }
    
    /**
     * Creates and acquires the lock only when none is held, so repeated screen-on events don't
     * stack acquisitions.
     */
    private void startWakeLockMode() {
		if (mWakeLock == null) {
        	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        	mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        	mWakeLock.acquire();
		}
	}
	
	/**
	 * Looks up the accelerometer on every call. If the device has none, nothing is registered and
	 * endSensor later does nothing.
	 */
	private void startSensor() {
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccSensor != null && mShakeSensorListener == null) {
        	mShakeSensorListener = new ShakeAccSensorListener(mHandler, this);
        	mSensorManager.registerListener(mShakeSensorListener, mAccSensor, SensorManager.SENSOR_DELAY_UI);
        }
	}
	
	private void endSensor() {
        if (mAccSensor != null) {
        	// Clearing the listener afterwards is what lets the next startSensor register again.
        	mSensorManager.unregisterListener(mShakeSensorListener, mAccSensor);
    		mShakeSensorListener = null;
        }
	}
    
    @Override
    public void onDestroy() {
    	// Each block mirrors its onCreate branch, so only receivers that were actually registered
    	// are unregistered.
    	if (mShakeDetectionMode) {
    		endSensor();
    		if (mWakeLock != null) {
    			mWakeLock.release();
    			mWakeLock = null;
    		}
    		if (mShakeReceiver != null) {
    			unregisterReceiver(mShakeReceiver);
    		}
    	}
    	if (mHeadsetDetectionMode) {
    		if (mHeadsetReceiver != null) {
    			unregisterReceiver(mHeadsetReceiver);
    		}
    	}
    	if (mVolumeControlMode) {
    		if (mVolumeControlScreenReceiver != null) {
    			unregisterReceiver(mVolumeControlScreenReceiver);
    		}
    	}
    	// Called whether or not the icon preference caused a notification to be shown.
    	ShakeMannerSensorManager.unregisterNotificationBarIcon(this);
    	// Needed because the detector's handler polls would otherwise keep running after the
    	// service ends.
    	if (mVolumeDetector != null) {
    		mVolumeDetector.close();
    	}
    	SERVICE_ON = false;
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service. Binding returns no interface.
		return null;
	}
	
	/**
	 * Runs a chain of Runnables on one Handler. mMusicStartDetector polls every 5 s until music
	 * plays, then starts mMusicEndDetector and mVolumeChecker. mVolumeChecker samples STREAM_MUSIC
	 * every 200 ms; a one-step change hands off to mFireChecker, which turns the presses into a
	 * track command and then resumes sampling. close removes all four Runnables.
	 */
	class VolumeButtonDetector {
		/**
		 * Baseline volume, updated by mVolumeChecker on every non-trigger sample and by
		 * mFireChecker after each decision.
		 */
		private int mBeforeVolume;
		private int mCurrentVolume;
		private Handler mHandler;
		
		Runnable mMusicStartDetector = new Runnable() {
			
			@Override
			public void run() {
				AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				boolean isMusicActive = aManager.isMusicActive();
				if (isMusicActive) {
					mHandler.post(mMusicEndDetector);
					mHandler.post(mVolumeChecker);
				} else {
					mHandler.postDelayed(this, 5000);
				}
			}
			
		};
		
		Runnable mMusicEndDetector = new Runnable() {
			// Counts consecutive silent polls. On the first silent poll it goes from 0 to 1 and
			// reposts; on a second silent poll 5 s later, volume polling stops and the chain goes
			// back to waiting for music.
			int endCnt;
			@Override
			public void run() {
				AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				boolean isMusicActive = aManager.isMusicActive();
				if (!isMusicActive) {
					if (endCnt >= 1) {
						mHandler.removeCallbacks(mVolumeChecker);
						mHandler.removeCallbacks(mFireChecker);
						mHandler.post(mMusicStartDetector);
						
						endCnt = 0;
					} else {
						endCnt++;
						mHandler.postDelayed(this, 5000);
					}
				} else {
					endCnt = 0;
					mHandler.postDelayed(this, 5000);
				}
			}
		};
		
		Runnable mVolumeChecker = new Runnable() {
			@Override
			public void run() {
				AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				mCurrentVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				// mCurrentVolume 과 mBeforeVolume이 차이가 1이면 명령을 내리지 않고 다시 체크한다.
				if (Math.abs(mBeforeVolume - mCurrentVolume) == 1) {
					// 차이가 1이면 다른 명령을 줬을 수 있기 때문에 200ms동안 멈춰서 다시 체크
					mHandler.postDelayed(mFireChecker, 200);
				} else {
					// Any change other than one step becomes the new baseline without action. For
					// example, a jump from 5 to 8 is just absorbed. This runnable is not reposted
					// on the trigger path, because mFireChecker reposts it.
					mBeforeVolume = mCurrentVolume;
					mHandler.postDelayed(this, 200);
				}
			}
		};
		
		Runnable mFireChecker = new Runnable() {
			@Override
			public void run() {
				AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int volume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				// mCurrentVolume 이 mBeforeVolume보다 2차이라는 것은 최소 200ms동안 명령이 2번 들어왔다는 것을 의미한다.
				// 200ms동안 2번 이상 명령된 것이 감지된 것이다.
				// mCurrentVolume이 mBeforeVolume보다 크다면 다음곡으로 True, 작다면 이전곡으로 True
				if ((Math.abs(mBeforeVolume - volume) == 2)
						|| (mBeforeVolume == volume)) {
					ShakeManager.startVibrationFeedback(ShakeService.this);
					if (volume > mBeforeVolume) {
						volume -= 2;
						ShakeManager.nextMusic(ShakeService.this);
						// Flags of 0 restore the volume without showing the system volume UI.
						aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					} else if (volume < mBeforeVolume) {
						volume += 2;
						ShakeManager.preMusic(ShakeService.this);
						aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					} else {
						ShakeManager.toggleMusic(ShakeService.this);
					}
				}
				
				// Whether or not an action fired, the observed or restored volume becomes the new
				// baseline.
				mCurrentVolume = volume; 
				mBeforeVolume = mCurrentVolume;
				
				mHandler.post(mVolumeChecker);
			}
		};
		
		public VolumeButtonDetector(Handler handler) {
			mHandler = handler;
		}
		
		public void start() {
			// Called on every screen-off, after screen-on has called close. The chain always
			// restarts from waiting for music.
			mHandler.post(mMusicStartDetector);
		}
		
		public void close() {
			mHandler.removeCallbacks(mFireChecker);
			mHandler.removeCallbacks(mVolumeChecker);
			mHandler.removeCallbacks(mMusicEndDetector);
			mHandler.removeCallbacks(mMusicStartDetector);
		}
	}
}
