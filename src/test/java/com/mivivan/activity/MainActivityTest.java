/*
 * Robolectric tests of the game activity. Each builds MainActivity with setup and drives it
 * through its lifecycle or through AFSDK's function registry and values. It then idles the main
 * looper so that posted toasts and SDK events run. Checks go through the Logged log counts, the
 * shadows of system services and AFSDK's shared values.
 */
package com.mivivan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Logged;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThePlayerAndStartsTheSdk() {
		// A notification and a polling alarm are created before the activity starts, so the
		// asserts below show that startup clears both.
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(1, new Notification());
		PollingUtils.startPollingService(app, 60, PollingService.class, PollingService.ACTION);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The player view must be the content view's first child, and the window must be full
		// screen.
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) == activity.mUnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Expected among the values present once the activity is set up, such as those AFSDK loads
		// from its settings asset.
		assertEquals("1", AFSDK.getValue("Custom_Gameid"));
		assertTrue(AFSDK.getContext() == activity);
		// Exactly one voice init must be logged, so setup must not start voice twice.
		assertEquals(1, Logged.count("GCloudVoice", "init"));
	}

	@Test
	public void lifecycleAndInputReachTheSdkAndThePlayer() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Points the pause hook at the user-centre method, so pausing must raise the same toast
		// that Fun_EnterUserCenter shows.
		AFSDK.registerFunction("Fun_Android_On_Pause", "SDK_EnterUserCenter");

		controller.pause();
		// The toast is posted to the main looper, so it can only be read after the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// A one-pointer down event at (1, 1) with no meta state, which the activity must forward
		// to the player, logged once as injectEvent.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

		assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Logged.count("Unity", "pause"));
		assertEquals(1, Logged.count("Unity", "injectEvent MotionEvent"));
	}

	@Test
	public void closingUnregistersTheSdkAndStartsReminders() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The init event is only delivered when the looper idles after destroy. By then the
		// receiver is unregistered, so code 1000 must not reach the game.
		AFSDK.callFunction("Fun_Init");

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse("init event after the receiver is gone", Logged.gameGot(1000));
		Context app = RuntimeEnvironment.getApplication();
		// Closing must save the switch as the string true and schedule PollingService every 60000
		// ms, as A_SetNotifyEnabled(true) does with 60 seconds.
		assertEquals("true", app.getSharedPreferences("NotifySharedPreferences", 0).getString("Enabled", null));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(PollingService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
		assertEquals(1, Logged.count("Unity", "quit"));

		// A fresh activity registers its receiver again, so the same init now delivers 1000.
		Robolectric.buildActivity(MainActivity.class).setup();
		AFSDK.callFunction("Fun_Init");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("init event after the game is opened again", Logged.gameGot(1000));
	}

	@Test
	public void userCentreShowsAToast() {
		Robolectric.buildActivity(MainActivity.class).setup();

		AFSDK.callFunction("Fun_EnterUserCenter");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preChargeStoresTheOrderInYuan() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		AFSDK.setValue("Game_Role_Name", "(S1)Hero");
		AFSDK.setValue("Game_Role_Id", "77");
		AFSDK.setValue("Game_Role_Level", "12");
		AFSDK.setValue("Game_Server_Id", "s1");
		AFSDK.setValue("Game_Charge_Money", "1050");

		AFSDK.callFunction("Fun_Pre_Charge");

		JSONObject order = new JSONObject(AFSDK.getValue("Game_Charge_Extra_Info"));
		assertEquals("10.50", order.getString("amount"));
		assertEquals("77", order.getString("roleId"));
		assertEquals("s1", order.getString("callbackInfo"));
		assertEquals(AFSDK.getValue("Pay_Callback_Url"), order.getString("notifyUrl"));
	}

	/**
	 * The shadow of the application's alarm manager, where PollingUtils schedules its alarms.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}
}
