// Stand-in for the Galsavan ad SDK (not rebuilt): the app and slot codes Ad3dview reads.
package com.galsavan.android.ad;

public class AdCommon {
	private String mAppCode;
	private String mScode;

	public String getAppCode() {
		return mAppCode;
	}

	public String getScode() {
		return mScode;
	}
}
