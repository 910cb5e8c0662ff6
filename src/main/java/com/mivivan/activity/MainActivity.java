/*
 * Hosts the Unity player as the game screen and relays Android lifecycle, focus, activity-result,
 * new-intent and input callbacks to the AFSDK singleton and to the player. Startup registers
 * battery and download-complete receivers, clears the app's status-bar notifications and stops the
 * reminder polling service. Teardown passes true to SupportClass.A_SetNotifyEnabled, sets portrait
 * orientation and quits the player.
 */
package com.mivivan.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.SupportClass;
import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;

/**
 * 游戏主类
 * 
 */
public class MainActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888); 
		mUnityPlayer = new UnityPlayer(this);
		// Fullscreen unless the player's settings store hide_status_bar as false; a missing
		// setting counts as true.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		initLibrary();
		
		AFSDK.getInstance().Android_OnCreate(mUnityPlayer.getContext());
		//语音初始化
		GCloudVoiceEngine.getInstance().init(mUnityPlayer.getContext(), this);
		
	}

	private void initLibrary() {
		// 电池信息
		IntentFilter batteryIF = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BatteryReceiver batteryLevelReceiver = new BatteryReceiver();
		registerReceiver(batteryLevelReceiver, batteryIF);
		
		// 下载完成通知
		DownloadDoneReceiver downloadDoneReceiver = new DownloadDoneReceiver();
		registerReceiver(downloadDoneReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
		// 清理消息栏
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any reminder already on screen, including one posted by PollingService under id
		// 0.
		nm.cancelAll();
		PollingUtils.stopPollingService(this, PollingService.class, PollingService.ACTION);
	}

	/**
	 * Runs during onDestroy before the player quits.
	 */
	private void destroyStuff() {
		SupportClass.A_SetNotifyEnabled(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void onDestroy() {
		AFSDK.getInstance().Android_OnDestroy();
		destroyStuff();
		// AFSDK and destroyStuff run first while the player still exists; quit comes last before
		// super.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	protected void onPause() {
		AFSDK.getInstance().Android_OnPause();
		super.onPause();
		// The player is paused after super.onPause, mirroring onResume where it resumes after
		// super.onResume.
		mUnityPlayer.pause();
	}

	protected void onResume() {
		AFSDK.getInstance().Android_OnResume();
		super.onResume();
		mUnityPlayer.resume();
	}

	protected void onStart() {
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
	}

	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
	}

	protected void onStop() {
		AFSDK.getInstance().Android_OnStop();
		super.onStop();
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		mUnityPlayer.configurationChanged(configuration);
		AFSDK.getInstance().Android_OnConfigurationChanged();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The player learns of the focus change first, then AFSDK is told of a gain or a loss.
		mUnityPlayer.windowFocusChanged(hasFocus);
		if (hasFocus) {
			AFSDK.getInstance().Android_GetFocus();
		} else {
			AFSDK.getInstance().Android_LostFocus();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onNewIntent(Intent intent) {
		AFSDK.getInstance().Android_OnNewIntent(intent);
		super.onNewIntent(intent);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to the player; all others take normal dispatch, which
		// reaches onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AFSDK sees the key first, but only the player's injectEvent result decides whether the
		// key counts as handled.
		AFSDK.getInstance().Android_onKeyDown(keyCode, event);
		return mUnityPlayer.injectEvent(event);
	}

	public void onBackPressed() {
		AFSDK.getInstance().Android_OnBackPressed();
		super.onBackPressed();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/* API12 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic motion events, such as joystick or hover input, are handed to the player like
		// touch events.
		return mUnityPlayer.injectEvent(event);
	}
}
