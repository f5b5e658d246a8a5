package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	@Test
	public void bootAndWakeBroadcastsStartTheShakeService() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
		app().sendBroadcast(new Intent("com.sp.intent.action.WAKE"));
		idle();
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
	}

	private static Drawable icon(ShadowAppWidgetManager widgets, int widgetId) {
		return ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_switch_button)).getDrawable();
	}

	@Test
	public void widgetTapTogglesShakeAndItsIcon() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int widgetId = widgets.createWidget(ShakeWidget.class, R.layout.shake_widget_main);
		Drawable.ConstantState on = app().getResources().getDrawable(R.drawable.widget_icon_on).getConstantState();
		Drawable.ConstantState off = app().getResources().getDrawable(R.drawable.widget_icon_off).getConstantState();
		assertEquals(off, icon(widgets, widgetId).getConstantState());

		widgets.getViewFor(widgetId).findViewById(R.id.widget_switch_button).performClick();
		idle();
		assertTrue(ShakeMannerSensorManager.getShakeMannerSensorActiveState(app()));
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
		assertEquals(on, icon(widgets, widgetId).getConstantState());

		widgets.getViewFor(widgetId).findViewById(R.id.widget_switch_button).performClick();
		idle();
		assertFalse(ShakeMannerSensorManager.getShakeMannerSensorActiveState(app()));
		assertEquals(off, icon(widgets, widgetId).getConstantState());
	}
}
