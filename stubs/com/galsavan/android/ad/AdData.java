// Stand-in for the Galsavan ad SDK (not rebuilt): one ad's id and link, as Ad3dview reads them.
package com.galsavan.android.ad;

public class AdData {
	private String mId;
	private String mLink;

	public String getId() {
		return mId;
	}

	public String getLink() {
		return mLink;
	}
}
