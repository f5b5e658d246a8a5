/*
 * Main screen built as a TabActivity. It fills ad_layout with an ad view from AdManager, then adds
 * three tabs (general, call and info), each hosting its own activity, and selects the first. The
 * ad view is kept in a field so onDestroy can release it.
 */
package com.sp.shake.free;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.sp.utils.AdManager;

public class JustShakeMainActivity extends TabActivity {
	private View mAdView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// 광고
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_layout);
		// Appended after any existing children, since the index is the current child count.
		mAdView = AdManager.getAdView(this, R.id.ad_layout, false, AdManager.LINEAR_LAYOUT);
		adLayout.addView(mAdView, adLayout.getChildCount(), AdManager.getAdViewLayoutParams(this, mAdView, AdManager.LINEAR_LAYOUT));
		
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab
		Drawable icon = null;

		// general
		try {
			// A missing drawable is ignored: icon stays null and the tab still gets its text
			// label.
			icon = res.getDrawable(R.drawable.ic_tab_settings);
		} catch (NotFoundException e) {
		}
		Intent intent = new Intent().setClass(this, ShakeConfigureActivity.class);
		// The same string serves as both the tab tag and the label.
		spec = tabHost.newTabSpec(getString(R.string.tab_name_general))
		 .setIndicator(getString(R.string.tab_name_general), icon)
		 .setContent(intent);
		tabHost.addTab(spec);

		// call
		icon = null;
		try {
			icon = res.getDrawable(R.drawable.ic_tab_call);
		} catch (NotFoundException e) {
		}
		intent = new Intent().setClass(this, CallRelatedPrefActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.tab_name_call))
		 .setIndicator(getString(R.string.tab_name_call), icon)
		 .setContent(intent);
		tabHost.addTab(spec);

		// info
		icon = null;
		try {
			icon = res.getDrawable(R.drawable.ic_tab_info);
		} catch (NotFoundException e) {
		}
		intent = new Intent().setClass(this, InfoActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.tab_name_info))
		 .setIndicator(getString(R.string.tab_name_info), icon)
		 .setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view created in onCreate.
		AdManager.destroyAdView(mAdView);
	}
}
