package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;


import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	@Test
	public void mainScreenOpensThreeTabsOnGeneralWithAnAd() {
		ActivityController<JustShakeMainActivity> controller = Robolectric.buildActivity(JustShakeMainActivity.class).setup();
		JustShakeMainActivity main = controller.get();
		TabHost tabHost = main.getTabHost();
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ShakeConfigureActivity);
		tabHost.setCurrentTab(1);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CallRelatedPrefActivity);
		LinearLayout adLayout = (LinearLayout) main.findViewById(R.id.ad_layout);
		assertTrue(adLayout.getChildAt(adLayout.getChildCount() - 1) instanceof com.google.ads.AdView);
		controller.destroy();
	}

	@Test
	public void infoTabShowsTheVersionAndItsButtonsWork() {
		JustShakeMainActivity main = Robolectric.buildActivity(JustShakeMainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		InfoActivity info = (InfoActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("1.0", ((TextView) info.findViewById(R.id.version_text)).getText().toString());

		info.findViewById(R.id.info_pro_btn).performClick();
		assertEquals(app().getString(R.string.dialog_message_free), shadowOf(dialog()).getMessage().toString());

		info.findViewById(R.id.info_products_btn).performClick();
		assertEquals(SPSoftProductActivity.class.getName(), nextActivity().getComponent().getClassName());

		info.findViewById(R.id.info_feedback_btn).performClick();
		Intent store = nextActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.sp.shake.free", store.getDataString());
	}

	@Test
	public void otherProductsButtonOpensItsMarketPage() {
		SPSoftProductActivity products = Robolectric.buildActivity(SPSoftProductActivity.class).setup().get();
		products.findViewById(R.id.spsoft_privacy_button).performClick();
		assertEquals("market://details?id=com.sp.privacyprotector.free", nextActivity().getDataString());
	}

	@Test
	public void purchaseNoticeLeadsStraightToMarketWhenNoOtherStore() {
		Robolectric.buildActivity(PurchaseDialogLauncher.class).setup();
		AlertDialog notice = dialog();
		assertEquals(app().getString(R.string.dialog_message_free), shadowOf(notice).getMessage().toString());
		press(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.sp.shake", nextActivity().getDataString());
	}

	@Test
	public void workChooserRunsTheWorkSavesItWhenFixedAndWakesTheScreen() {
		set(R.string.pref_key_music_player, "com.android.music");
		PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsScreenOn(false);
		ShakeWorkSelectionActivity chooser = Robolectric.buildActivity(ShakeWorkSelectionActivity.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(WakeupActivity.class.getName(), nextActivity().getComponent().getClassName());

		chooser.findViewById(R.id.fix_selection_check).performClick();
		chooser.findViewById(R.id.music_next_button).performClick();
		assertEquals("next", broadcasts(MUSIC_COMMAND).get(0).getStringExtra("command"));
		assertEquals(3, prefs().getInt(key(R.string.pref_key_shake_work), 0));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void wakeUpClosesAfterTwoSecondsAndSendsWake() {
		WakeupActivity wakeup = Robolectric.buildActivity(WakeupActivity.class).setup().get();
		assertFalse(wakeup.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(wakeup.isFinishing());
		assertEquals(1, broadcasts("com.sp.intent.action.WAKE").size());
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
	}
}
