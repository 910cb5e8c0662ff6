package com.mivivan.activity;

import com.sun.net.httpserver.HttpServer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Logged;

import gameserver.LoginServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start in its host (README: mvn -B test -Dtest=Launch): Robolectric launches
 * MainActivity with the login-server stand-in serving Client_Url on this machine; the game's
 * calls then run and what reaches the game and the channel SDK is printed. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		HttpServer server = LoginServer.start(URI.create(AFSDK.getValue("Client_Url")).getPort());
		try {
			AFSDK.callFunction("Fun_Init");
			AFSDK.callFunction("Fun_Login");
			Logged.gameGets(1002);
			AFSDK.callFunction("Fun_CheckSession");
			Logged.gameGets(1006);
			game.pause().stop().destroy();
		} finally {
			server.stop(0);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("UCGameSdk") || item.tag.equals("GCloudVoice"))
				System.out.println(item.tag + ": " + item.msg);
		}
		System.out.println("Game_Sdk_Uid = " + AFSDK.getValue("Game_Sdk_Uid"));
	}
}
