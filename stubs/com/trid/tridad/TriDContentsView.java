// Stand-in for the TriD 3D ad engine (not rebuilt): an empty view that renders nothing.
package com.trid.tridad;

import android.content.Context;
import android.view.View;

public class TriDContentsView extends View {
	public TriDContentsView(Context context, String contentsPath, String contentsName, String option,
			OnNotifyListener listener, String enginePath, boolean debug, boolean localEngine) {
		super(context);
	}

	public void notify(String notiType, String notiString) {
	}

	public void goToApp(String link, String option) {
	}
}
