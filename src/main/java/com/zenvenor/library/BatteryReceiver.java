package com.zenvenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the battery level, in percent, to the game through AFSDK's values.
 */
public class BatteryReceiver extends BroadcastReceiver {
	public static final String BATTERY_LEVEL = "Battery_Level";

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		AFSDK.setValue(BATTERY_LEVEL, String.valueOf(level * 100 / scale));
	}
}
