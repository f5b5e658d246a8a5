package com.sp.shake.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * Info tab: the app's version, the paid-version notice, feedback on the store page and the other
 * products.
 */
public class InfoActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_main);

		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView)findViewById(R.id.version_text)).setText(version);
		} catch (NameNotFoundException e) {
		}

		findViewById(R.id.info_pro_btn).setOnClickListener(this);
		findViewById(R.id.info_feedback_btn).setOnClickListener(this);
		findViewById(R.id.info_products_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.info_pro_btn:
			PurchaseDialog.showWithInfoMessage(this);
			break;
		case R.id.info_feedback_btn:
			// 이 앱의 마켓 페이지
			startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=" + getPackageName())));
			break;
		case R.id.info_products_btn:
			startActivity(new Intent(this, SPSoftProductActivity.class));
			break;
		}
	}
}
