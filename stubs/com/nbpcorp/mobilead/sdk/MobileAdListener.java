// Stand-in for the AdPost ad SDK (not rebuilt): the callback AdManager implements; 0 is success.
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
	public void onReceive(int code);
}
