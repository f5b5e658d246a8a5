// Stand-in for the AdPost ad SDK (not rebuilt): an empty view that loads no ad. Each start is
// answered, after the caller has placed the view, with a failure code, as the SDK does offline.
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MobileAdView extends View {
	public static final int ERROR_NO_AD = -1;

	private MobileAdListener mListener;

	public MobileAdView(Context context) {
		super(context);
	}

	public void setListener(MobileAdListener listener) {
		mListener = listener;
	}

	public void setChannelID(String channelId) {
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onReceive(ERROR_NO_AD);
				}
			}
		});
	}

	public void stop() {
	}

	public void destroy() {
		mListener = null;
	}
}
