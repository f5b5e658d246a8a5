// Stand-in for the TriD 3D ad engine (not rebuilt): the callback a 3D view reports through.
package com.trid.tridad;

public interface OnNotifyListener {
	public int onNotify(String notiType, String notiString);
}
