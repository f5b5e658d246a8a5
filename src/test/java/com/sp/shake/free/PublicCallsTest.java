package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.utils.AdManager;
import com.sp.utils.DateLimitManager;
import com.sp.utils.DialogContentsBuilder;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void sensorManagerReadsStateDrivesTheServiceAndTheIcon() {
		assertFalse(ShakeMannerSensorManager.getShakeMannerSensorActiveState(app()));
		set(R.string.pref_key_manner_enable, true);
		assertTrue(ShakeMannerSensorManager.getShakeMannerSensorActiveState(app()));
		ShakeMannerSensorManager.startShakeService(app());
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
		ShakeMannerSensorManager.stopShakeService(app());
		assertEquals(ShakeService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		ShakeMannerSensorManager.restartShakeService(app());
		assertNotNull(shadowOf(app()).getNextStoppedService());
		assertNotNull(nextService());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		ShakeMannerSensorManager.registerNotificationBarIcon(app());
		Notification icon = shadowOf(nm).getNotification(ShakeMannerSensorManager.NOTIFICATION_ID);
		assertTrue((icon.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		ShakeMannerSensorManager.unregisterNotificationBarIcon(app());
		assertNull(shadowOf(nm).getNotification(ShakeMannerSensorManager.NOTIFICATION_ID));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanAdStartsWithAdPostAndFallsBackToGalsavan() {
		JustShakeMainActivity main = Robolectric.buildActivity(JustShakeMainActivity.class).setup().get();
		View ad = AdManager.getAdView(main, R.id.ad_layout, false, AdManager.LINEAR_LAYOUT);
		assertTrue(ad instanceof com.nbpcorp.mobilead.sdk.MobileAdView);
		LinearLayout adLayout = (LinearLayout) main.findViewById(R.id.ad_layout);
		adLayout.addView(ad);
		idle();
		assertNull(ad.getParent());
		assertTrue(adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof com.galsavan.android.ad.AdView);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void adLayoutParamsFollowTheParentTypeAndDpBecomePixels() {
		ViewGroup.LayoutParams linear = AdManager.getAdViewLayoutParams(app(), null, AdManager.LINEAR_LAYOUT);
		assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout.LayoutParams) linear).gravity);
		ViewGroup.LayoutParams frame = AdManager.getAdViewLayoutParams(app(), null, AdManager.FRAME_LAYOUT);
		assertEquals(Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) frame).gravity);
		ViewGroup.LayoutParams other = AdManager.getAdViewLayoutParams(app(), null, 5);
		assertFalse(other instanceof ViewGroup.MarginLayoutParams);
		assertEquals(15, AdManager.pixelFromDP(app(), 10));
	}

	private static String check() {
		final String[] result = new String[1];
		DateLimitManager.check(new DateLimitManager.OnCheckResultActionListener() {
			public void onSuccess() {
				result[0] = "success";
			}

			public void onFailed() {
				result[0] = "failed";
			}
		});
		return result[0];
	}

	private static String field(String name) throws Exception {
		Field field = DateLimitManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	private static void markStart(File mark, long daysAgo) throws Exception {
		FileWriter out = new FileWriter(mark);
		out.write(String.valueOf(System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000));
		out.close();
	}

	@Test
	public void dateLimitMarksTheStartAndFailsAfterSevenDays() throws Exception {
		File mark = new File(field("MARK_FOLDER"), field("MARK_FILENAME"));
		mark.delete();
		assertEquals("success", check());
		assertTrue(mark.exists());
		markStart(mark, 6);
		assertEquals("success", check());
		markStart(mark, 8);
		assertEquals("failed", check());
	}

	@Test
	public void dialogContentsStackInAScrollView() {
		DialogContentsBuilder builder = new DialogContentsBuilder(app());
		builder.addContent(new TextView(app()));
		builder.addContent(new TextView(app()));
		LinearLayout contents = (LinearLayout) ((ViewGroup) builder.getContents()).getChildAt(0);
		assertEquals(2, contents.getChildCount());
		assertEquals(2, ((LinearLayout.LayoutParams) contents.getChildAt(0).getLayoutParams()).topMargin);
		assertEquals(7, ((LinearLayout.LayoutParams) contents.getChildAt(1).getLayoutParams()).topMargin);
	}
}
