/*
 * Shows a saved reminder when the current hour and minute match one of its keys. onCreate builds
 * one reusable Notification template. Each start command runs a PollingThread that reloads the
 * NotifySharedPreferences entries, looks up the current time key and posts that entry's title and
 * content when the stored "Enabled" switch allows it. Entries of type "after" are deleted once
 * matched; others stay and match again at that minute later.
 */
package com.evrovo.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.zenvenor.library.SupportClass;
import com.mivivan.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class PollingService extends Service {

	public static final String ACTION = "com.evrovo.service.PollingService";
	public static final String TAG = "Unity";

	private NotificationManager mManager;
	private Notification mNotification;

	// 所有的通知（key="时_分", value="[type_]title_content"）
	private Map<String, String> mAllNotify;
	/**
	 * Editor on the same preferences file, used by the thread to delete one-shot entries; it is
	 * recreated on every poll.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	/** 读取所有定时提醒 */
	@SuppressWarnings("unchecked")
	private void getAllNotify() {
		SharedPreferences sp = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		// The snapshot is reloaded on each poll, so entries written since the previous start are
		// seen.
		mAllNotify = (HashMap) sp.getAll();
		mEditor = getSharedPreferences("NotifySharedPreferences", MODE_PRIVATE).edit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start command spawns a new thread; the thread makes one check and then ends, and
		// the service keeps no reference to it.
		new PollingThread().start();
	}

	private String getAppName() {
		// Fallback ticker text, kept when the app_name string cannot be resolved.
		String str = "游戏推送";
		try {
			Context context = this.getApplicationContext();
			int id = SupportClass.GetIdFromR(context, "string", "app_name");
			str = context.getString(id);
		} catch (Exception e) {
			Log.e(PollingService.TAG, "!!! getAppName app_name not found");
		}
		return str;
	}

	/** 初始化通知管理器 */
	@SuppressWarnings("deprecation")
	private void initNotifiManager() {
		Context context = this.getApplicationContext();

		// 创建NotificationManager
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int imageID = SupportClass.GetIdFromR(context, "drawable", "app_icon");
		// 创建通知
		mNotification = new Notification();
		mNotification.icon = imageID;// 通知的图标
		mNotification.tickerText = this.getAppName();// 在状态栏显示的提示信息

		int raw = SupportClass.GetIdFromR(context, "raw", "notify");
		// A custom sound is attached only when the lookup returns something other than -1.
		if (raw != -1) {
			String packageName = context.getPackageName();
			String soundUri = "android.resource://" + packageName + "/" + raw;
			mNotification.sound = Uri.parse(soundUri);
		}
		// 设置是否在选中时清除状态栏的通知
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/** 显示通知 */
	@SuppressWarnings("deprecation")
	private void showNotification(String title, String content) {
		mNotification.when = System.currentTimeMillis();

		// 点击该通知后要跳转的Activity
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(this, title, content, pendingIntent);
		// Id 0 is reused on every call, so a new reminder replaces one still shown instead of
		// stacking.
		mManager.notify(0, mNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			getAllNotify();// 获取所有提醒

			String key = getKey();// 获取当前时间，并用时间作为key
			if (mAllNotify.containsKey(key)) {
				String value = mAllNotify.get(key);
				// Two fields mean title_content with the implied type "at"; three or more mean
				// type_title_content, and extra fields are ignored. For example "after_Lunch_Eat
				// now" gives type "after", title "Lunch" and content "Eat now".
				String[] params = value.split("_");
				String type;
				String title;
				String content;
				if (params.length == 2) {
					type = "at";
					title = params[0];
					content = params[1];
				} else {
					type = params[0];
					title = params[1];
					content = params[2];
				}
				if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
					// No "Enabled" entry stored yet counts as switched off.
					if ("true".equals(mAllNotify.get("Enabled"))) {
						showNotification(title, content);// 如果通知栏提醒开关是打开的，显示通知
					}
					// The "after" key is removed and committed even when the switch is off, so
					// such an entry never matches again.
					if (type.equals("after")) {
						mEditor.remove(key);
						mEditor.commit();
					}
				}

			}
		}

		private String getKey() {
			Time nowTime = new Time();
			nowTime.setToNow();// 将时间设置为当前系统时间
			int nowHour = nowTime.hour;// 获取当前小时数(0-23)
			int nowMinute = nowTime.minute;
			// Neither field is zero-padded, so 9:05 gives "9_5"; stored keys must use the same
			// form to match.
			return String.valueOf(nowHour) + "_" + String.valueOf(nowMinute);
		}

	}

}
