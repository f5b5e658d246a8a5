/*
 * Robolectric tests that drive the settings screens, ShakeConfigureActivity and
 * CallRelatedPrefActivity, as a user would. They click preferences through TestHost helpers, press
 * dialog buttons, then check the saved preferences and the services, activities, broadcasts,
 * alarms and notifications that follow. Several tests also build ShakeService directly to see how
 * it acts on what the screen saved. ShakeService.SERVICE_ON, ShakeService.mShakeTestMode and
 * ShakeAccSensorListener.ShakeThreshold are static, so they outlive one test, and tests set them
 * where their starting value matters.
 */
package com.sp.shake.free;

import static com.sp.shake.free.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The general settings as a returning user sees them, past the first notices. */
	private static ActivityController<ShakeConfigureActivity> openSettings() {
		set(R.string.pref_key_show_info_re_set_shake_sensitivity, false);
		// Version 1 is what the second first-run notice saves once it is acknowledged (asserted in
		// the first-open test), so with the sensitivity flag above neither notice opens here.
		prefs().edit().putInt("version", 1).commit();
		return Robolectric.buildActivity(ShakeConfigureActivity.class).setup();
	}

	/**
	 * Drops the controller; tests that must pause or resume the activity call openSettings
	 * instead.
	 */
	private static ShakeConfigureActivity settings() {
		return openSettings().get();
	}

	/**
	 * The notices use a custom layout, so their title is read from its TextView rather than from
	 * the dialog title.
	 */
	private static String noticeTitle() {
		return ((TextView) dialog().findViewById(R.id.func_info_title_text)).getText().toString();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstOpenShowsNoticesRatingPromptAndStartsTheService() {
		set(R.string.pref_key_manner_enable, true);
		set(R.string.pref_key_music_player, "com.android.music");
		// SERVICE_ON is static and may still be true from an earlier test; with it false, opening
		// settings is expected to start the service.
		ShakeService.SERVICE_ON = false;
		Robolectric.buildActivity(ShakeConfigureActivity.class).setup();
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The two dialogs are the sensitivity notice and the version notice, in that order, and
		// each OK saves its own flag.
		assertEquals(2, shown.size());
		press((AlertDialog) shown.get(0), AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean(key(R.string.pref_key_show_info_re_set_shake_sensitivity), true));
		press((AlertDialog) shown.get(1), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("version", 0));
		// After both notices, a further dialog is current: the rating prompt, whose OK opens the
		// store page and records "rate".
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.sp.shake.free", nextActivity().getDataString());
		assertTrue(prefs().getBoolean("rate", false));
	}

	@Test
	public void shakeOnRestartsTheServiceWhichListensAndNotifies() {
		ShakeConfigureActivity settings = settings();
		// One click turns shake on, saves it, shows the notification notice and restarts the
		// service.
		click(settings, R.string.pref_key_manner_enable);
		assertTrue(prefs().getBoolean(key(R.string.pref_key_manner_enable), false));
		assertEquals(app().getString(R.string.dialog_title_notification), noticeTitle());
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());

		// The accelerometer must exist before the service is created, or there is nothing for it
		// to register with.
		addSensor(Sensor.TYPE_ACCELEROMETER);
		ShakeService service = Robolectric.buildService(ShakeService.class).create().get();
		// Exactly one listener means the service registered once on create.
		assertEquals(1, shadowOf(sensors()).getListeners().size());
		Notification ongoing = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.icon, ongoing.icon);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(ShakeService.SERVICE_ON);
	}

	@Test
	public void sensitivityDialogOnlyVibratesOnShakesThenSavesOrRestores() {
		ShakeConfigureActivity settings = settings();
		set(R.string.pref_key_manner_enable, true);
		set(R.string.pref_key_music_player, "com.android.music");
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		Robolectric.buildService(ShakeService.class).create();
		click(settings, R.string.pref_key_sensor_sensitivity);
		// Opening the sensitivity dialog puts the service into test mode.
		assertTrue(ShakeService.mShakeTestMode);
		shadowOf(audio()).setIsMusicActive(true);
		shake(acc);
		assertEquals(100, vibrated());
		// Music is active, yet no music command is sent: in test mode a shake only vibrates, here
		// for 100 ms.
		assertTrue(broadcasts(MUSIC_COMMAND).isEmpty());

		SeekBar bar = (SeekBar) shadowOf(dialog()).getView();
		bar.setProgress(30);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it as if the user
		// let go of the thumb.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(30, prefs().getInt(ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, 0));
		assertFalse(ShakeService.mShakeTestMode);

		// A second round moves the bar to 80 and cancels, so the threshold must fall back to the
		// 30 saved before.
		click(settings, R.string.pref_key_sensor_sensitivity);
		bar = (SeekBar) shadowOf(dialog()).getView();
		bar.setProgress(80);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// Cancel restores the static threshold from 80 to the last saved 30 and also ends test
		// mode.
		assertEquals(30, ShakeAccSensorListener.ShakeThreshold);
		assertFalse(ShakeService.mShakeTestMode);
	}

	@Test
	public void sensitivityDialogStartsAtTheSavedValueBeforeTheServiceHasRun() {
		prefs().edit().putInt(ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, 9).commit();
		// A saved 9 with the static value at 0 stands for a service that has not run yet, so the
		// dialog must read the preference.
		ShakeAccSensorListener.ShakeThreshold = 0;
		click(settings(), R.string.pref_key_sensor_sensitivity);
		assertEquals(9, ((SeekBar) shadowOf(dialog()).getView()).getProgress());
		// OK with the bar untouched keeps 9 rather than saving the static 0.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, prefs().getInt(ShakeAccSensorListener.PREF_KEY_SHAKE_THRESHOLD, 0));
	}

	@Test
	public void workListSavesTheChosenWorkType() {
		click(settings(), R.string.pref_key_shake_work_list);
		CharSequence[] items = shadowOf(dialog()).getItems();
		// Seven work types, matching the seven that ShakeTest runs by number; index 3 is "next
		// song".
		assertEquals(7, items.length);
		assertEquals(app().getString(R.string.shake_work_music_next), items[3].toString());
		// The list saves the position clicked as an int, the same number manual mode later runs.
		shadowOf(dialog()).clickOnItem(3);
		assertEquals(3, prefs().getInt(key(R.string.pref_key_shake_work), 0));
	}

	@Test
	public void manualModeGreysOutAutoModeEntriesAndRestartsTheService() {
		ShakeConfigureActivity settings = settings();
		// Manual mode greys out the three entries that only apply to automatic mode and restarts
		// the service.
		click(settings, R.string.pref_key_manual_mode_enable);
		assertFalse(settings.findPreference(key(R.string.pref_key_always_enable)).isEnabled());
		assertFalse(settings.findPreference(key(R.string.pref_key_job_not_play)).isEnabled());
		assertFalse(settings.findPreference(key(R.string.pref_key_shake_work_when_music_on)).isEnabled());
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());
		// A second click turns manual mode off and enables the entries again.
		click(settings, R.string.pref_key_manual_mode_enable);
		assertTrue(settings.findPreference(key(R.string.pref_key_always_enable)).isEnabled());
	}

	@Test
	public void alwaysOnKeepsTheSensorWhileMusicPlaysAndGivesUpAfterSilentChecks() {
		set(R.string.pref_key_manner_enable, true);
		set(R.string.pref_key_always_enable, true);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		Robolectric.buildService(ShakeService.class).create();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// With shake and always-on set, the service holds a wake lock from create.
		assertTrue(lock.isHeld());
		AudioManager audio = audio();
		shadowOf(audio).setIsMusicActive(true);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Twenty minutes of looper time pass with the screen off and music playing; the lock and
		// the sensor listener must survive.
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		assertTrue(lock.isHeld());
		assertEquals(1, shadowOf(sensors()).getListeners().size());
		shadowOf(audio).setIsMusicActive(false);
		// Only the music flag changes before the next twenty minutes, after which the lock is
		// released and the listener removed.
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		assertFalse(lock.isHeld());
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}

	/** Installs an app with a receiver for the media buttons. */
	private static void mediaButtonReceiver(String packageName) {
		// The receiver is named package + ".Buttons"; it has no launcher activity unless
		// launcherApp is called for the same package.
		ComponentName receiver = new ComponentName(packageName, packageName + ".Buttons");
		shadowOf(app().getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app().getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
	}

	@Test
	public void musicPlayerListSavesTheChosenPlayerAndSkipsReceiversWithNothingToLaunch() {
		launcherApp("com.android.music", "com.android.music.MusicBrowserActivity");
		launcherApp("p.tunes", "p.tunes.Main");
		// p.tunes has both a launcher activity and a media-button receiver; p.buttons has a
		// receiver but nothing to launch.
		mediaButtonReceiver("p.tunes");
		mediaButtonReceiver("p.buttons");
		click(settings(), R.string.pref_key_music_player);
		// Two entries, with p.buttons left out; p.tunes is the second and its package name is what
		// gets saved.
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("p.tunes", prefs().getString(key(R.string.pref_key_music_player), null));
	}

	@Test
	public void notificationIconChoiceIsUsedByTheServiceOrNone() {
		click(settings(), R.string.pref_key_icon_selection);
		ListView icons = (ListView) shadowOf(dialog()).getView();
		// Position 2 is the third icon in the list; the view argument is not needed by the click
		// path here.
		icons.performItemClick(null, 2, 2);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.array_item_icon_list_new),
				prefs().getString(key(R.string.pref_key_icon_selection), null));
		// Changing the icon restarts the service so the new icon is shown.
		assertEquals(ShakeService.class.getName(), nextService().getComponent().getClassName());

		set(R.string.pref_key_manner_enable, true);
		ShakeService service = Robolectric.buildService(ShakeService.class).create().get();
		// The saved "new" choice maps to the ntf_icon_text drawable in the foreground
		// notification.
		assertEquals(R.drawable.ntf_icon_text, shadowOf(service).getLastForegroundNotification().icon);
		set(R.string.pref_key_notification_icon_enable, false);
		service = Robolectric.buildService(ShakeService.class).create().get();
		// With the notification icon turned off the service posts no foreground notification.
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void headsetPlugInLaunchesThePlayerButOneAlreadyInWhenTheServiceStartsDoesNot() {
		launcherApp("com.android.music", "com.android.music.MusicBrowserActivity");
		set(R.string.pref_key_music_player, "com.android.music");
		set(R.string.pref_key_headset_enable, true);
		set(R.string.pref_key_headset_work, app().getString(R.string.array_item_work_list_not_running_player));
		// The plug-in is sticky and sent before the service exists, so registering for it hands
		// the service this old intent.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Robolectric.buildService(ShakeService.class).create();
		idle();
		// The replayed plug-in must not launch the player; only the fresh broadcast below does.
		assertNull(nextActivity());
		app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertEquals("com.android.music.MusicBrowserActivity", nextActivity().getComponent().getClassName());
	}

	@Test
	public void volumeKeysTwoStepsUpSkipToNextAndRestoreTheVolume() {
		set(R.string.pref_key_music_player, "com.android.music");
		set(R.string.pref_key_volume_music_control, true);
		AudioManager audio = audio();
		// The music volume starts at 7 with music playing, and the service watches it once the
		// screen is off.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		shadowOf(audio).setIsMusicActive(true);
		Robolectric.buildService(ShakeService.class).create();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Each step gets 200 ms of main-looper time, so 7 to 8 to 9 forms two steps up.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("next", broadcasts(MUSIC_COMMAND).get(0).getStringExtra("command"));
		// After the command the service puts the volume back to 7, undoing the two key presses.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Clicking the timer opens its text dialog; the text is set on the preference's EditText
	 * before OK saves it.
	 */
	private static void setTimer(ShakeConfigureActivity settings, String minutes) {
		click(settings, R.string.pref_key_music_reservation_stop);
		((EditTextPreference) settings.findPreference(key(R.string.pref_key_music_reservation_stop))).getEditText().setText(minutes);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void sleepTimerStopsTheMusicAtTheAlarmAndRefusesAnEmptyValue() {
		set(R.string.pref_key_music_player, "com.android.music");
		ShakeConfigureActivity settings = settings();
		setTimer(settings, "30");
		// A 30-minute timer schedules one alarm whose PendingIntent targets
		// MusicReservationStopReceiver.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(MusicReservationStopReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Integer division floors: a trigger 1,800,000 ms after scheduling, read 5 ms later, gives
		// 1,799,995 / 60000 = 29, so 29 and 30 are both accepted.
		long inMinutes = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
		assertTrue(inMinutes == 29 || inMinutes == 30);
		assertNotNull(shadowOf(notifications()).getNotification(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID));

		// Firing the alarm runs the receiver, which must send pause then stop and remove the
		// notification.
		alarms().fireAlarm(alarm);
		idle();
		List<Intent> commands = broadcasts(MUSIC_COMMAND);
		assertEquals("pause", commands.get(0).getStringExtra("command"));
		assertEquals("stop", commands.get(1).getStringExtra("command"));
		assertNull(shadowOf(notifications()).getNotification(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID));

		// An empty value must leave no alarm and no notification.
		setTimer(settings, "");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID));
	}

	@Test
	public void tappingTheTimerNotificationCancelsAlarmAndNotification() throws Exception {
		ShakeConfigureActivity settings = settings();
		setTimer(settings, "10");
		// The notification's contentIntent is sent directly, as a tap would send it.
		shadowOf(notifications()).getNotification(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID).contentIntent.send();
		idle();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(ShakeConfigureActivity.MUSIC_STOP_RESERVATION_NOTIFICATION_ID));
		assertEquals(app().getString(R.string.toast_msg_music_reservation_stop_cancel), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the switching list by choosing "app running", with three apps saved. */
	private static DndListView openAppSwitching(ShakeConfigureActivity settings) {
		return openAppSwitching(settings, "a.one", "b.two", "c.three");
	}

	/** Opens the switching list with these apps saved, each with its class package + ".Main". */
	private static DndListView openAppSwitching(ShakeConfigureActivity settings, String... packages) {
		// Both strings end with a space after each entry, the same form the dialog saves, e.g.
		// "a.one b.two c.three ".
		String packageStr = "";
		String classStr = "";
		for (String packageName : packages) {
			packageStr += packageName + " ";
			classStr += packageName + ".Main ";
		}
		set(R.string.pref_key_running_app_package_name, packageStr);
		set(R.string.pref_key_running_app_class_name, classStr);
		// Item 4 of the not-playing work list is "app running", which opens the switching list.
		click(settings, R.string.pref_key_job_not_play);
		shadowOf(dialog()).clickOnItem(4);
		idle();
		assertEquals(app().getString(R.string.toast_app_switching_tip), ShadowToast.getTextOfLatestToast());
		DndListView list = (DndListView) dialog().findViewById(R.id.app_switch_listview);
		// A ListView builds its row views only during layout, so a fixed 480 by 600 layout gives
		// touch() rows to find.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		return list;
	}

	private static void touchAt(View view, int action, int x, int y) {
		// Down time 0 and the current uptime as event time; the event is recycled once dispatch
		// returns.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch on a row's number, where a drag may start. */
	private static void touch(ListView list, int action, int row) {
		// The child index equals the row position only while the list is not scrolled; x = 10 hits
		// the number column at the left.
		View item = list.getChildAt(row);
		touchAt(list, action, 10, (item.getTop() + item.getBottom()) / 2);
	}

	private static String savedPackages() {
		return prefs().getString(key(R.string.pref_key_running_app_package_name), null);
	}

	@Test
	public void appSwitchingDragReordersAndOkSavesBothStrings() {
		ShakeConfigureActivity settings = settings();
		DndListView list = openAppSwitching(settings);
		AlertDialog switching = dialog();
		// Row 0 is pressed, dragged over rows 1 and 2 and dropped on row 2, so a.one moves to the
		// end.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 1);
		touch(list, MotionEvent.ACTION_MOVE, 2);
		touch(list, MotionEvent.ACTION_UP, 2);
		idle();
		press(switching, AlertDialog.BUTTON_POSITIVE);
		// OK saves the package and class strings in the same new order, each entry followed by a
		// space.
		assertEquals("b.two c.three a.one ", savedPackages());
		assertEquals("b.two.Main c.three.Main a.one.Main ", prefs().getString(key(R.string.pref_key_running_app_class_name), null));
		// Reading the list back pairs each package with its class, so entry 1 is now c.three.Main.
		List<AppSelectionDialog.App> reloaded = AppSwitchSettingDialog.getAppSwitchingList(app(), false);
		assertEquals("c.three.Main", reloaded.get(1).className);
		assertEquals(app().getString(R.string.array_item_work_list_not_play_app_running),
				prefs().getString(key(R.string.pref_key_job_not_play), null));
	}

	@Test
	public void appSwitchingTapDeletesARow() {
		DndListView list = openAppSwitching(settings());
		AlertDialog switching = dialog();
		touch(list, MotionEvent.ACTION_DOWN, 1);
		touch(list, MotionEvent.ACTION_UP, 1);
		// A short down-up is a tap, which asks to delete row 1; the second of looper time lets the
		// confirmation appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(app().getString(R.string.dialog_message_delete_app), shadowOf(dialog()).getMessage().toString());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(switching, AlertDialog.BUTTON_POSITIVE);
		assertEquals("a.one c.three ", savedPackages());
	}

	@Test
	public void appSwitchingLongPressOpensOneConfirmationAndDeletesThatRowAlone() {
		DndListView list = openAppSwitching(settings());
		AlertDialog switching = dialog();
		// Counts dialogs so far, to prove the long press opens one confirmation and the release
		// opens no second one.
		int shown = ShadowDialog.getShownDialogs().size();
		touch(list, MotionEvent.ACTION_DOWN, 2);
		// A second of looper time between down and up makes this a long press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(list, MotionEvent.ACTION_UP, 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(switching, AlertDialog.BUTTON_POSITIVE);
		// Only row 2 is gone.
		assertEquals("a.one b.two ", savedPackages());
	}

	@Test
	public void appSwitchingSwipeOnTheNamesScrollsALongList() {
		String[] packages = new String[15];
		for (int i = 0; i < packages.length; i++) {
			packages[i] = "app.n" + i;
		}
		DndListView list = openAppSwitching(settings(), packages);
		// Fifteen rows do not fit in 600 px, so the last row starts out of view.
		assertTrue(list.getLastVisiblePosition() < 14);
		// The swipe runs down the middle, on the names rather than the number column, so it
		// scrolls instead of dragging.
		int x = list.getWidth() / 2;
		touchAt(list, MotionEvent.ACTION_DOWN, x, 500);
		// Moves from y = 500 to 0 in 50 px steps, eleven moves in all.
		for (int y = 450; y >= 0; y -= 50) {
			touchAt(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touchAt(list, MotionEvent.ACTION_UP, x, 0);
		idle();
		assertEquals(14, list.getLastVisiblePosition());
	}

	@Test
	public void appSwitchingAddListsLauncherAppsNotYetInTheList() throws Exception {
		launcherApp("a.one", "a.one.Main");
		launcherApp("d.four", "d.four.Main");
		// a.one is already in the saved list; d.four is a launcher app that is not.
		openAppSwitching(settings());
		AlertDialog switching = dialog();
		switching.findViewById(R.id.app_switch_add_btn).performClick();
		String appsTitle = app().getString(R.string.dialog_title_apps);
		// The apps dialog may need real time as well as looper turns, so the loop sleeps 10 ms and
		// drains the looper up to 500 times, about five seconds, until the current dialog's title
		// matches.
		for (int i = 0; i < 500 && !appsTitle.equals(shadowOf(dialog()).getTitle()); i++) {
			Thread.sleep(10);
			idle();
		}
		ListView apps = (ListView) shadowOf(dialog()).getView();
		int four = -1;
		for (int i = 0; i < apps.getCount(); i++) {
			String packageName = ((AppSelectionDialog.App) apps.getItemAtPosition(i)).packageName;
			// Apps already in the switching list are not offered again.
			assertFalse(packageName.equals("a.one"));
			if (packageName.equals("d.four")) {
				four = i;
			}
		}
		apps.performItemClick(null, four, four);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(switching, AlertDialog.BUTTON_POSITIVE);
		// The chosen app is added after the three saved ones.
		assertEquals("a.one b.two c.three d.four ", savedPackages());
	}

	@Test
	public void helperInstallCopiesTheApkOpensTheInstallerAndUninstallOpensRemoval() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The controller is kept so the activity can be paused and resumed after the helper is
		// installed.
		ActivityController<ShakeConfigureActivity> controller = openSettings();
		ShakeConfigureActivity settings = controller.get();
		click(settings, R.string.pref_key_install_helper);
		Intent install = nextActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
		// The APK is copied into the app's own files directory before the installer opens.
		assertEquals(app().getFilesDir(), apk.getParentFile());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(settings, R.string.pref_key_install_helper);
		// With no external storage the install click only shows an error toast.
		assertEquals(app().getString(R.string.toast_helper_install_sdcard_error), ShadowToast.getTextOfLatestToast());

		PackageInfo helper = new PackageInfo();
		helper.packageName = "com.sp.shake.helper";
		shadowOf(app().getPackageManager()).installPackage(helper);
		// Pause and resume make the screen see the helper now installed, disabling the install
		// entry.
		controller.pause().resume();
		assertFalse(settings.findPreference(key(R.string.pref_key_install_helper)).isEnabled());
		click(settings, R.string.pref_key_uninstall_helper);
		Intent uninstall = nextActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.sp.shake.helper", uninstall.getDataString());
	}

	@Test
	public void callSettingsNoticePreviewAndRingDownVolume() {
		CallRelatedPrefActivity call = Robolectric.buildActivity(CallRelatedPrefActivity.class).setup().get();
		click(call, R.string.pref_key_call_receive_enable);
		assertEquals(app().getString(R.string.dialog_title_notification), noticeTitle());

		click(call, R.string.pref_key_call_screen_lock_preview);
		Intent preview = nextActivity();
		assertEquals(CallScreenLockActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra(CallScreenLockActivity.EXTRA_TEST_MODE, false));

		click(call, R.string.pref_key_ring_volume_down_change_volume);
		// The volume dialog wraps its SeekBar in a LinearLayout as the first child.
		SeekBar bar = (SeekBar) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
		bar.setProgress(3);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		click(call, R.string.pref_key_ring_volume_down_change_volume);
		bar = (SeekBar) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
		bar.setProgress(5);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// Cancel after moving the bar to 5 keeps the 3 saved earlier.
		assertEquals(3, prefs().getInt(key(R.string.pref_key_ring_volume_down_change_volume), 0));
	}
}
