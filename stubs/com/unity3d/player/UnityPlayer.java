// Stand-in for the Unity engine's player view (outside code, not served by any registry).
// It draws nothing and runs no game: it logs, under the tag "Unity", what the shell hands it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

public class UnityPlayer extends View {
	private static final String TAG = "Unity";
	private final Bundle mSettings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	/** The engine's entry for messages from Java to the game's scripts. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}

	public Bundle getSettings() {
		return mSettings;
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void configurationChanged(Configuration configuration) {
		Log.i(TAG, "configurationChanged " + configuration);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
