// Stand-in for the AdMob SDK (not rebuilt): the banner size AdManager asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
