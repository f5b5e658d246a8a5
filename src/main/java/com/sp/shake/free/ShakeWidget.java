package com.sp.shake.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: one button that shows whether shake is on, and whose tap goes to
 * WidgetEventReceiver to toggle it.
 */
public class ShakeWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context);
	}

	/**
	 * Redraws every instance of the widget from the saved setting.
	 */
	public static void updateWidget(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shake_widget_main);
		if (ShakeMannerSensorManager.getShakeMannerSensorActiveState(context)) {
			views.setImageViewResource(R.id.widget_switch_button, R.drawable.widget_icon_on);
		} else {
			views.setImageViewResource(R.id.widget_switch_button, R.drawable.widget_icon_off);
		}

		// 위젯을 누르면 셰이크를 키고 끈다.
		Intent intent = new Intent(context, WidgetEventReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.widget_switch_button, pending);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, ShakeWidget.class)), views);
	}
}
