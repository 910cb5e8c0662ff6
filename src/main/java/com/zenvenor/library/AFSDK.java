package com.zenvenor.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.sdk.SDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The bridge between the game, the Android lifecycle and the channel's SDK class: the game calls
 * the functions that SDK registers by name, shares values with it, and gets its result codes
 * back as messages.
 */
public class AFSDK {
	private static final String TAG = "Unity";
	/** The settings file in the app's assets, loaded into the values at start. */
	private static final String SETTINGS = "afsdk.properties";
	/** The game object and method that receive the result codes of sendEmptyMessage. */
	private static final String GAME_OBJECT = "AFSDK";
	private static final String GAME_METHOD = "OnSdkMessage";

	private static final AFSDK instance = new AFSDK();
	private static final Map<String, String> values = new HashMap<String, String>();
	private static final Map<String, String> functions = new HashMap<String, String>();
	private static Context mContext;

	/** Hands each message's code to the game, on the UI thread. */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, String.valueOf(msg.what));
		}
	};

	public static AFSDK getInstance() {
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public void Android_OnCreate(Context context) {
		mContext = context;
		Properties settings = new Properties();
		try (InputStream in = context.getAssets().open(SETTINGS)) {
			settings.load(in);
		} catch (IOException e) {
			Log.e(TAG, "settings " + SETTINGS + " not loaded", e);
		}
		for (String key : settings.stringPropertyNames())
			values.put(key, settings.getProperty(key));
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	public static void registerFunction(String funName, String methodName) {
		functions.put(funName, methodName);
	}

	/** Runs the static method of SDK registered under funName; an unregistered name does nothing. */
	public static void callFunction(String funName) {
		String methodName = functions.get(funName);
		if (methodName == null)
			return;
		try {
			SDK.class.getMethod(methodName).invoke(null);
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, funName + " -> SDK." + methodName + " failed", e);
		}
	}

	public static String getValue(String key) {
		return values.get(key);
	}

	public static void setValue(String key, String value) {
		values.put(key, value);
	}

	public static void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public static void ToastMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void Android_OnDestroy() {
		callFunction("Fun_Android_On_Destroy");
	}

	public void Android_OnPause() {
		callFunction("Fun_Android_On_Pause");
	}

	public void Android_OnResume() {
		callFunction("Fun_Android_On_Resume");
	}

	public void Android_OnStart() {
		callFunction("Fun_Android_On_Start");
	}

	public void Android_OnRestart() {
		callFunction("Fun_Android_On_Restart");
	}

	public void Android_OnStop() {
		callFunction("Fun_Android_On_Stop");
	}

	public void Android_OnConfigurationChanged() {
		callFunction("Fun_Android_On_Configuration_Changed");
	}

	public void Android_GetFocus() {
		callFunction("Fun_Android_Get_Focus");
	}

	public void Android_LostFocus() {
		callFunction("Fun_Android_Lost_Focus");
	}

	public void Android_OnActivityResult(int requestCode, int resultCode, Intent data) {
		callFunction("Fun_Android_On_Activity_Result");
	}

	public void Android_OnNewIntent(Intent intent) {
		callFunction("Fun_Android_On_New_Intent");
	}

	public void Android_onKeyDown(int keyCode, KeyEvent event) {
		callFunction("Fun_Android_On_Key_Down");
	}

	public void Android_OnBackPressed() {
		callFunction("Fun_Android_On_Back_Pressed");
	}
}
