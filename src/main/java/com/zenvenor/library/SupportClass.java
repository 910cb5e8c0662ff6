package com.zenvenor.library;

import android.content.Context;

import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;

/**
 * Helpers that the game and the reminder service share.
 */
public class SupportClass {
	/** The preferences that PollingService reads its reminders and switch from. */
	private static final String NOTIFY_PREFERENCES = "NotifySharedPreferences";
	/** PollingService matches the minute, so it runs once a minute. */
	private static final int POLLING_SECONDS = 60;

	/** The id of resource type/name from the app's own R class, -1 where there is none. */
	public static int GetIdFromR(Context context, String type, String name) {
		try {
			return Class.forName(context.getPackageName() + ".R$" + type).getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			return -1;
		}
	}

	/** Saves the reminder switch and turns the reminder polling on or off with it. */
	public static void A_SetNotifyEnabled(boolean enabled) {
		Context context = AFSDK.getContext();
		context.getSharedPreferences(NOTIFY_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("Enabled", String.valueOf(enabled)).commit();
		if (enabled)
			PollingUtils.startPollingService(context, POLLING_SECONDS, PollingService.class, PollingService.ACTION);
		else
			PollingUtils.stopPollingService(context, PollingService.class, PollingService.ACTION);
	}
}
