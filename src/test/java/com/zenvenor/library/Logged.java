package com.zenvenor.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

/** What the stand-ins logged: the game's messages (tag "Unity") and the channel SDK's calls. */
public final class Logged {

	public static int count(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				count++;
		}
		return count;
	}

	public static boolean gameGot(int code) {
		return count("Unity", "OnSdkMessage(" + code + ")") > 0;
	}

	/** Runs the main looper until the game gets code, for up to ten seconds; Volley answers from its own threads. */
	public static boolean gameGets(int code) throws InterruptedException {
		for (int i = 0; i < 500 && !gameGot(code); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return gameGot(code);
	}
}
