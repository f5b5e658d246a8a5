// Stand-in for the AdMob SDK (not rebuilt): an ad request, and why one failed.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
