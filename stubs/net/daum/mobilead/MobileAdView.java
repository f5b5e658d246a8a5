// Stand-in for the Daum ad SDK (not rebuilt): an empty view that loads and shows no ad.
package net.daum.mobilead;

import android.content.Context;
import android.view.View;

public class MobileAdView extends View {
	public MobileAdView(Context context) {
		super(context);
	}

	public void setAdListener(AdHttpListener listener) {
	}

	public void destroy() {
	}
}
