/*
 * A title-less activity that shows the purchase notice dialog over a full-screen frame and cancels
 * the notification with NOTIFICATION_ID on creation. Any touch on the frame finishes the activity.
 */
package com.sp.shake.free;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

public class PurchaseDialogLauncher extends Activity {
	/**
	 * Must equal the id of the notification this activity is meant to clear.
	 */
	public static int NOTIFICATION_ID = 343;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PurchaseDialog.showWithInfoMessage(this);
		
		FrameLayout backFrameLayout = new FrameLayout(this);
		backFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		backFrameLayout.setFocusable(true);
		backFrameLayout.setFocusableInTouchMode(true);
		backFrameLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Returning false leaves the touch unconsumed after finish() is requested.
				return false;
			}
		});
		setContentView(backFrameLayout);
		
		NotificationManager nm = (NotificationManager) 
			getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
	}
}
