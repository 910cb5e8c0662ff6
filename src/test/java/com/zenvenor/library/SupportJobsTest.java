/*
 * Robolectric tests of the helper jobs: battery broadcasts reaching AFSDK's values,
 * DownloadDoneReceiver opening only successful downloads, and PollingService showing a reminder
 * keyed by the current hour and minute in NotifySharedPreferences and then removing it. They also
 * cover GetIdFromR resolving ids by reflection. Broadcasts are handled only when the main looper
 * idles, while PollingService works on its own thread, so runPollingService polls the preferences
 * instead of idling.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.Time;

import com.evrovo.rtpollingdemo.PollingService;
import com.mivivan.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Battery, downloads, reminders and resources by name. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void batteryLevelReachesTheGameInPercent() {
		Robolectric.buildActivity(MainActivity.class).setup();

		// Level 40 of scale 50 gives 40 * 100 / 50 = 80, which BatteryReceiver stores as the
		// string "80".
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("80", AFSDK.getValue(BatteryReceiver.BATTERY_LEVEL));
	}

	@Test
	public void onlyASuccessfulDownloadIsOpened() {
		Robolectric.buildActivity(MainActivity.class).setup();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The .apk extension is what makes DownloadDoneReceiver choose the package-archive type
		// asserted below.
		Uri file = Uri.fromFile(new File(app.getCacheDir(), "update.apk"));
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost/update.apk"))
				.setDestinationUri(file);
		long id = downloads.enqueue(request);

		// A failed status must open nothing. The same request, once marked successful, must open
		// the file with ACTION_VIEW.
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		downloadDone(id);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		downloadDone(id);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(file, opened.getData());
		assertEquals("application/vnd.android.package-archive", opened.getType());
	}

	@Test
	public void reminderAtThisMinuteIsShownAndAnAfterReminderRemoved() throws Exception {
		// An after_Title_Content value stored under the current minute's key must be shown with
		// title Title and text Content, then removed.
		String key = nowKey();
		notifyPreferences().edit().putString("Enabled", "true").putString(key, "after_Title_Content").commit();

		runPollingService(key);

		// The test expects the reminder under notification id 0.
		Notification shown = shadowOf(notifications()).getNotification(0);
		assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Content", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void noReminderIsShownWhenSwitchedOffOrNeverSet() throws Exception {
		String key = nowKey();
		// The first run has no Enabled entry and the second has Enabled false. Neither may show
		// anything, yet runPollingService still requires the key to be removed each time.
		notifyPreferences().edit().putString(key, "after_Title_Content").commit();
		runPollingService(key);
		notifyPreferences().edit().putString("Enabled", "false").putString(key, "after_Title_Content").commit();

		runPollingService(key);

		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void resourceIdsComeFromTheAppsR() {
		int icon = SupportClass.GetIdFromR(app, "drawable", "app_icon");

		// The id the test build gives drawable app_icon, confirmed by its entry name. A type class
		// or field that does not exist gives -1.
		assertEquals(0x7f020000, icon);
		assertEquals("app_icon", app.getResources().getResourceEntryName(icon));
		assertEquals(-1, SupportClass.GetIdFromR(app, "raw", "notify"));
	}

	private void downloadDone(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The key has no zero padding, so 9:05 gives "9_5".
	 */
	private static String nowKey() {
		Time now = new Time();
		now.setToNow();
		return now.hour + "_" + now.minute;
	}

	/** Starts the service and waits for its polling thread, which removes the "after" reminder last. */
	private void runPollingService(String key) throws InterruptedException {
		// Starts the service with flags 0 and startId 1, then waits up to 250 × 20 ms = 5 s for
		// its thread to remove the key.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		for (int i = 0; i < 250 && notifyPreferences().contains(key); i++)
			Thread.sleep(20);
		assertFalse(notifyPreferences().contains(key));
	}

	private SharedPreferences notifyPreferences() {
		return app.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
