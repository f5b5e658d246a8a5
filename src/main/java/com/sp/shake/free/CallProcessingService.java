/*
 * Runs for the span of one call and turns sensor input into call actions: shakes seen by
 * ShakeAccSensorListener reach mHandler, which answers a ringing call or ends an active one.
 * Turning the phone face down mutes the ringer, laying it down and then jolting it lowers the ring
 * volume, and a covered proximity sensor blocks shake actions. The call state captured in onCreate
 * decides which features start, and the ring-only features start only if the service began while
 * ringing. ShakePhoneStateListener drops the ring sensors and restores the saved ring volume once
 * the call goes off-hook, then on idle vibrates if enabled, restores the volume again and stops
 * the service.
 */
package com.sp.shake.free;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class CallProcessingService extends Service implements SensorEventListener {

	private TelephonyManager mTelephonyManager;
	private ShakePhoneStateListener mPhoneStateListener;
	private SensorManager mSensorManager;
	private Sensor mAccSensor;
	/**
	 * A second accelerometer reference, registered to this service for the lay-and-jolt volume
	 * feature, while mAccSensor feeds the shake listener; onDestroy unregisters each from its own
	 * listener.
	 */
	private Sensor mAccSensorForVolumeControl;
	private Sensor mOriSensor;

	// 有効フラグ
	private boolean mAnswerCallByShake;
	private boolean mEndCallByShake;
	/**
	 * Set once the face-down gesture has muted the ringer; it stops the mute from repeating and
	 * tells the off-hook and idle paths that the ring volume must be restored.
	 */
	private boolean mSilentChage;
	private boolean mCallEndAlarmEnable;

	// フラグ
	private boolean mIsPhoneLay;
	/**
	 * Set once the ring volume has been lowered to mRingDownVolume, so the drop happens at most
	 * once and is undone later.
	 */
	private boolean mIsRingDown;
	/**
	 * Records that the call reached off-hook at least once, so the end-of-call vibration fires for
	 * connected calls and not for a ring that stopped unanswered.
	 */
	private boolean mIsOffHookState;

	// フラグ(有効時のみ変化する)
	private boolean mOpenPhone;
	/**
	 * Driven by the proximity sensor: true while it reads 0 (covered); while true, shake messages
	 * neither answer nor end a call.
	 */
	private boolean mIsInPocket;

	// 開始時のコール状態
	private int mStartCallState;

	// ポケット判定用
	private Sensor mProxSensor;

	// シェイク検知時の応答・終話処理
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message counts as one shake and its content is ignored; the live call state
			// picks the action, so a shake while ringing answers, a shake during a call ends it,
			// and in any other state nothing happens.
			int phoneState = mTelephonyManager.getCallState();
			if (mAnswerCallByShake && phoneState == TelephonyManager.CALL_STATE_RINGING) {
				Log.i("test", "answer call");
				if (!mIsInPocket) {
					vibrate();
					try {
						// The reflective answer is tried first, and any Throwable from it falls
						// back to a simulated headset button press.
						answerPhoneAidl(CallProcessingService.this);
					} catch (Throwable e) {
						togglePhoneHeadsethook(CallProcessingService.this);
					}
					// Stamped only on a shake answer; mPhoneRcvTime starts at 0, so a call
					// answered any other way can be ended by shake at once.
					mPhoneRcvTime = System.currentTimeMillis();
				}
			} else if(mEndCallByShake && phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (!mIsInPocket) {
					if (System.currentTimeMillis() - mPhoneRcvTime >= 4000) { // 応答後4秒たってないと終了できない
						vibrate();
						try {
							rejectPhoneAidl(CallProcessingService.this);
						} catch (Throwable e) {
							togglePhoneHeadsethook(CallProcessingService.this);
						}
					}
				}
			} 
		}
	};

	// 加速度センサー用リスナー
	private ShakeAccSensorListener mShakeSensorListener;

	// 変化させる前の音量
	private int mBeforeRingerVol;
	private int mRingDownVolume;

	// PhoneLay検知用
	private int mPhoneLayCheckCount;
	// シェイクで応答した時間
	private long mPhoneRcvTime;

	/**
	 * AIDLで電話に出るメソッド
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void answerPhoneAidl(Context context) throws Exception {
		// Reaches the hidden getITelephony method of the device's TelephonyManager class by
		// reflection; if the method is missing, inaccessible or the call is refused, the exception
		// propagates to the caller, which falls back to togglePhoneHeadsethook. The ringer is
		// silenced before the call is answered.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Class c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.silenceRinger();
		telephonyService.answerRingingCall();
	}

	/**
	 * AIDLで電話を切るメソッド
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void rejectPhoneAidl(Context context) throws Exception {
		// Same reflective lookup as answerPhoneAidl, then ends the active call; failures propagate
		// so callers can fall back.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = Class.forName(tm.getClass().getName());
		Method m = c.getDeclaredMethod("getITelephony");
		m.setAccessible(true);
		ITelephony telephonyService = (ITelephony) m.invoke(tm);
		telephonyService.endCall();
	}

	/**
	 * Simulates pressing and releasing the wired headset button by sending a key-down and then a
	 * key-up media-button broadcast, which only receivers holding CALL_PRIVILEGED get; both halves
	 * are sent so receivers see a complete press.
	 */
	public static void togglePhoneHeadsethook(Context context) {
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
		context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

		KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
		context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");
	}

	private void vibrate() {
		// Posted as a Runnable, so it runs on the handler's thread without passing through
		// handleMessage and is not taken for a shake.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
			}

		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// TelephonyManagerの取得と状態の確認
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Captured once; later code compares against it to tell an incoming call that started
		// ringing from one that was already active when the service started.
		mStartCallState = mTelephonyManager.getCallState();
		// SensorManagerの取得
		mSensorManager = (SensorManager) CallProcessingService.this.getSystemService(Context.SENSOR_SERVICE);
		// AudioManagerの取得
		AudioManager sensorAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Saved before any feature changes the ring volume, so recoveryRingVolume returns to the
		// level the call started with.
		mBeforeRingerVol = sensorAudio.getStreamVolume(AudioManager.STREAM_RING);

		// 着信時の場合のみ
		if (mStartCallState == TelephonyManager.CALL_STATE_RINGING) {
			// シェイク着信の設定を取得
			mAnswerCallByShake = pref.getBoolean(this.getString(R.string.pref_key_call_receive_enable), false);
			// シェイク着信が有効の場合のみ判定
			if (mAnswerCallByShake) {
				// 加速度センサーの取得
				if (mAccSensor == null) {
					mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}
				// 加速度センサー登録
				registerAccSensor();

				// ポケットに入っている場合に無効にするか
				boolean useProx = pref.getBoolean(this.getString(R.string.pref_key_proximity_sensor), true);
				// ポケット無効有効時
				if (useProx) {
					// 近接センサーの取得
					mProxSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
					// 取得出来た場合
					if (mProxSensor != null) {
						// 登録
						mSensorManager.registerListener(this, mProxSensor, SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
			}

			// サイレントモード切替が有効ならリスナーを登録する
			boolean silentChangeEnable = pref.getBoolean(this.getString(R.string.pref_key_silent_mode_enable), false);
			if (silentChangeEnable) {
				// オリエンテーションセンサーの取得
				mOriSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				if (mOriSensor != null) {
					// 登録
					mSensorManager.registerListener(this, mOriSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}

			// 置くだけ減音の有効無効を取得
			boolean ringDownEnable = pref.getBoolean(this.getString(R.string.pref_key_ring_volume_down_enable), false);
			// Lowering applies only when the ringer is in normal mode; mRingDownVolume defaults to
			// 1 if the user never picked a level.
			if (sensorAudio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && ringDownEnable) {
				// 置くだけ減音設定を取得
				mRingDownVolume = pref.getInt(this.getString(R.string.pref_key_ring_volume_down_change_volume), 1);
				if (mAccSensorForVolumeControl == null) {
					// 加速度センサーの取得
					mAccSensorForVolumeControl = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}
				// 加速度センサー登録
				mSensorManager.registerListener(this, mAccSensorForVolumeControl, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		// Read whatever the starting state, so a service started during an active call can still
		// end it by shake.
		mEndCallByShake = pref.getBoolean(this.getString(R.string.pref_key_call_end_enable), false);
		if (mEndCallByShake) {
			// 加速度センサーの取得
			if (mAccSensor == null) {
				mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			// 加速度センサー登録
			registerAccSensor();
		}

		// 通話終了時の通知設定を取得します
		mCallEndAlarmEnable = pref.getBoolean(this.getString(R.string.pref_key_call_end_alarm), false);

		// リスナーを生成する
		mPhoneStateListener = new ShakePhoneStateListener();
		// リスナーをTelephonyManagerに登録する
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each sensor is unregistered from the listener it was registered with, the shake
		// accelerometer from mShakeSensorListener and the others from this service; fields already
		// cleared by the off-hook path are skipped.
		Log.i("test", "shake service exit");
		// センサーリスナーがnullでない場合
		if (mAccSensor != null) {
			// リスナーを登録解除する
			mSensorManager.unregisterListener(mShakeSensorListener, mAccSensor);
			// リスナーをnullに
			mAccSensor = null;
		}
		if (mAccSensorForVolumeControl != null) {
			// リスナーを登録解除する
			mSensorManager.unregisterListener(this, mAccSensorForVolumeControl);
			// リスナーをnullに
			mAccSensorForVolumeControl = null;
		}
		if (mOriSensor != null) {
			// リスナーを登録解除する
			mSensorManager.unregisterListener(this, mOriSensor);
			// リスナーをnullに
			mOriSensor = null;
		}
		if (mProxSensor != null) {
			// リスナーを登録解除する
			mSensorManager.unregisterListener(this, mProxSensor);
			// リスナーをnullに
			mProxSensor = null;
		}
	}

	/**
	 * Drives the service's lifetime from call-state changes; it is registered at the end of
	 * onCreate and unregisters itself on idle.
	 */
	class ShakePhoneStateListener extends PhoneStateListener {
		/**
		 * TelephonyManagerの属する電話の状態が変化したときに呼ばれるメソッド
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// 通話状態が発生したとき
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				Log.i("test", "CALL_STATE_OFFHOOK");
				// Ring-only sensors matter only until the call is answered, so on off-hook they
				// are dropped and any ring volume change is undone, but only when the service
				// began with the phone ringing.
				if (mStartCallState == TelephonyManager.CALL_STATE_RINGING) {
					// 置くだけ減音のリスナーを登録解除する
					if (mAccSensorForVolumeControl != null) {
						mSensorManager.unregisterListener(CallProcessingService.this, mAccSensorForVolumeControl);
						mAccSensorForVolumeControl = null;
					}

					// サイレントモード切替のリスナーを登録解除する
					if (mOriSensor != null) {
						mSensorManager.unregisterListener(CallProcessingService.this, mOriSensor);
						mOriSensor = null;
					}

					// 近接センサーのリスナーを登録解除する
					if (mProxSensor != null) {
						mSensorManager.unregisterListener(CallProcessingService.this, mProxSensor);
						mProxSensor = null;
					}

					// 着信音量を戻す
					if (mSilentChage || mIsRingDown) {
						recoveryRingVolume();
					}
				}
				mIsOffHookState = true;
			}

			// 通話状態が終了したとき
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				Log.i("test", "CALL_STATE_IDLE");

				// 必要があれば振動で通知する
				if (mCallEndAlarmEnable && mIsOffHookState) {
					// Vibrates for 200 ms only if the call was connected, then blocks the
					// callback's thread for the same 200 ms before the service stops.
					Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibe.cancel();
					vibe.vibrate(200);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}

				// 通話状態リスナーを登録解除する
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
				// 着信音量を変更していたら戻す
				if (mSilentChage || mIsRingDown) {
					recoveryRingVolume();
				}
				// 自身を終わらせる
				stopSelf();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 加速度センサーのリスナの登録
	 */
	private void registerAccSensor() {
		// The null check lets onCreate call this from both the answer and the end features; only
		// the first call creates the listener and registers it, at the faster SENSOR_DELAY_GAME
		// rate.
		if (mShakeSensorListener == null) {
			mShakeSensorListener = new ShakeAccSensorListener(mHandler, CallProcessingService.this);
			mSensorManager.registerListener(mShakeSensorListener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 角度変化を調べる
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int mode = aManager.getRingerMode();

			if (mOriSensor != null) {
				// Face-down test on orientation angles: pitch below -160 degrees with roll within
				// ±35. Pitch -170 with roll 10 mutes; pitch -150 instead sets mOpenPhone. Muting
				// needs mOpenPhone, so a phone already lying face down when the service starts is
				// not muted until it has first been seen in another position.
				if (event.values[1] < -160 && Math.abs(event.values[2]) < 35 && mOpenPhone == true) {
					if (mode != AudioManager.RINGER_MODE_SILENT && !mSilentChage) {
						// Sets the ring stream to 0 and also silences the current ringer by
						// reflection; if the reflective part fails, only the volume change
						// remains.
						aManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
						try {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							Class c = Class.forName(tm.getClass().getName());
							Method m = c.getDeclaredMethod("getITelephony");
							m.setAccessible(true);
							ITelephony telephonyService = (ITelephony) m.invoke(tm);
							telephonyService.silenceRinger();
						} catch (Throwable e) {
						}

						mSilentChage = true;
					}
				} else if (event.values[1] >= -160 || Math.abs(event.values[2]) >= 35) {
					// 伏せられていない状態を一度検知した
					mOpenPhone = true;
				}
			}
		} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (event.values[0] == 0) {
				mIsInPocket = true;
			} else {
				mIsInPocket = false;
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Sum of absolute axis accelerations in m/s²; a phone lying flat reads about 9.8
			// (gravity), under the threshold of 12, while a jolt pushes the sum above it.
			float acc = Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2]);

			// 着信音量が下がっていないときかつ置いたときかつ振動が起こったとき
			if (!mIsRingDown && mIsPhoneLay && acc > 12) {
				AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				aManager.setStreamVolume(AudioManager.STREAM_RING, mRingDownVolume, 0);
				mIsRingDown = true;
			}
			// 置かれているかの判定
			if (!mIsPhoneLay && acc < 12) {
				// Counts readings below 12 until the fourth marks the phone as laid; the count is
				// never reset, so the four readings need not be consecutive.
				mPhoneLayCheckCount++;
				if (mPhoneLayCheckCount > 3) {
					mIsPhoneLay = true;
				}
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 音量を通話前の音量に戻す
	 */
	private void recoveryRingVolume() {
		AudioManager sensorAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Restores the ring volume saved in onCreate; both the off-hook and the idle paths can
		// reach this, and setting the same level twice has the same result.
		sensorAudio.setStreamVolume(AudioManager.STREAM_RING, mBeforeRingerVol, 0);
	}

}
