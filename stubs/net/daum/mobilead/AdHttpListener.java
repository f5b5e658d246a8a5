// Stand-in for the Daum ad SDK (not rebuilt): the callbacks AdManager implements.
package net.daum.mobilead;

public interface AdHttpListener {
	public void didDownloadAd_AdListener();
	public void failedDownloadAd_AdListener(int errorCode, String message);
}
