// Stand-in for the TriD 3D ad engine (not rebuilt): loads no engine and reports ready once
// through the handler it is given.
package com.trid.tridad;

import android.content.Context;
import android.os.Handler;

public class TriDLoader {
	public TriDLoader(Context context, Handler handler, String appId, int option) {
		handler.sendEmptyMessage(0);
	}

	public String getEnginePath() {
		return null;
	}

	public boolean isLocalEngine() {
		return false;
	}
}
