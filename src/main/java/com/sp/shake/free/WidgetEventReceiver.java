/*
 * On each broadcast, inverts the stored shake-enable preference and saves it. It then asks
 * ShakeMannerSensorManager to restart the shake service and ShakeWidget to redraw. A missing
 * preference counts as false, so the first broadcast turns the feature on.
 */
package com.sp.shake.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 셰이크 서비스를 키고 끄고 한다.

   		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean sensorable = pref.getBoolean(context.getResources().getString(R.string.pref_key_manner_enable), false);
    	if (sensorable == true) {
    		sensorable = false;
    	} else {
    		sensorable = true;
    	}
    	
    	// 설정 상태 저장
    	pref.edit().putBoolean(context.getString(R.string.pref_key_manner_enable), sensorable).commit();
    	
    	// 서비스 재시작
    	ShakeMannerSensorManager.restartShakeService(context);
    	
    	// 위젯 상태 업데이트
    	ShakeWidget.updateWidget(context);
	}
}
