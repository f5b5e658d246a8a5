package com.galsavan.android.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Test
	public void threeDimensionalAdBuildsItsContentOnceTheLoaderIsReady() {
		Ad3dview ad = new Ad3dview(RuntimeEnvironment.getApplication(), new AdData(), new AdCommon());
		assertNull(ad.view_3d);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ad.view_3d, ad.TotalLayout.getChildAt(0));
	}

	@Test
	public void loaderIsRefusedUntilConfiguredThenStaysOne() throws Exception {
		TridLoaderManager.instance = null;
		TridLoaderManager.setConfig(null, null, null);
		try {
			TridLoaderManager.getLoader();
			fail();
		} catch (Exception e) {
		}
		Handler handler = new Handler(Looper.getMainLooper());
		TridLoaderManager.setConfig(RuntimeEnvironment.getApplication(), handler, "app");
		Object loader = TridLoaderManager.getLoader();
		TridLoaderManager.setConfig(RuntimeEnvironment.getApplication(), handler, "other");
		assertSame(loader, TridLoaderManager.getLoader());
	}
}
