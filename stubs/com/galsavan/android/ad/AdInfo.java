// Stand-in for the Galsavan ad SDK (not rebuilt): the app's ad settings, kept and unused.
package com.galsavan.android.ad;

public class AdInfo {
	public void initData(String appCode, String adType, String gender, String age, String gps,
			String effect, String allowCall, int reloadInterval, boolean test) {
	}
}
