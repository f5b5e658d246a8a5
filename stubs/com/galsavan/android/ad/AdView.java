// Stand-in for the Galsavan ad SDK (not rebuilt): an empty view that loads and shows no ad.
package com.galsavan.android.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener adListener) {
	}

	public boolean isChargeableAd() {
		return false;
	}
}
