/*
 * Works as a product list screen whose buttons send the user to a store page for each listed app.
 * At creation it looks through the launcher activities that belong to this package. The first
 * class name that matches one of three license-checking names sets mStore and the button label; if
 * none matches, the MARKET defaults stay. The four buttons are then wired through
 * setProductsEvent. Each click reads mStore and either launches an installed store app, opens a
 * tstore or market URI, or shows a toast telling the user what to search for.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

public class SPSoftProductActivity extends Activity {
	/**
	 * Store selectors used by the switch in onClick; mStore stays MARKET unless a matching
	 * license-checking activity is found.
	 */
	private final int MARKET = 0;
	private final int T = 1;
	private final int OLLEH = 2;
	private final int OZ = 3;
	private int mStore = MARKET;

	/**
	 * Label given to every product button; the scan below may replace it, which is why the scan
	 * must run before any setProductsEvent call.
	 */
	private String mBtnText = "FREE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.spsoft_product_main);

        // The launcher query returns activities from all apps, so the loop keeps only entries from
        // this package.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> appList = getPackageManager().queryIntentActivities(mainIntent, 0);

        for (int i=0; i<appList.size(); i++ ) {
            ResolveInfo info = appList.get(i);
            // The first matching class name wins because each branch breaks; later entries are not
            // examined.
            if(info.activityInfo.packageName.equals(this.getPackageName())) {
               	if (info.activityInfo.name.equals("com.sp.license.LicenseCheckingT")) {
               		mStore = T;
               		mBtnText = "다운";
               		break;
               	}
               	else if(info.activityInfo.name.equals("com.sp.license.LicenseCheckingShow")) {
               		mStore = OLLEH;
               		mBtnText = "다운";
               		break;
               	}
               	else if(info.activityInfo.name.equals("com.sp.license.LicenseCheckingOZ")) {
               		mStore = OZ;
               		mBtnText = "다운";
               		break;
               	}
            }
        }

		// 1. SAP
		setProductsEvent(R.id.spsoft_sap_button, "스마트 앱 프로텍터", "0000077580","com.sp.protector.free");

		// 2. Privacy Protector lite
		setProductsEvent(R.id.spsoft_privacy_button, "프라이버시 프로텍터", "0000127401","com.sp.privacyprotector.free");

		// 3. Just Shake lite
		setProductsEvent(R.id.spsoft_shake_button, "Just Shake", "0000035201","com.sp.shake.free");

		// 4. 전화연결알리미 lite
		setProductsEvent(R.id.spsoft_connection_alarm_button, "전화연결알리미", "0000035199","com.sp.connectionalarm.free");
	}

	/**
	 * mBtnText is read once, here, while mStore is read at click time; tAID is used only in the T
	 * case, packageName only in MARKET, and appName only in the OZ and OLLEH toasts.
	 */
	private void setProductsEvent(int btnId, final String appName, final String tAID, final String packageName) {
        Button productLinkBtn = (Button)findViewById(btnId);
        productLinkBtn.setText(mBtnText);
        productLinkBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String AppName = "'" + appName + "'";
				Intent intent  = null;
				// intent stays null when the chosen store app is not installed, so the check at
				// the end starts nothing.
				switch(mStore) {
				case OZ:
					ComponentName ozCmpName = getComponentName(SPSoftProductActivity.this, "android.lgt.appstore");
					// OZ returns early, while OLLEH relies on intent still being null to skip
					// startActivity.
					if(ozCmpName == null) {
						Toast.makeText(SPSoftProductActivity.this, "오즈 스토어를 실행한후 " + AppName + "로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
	    				intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    				// NEW_TASK opens the store in its own task, and RESET_TASK_IF_NEEDED
	    				// brings an existing store task to its launch state.
	    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    				intent.setComponent(ozCmpName);
	    				Toast.makeText(SPSoftProductActivity.this, "검색어 : " + AppName + ", 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
	    				Toast.makeText(SPSoftProductActivity.this, "검색어 : " + AppName + ", 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
					break;
				case OLLEH:
					ComponentName cmpName = getComponentName(SPSoftProductActivity.this, "com.kt.olleh.istore");
					if(cmpName == null) {
						Toast.makeText(SPSoftProductActivity.this, "올레마켓을 실행한후 " + AppName + "로 검색하세요. 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
					else
					{
						intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
	    				intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    				intent.setComponent(cmpName);

	    				Toast.makeText(SPSoftProductActivity.this, "검색어 : " + AppName + ", 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
	    				Toast.makeText(SPSoftProductActivity.this, "검색어 : " + AppName + ", 일부 버전이 낮을수 있지만 일주일 내 업데이트 됩니다.", Toast.LENGTH_LONG).show();
					}
					break;
				case T:
					intent =new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("tstore://PRODUCT_VIEW/" +tAID+"/0"));
					break;
				case MARKET:
					intent =new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
					break;
				}

				if(intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Returns the component of the first launcher activity found in the given package, or null
	 * when that package has no launcher activity, which the caller treats as the store not being
	 * installed.
	 */
	private static ComponentName getComponentName(Context context, String packageName) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> appResolveList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		for (int i = 0; i < appResolveList.size(); i++) {
			if (appResolveList.get(i).activityInfo.packageName.equals(packageName)) {
				return new ComponentName(packageName, appResolveList.get(i).activityInfo.name);
			}
		}
		
		return null;
	}
}
