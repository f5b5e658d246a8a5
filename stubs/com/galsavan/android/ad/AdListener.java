// Stand-in for the Galsavan ad SDK (not rebuilt): the callbacks AdManager implements.
package com.galsavan.android.ad;

public interface AdListener {
	public void onReceiveAd();
	public void onFailedToReceiveAd(boolean error);
	public void onCloseInterstitialAd();
}
