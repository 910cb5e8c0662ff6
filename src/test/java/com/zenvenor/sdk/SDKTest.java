/*
 * Tests the channel SDK's jobs as the game calls them through AFSDK.callFunction, against a local
 * LoginServer that Client_Url points at. Results reach the game as OnSdkMessage codes: 1000 for
 * init, 1002 or 1003 for login success or failure, and 1006 or 1007 for a valid or rejected
 * session. Login and session answers arrive on other threads, so those tests wait with
 * Logged.gameGets rather than a single idle.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mivivan.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.Logged;

import gameserver.LoginServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The channel SDK's jobs, as the game calls them through AFSDK, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {
	private HttpServer server;
	private Activity activity;

	@Before
	public void startGame() throws IOException {
		// Port 0 lets the system pick a free port, which is read back to build Client_Url.
		server = LoginServer.start(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AFSDK.setValue("Client_Url", "http://localhost:" + server.getAddress().getPort());
		// Init before each test. The idle delivers its event so that later calls find the SDK
		// initialised.
		AFSDK.callFunction("Fun_Init");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void initReportsSuccessToTheGame() {
		assertTrue(Logged.gameGot(1000));
	}

	@Test
	public void loginSetsTheAccountId() throws Exception {
		AFSDK.callFunction("Fun_Login");

		assertTrue(Logged.gameGets(1002));
		// The account id that a successful login stores must start with "acc".
		assertTrue(AFSDK.getValue("Game_Sdk_Uid").startsWith("acc"));
	}

	@Test
	public void sessionCheckOfALoggedInPlayerIsValid() throws Exception {
		AFSDK.callFunction("Fun_Login");
		assertTrue(Logged.gameGets(1002));

		AFSDK.callFunction("Fun_CheckSession");

		assertTrue(Logged.gameGets(1006));
	}

	@Test
	public void rejectedSidAndSessionAndServerErrorsFail() throws Exception {
		// Answers every path with valid false, so both the check after login and the session check
		// must fail, with 1003 and 1007.
		HttpServer rejecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		rejecting.createContext("/", exchange -> {
			byte[] body = "{\"valid\":\"false\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		rejecting.start();
		AFSDK.setValue("Client_Url", "http://localhost:" + rejecting.getAddress().getPort());
		try {
			AFSDK.callFunction("Fun_Login");
			assertTrue(Logged.gameGets(1003));
			AFSDK.callFunction("Fun_CheckSession");
			assertTrue(Logged.gameGets(1007));
		} finally {
			rejecting.stop(0);
		}
		// Clearing the log drops the earlier 1003, so the next wait must see a new one. /missing
		// is a path the login server does not serve, and login must report it as 1003 too.
		ShadowLog.clear();
		AFSDK.setValue("Client_Url", "http://localhost:" + server.getAddress().getPort() + "/missing");
		AFSDK.callFunction("Fun_Login");
		assertTrue(Logged.gameGets(1003));
	}

	@Test
	public void switchAccountLogsOutAndLogsInAfterASecond() throws Exception {
		// Logout must happen at once and login a second later on the main looper. A plain idle
		// therefore shows no login until idleFor moves the clock on by one second.
		AFSDK.callFunction("Fun_SwitchAccount");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Logged.count("UCGameSdk", "logout"));
		assertEquals(0, Logged.count("UCGameSdk", "login"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(1, Logged.count("UCGameSdk", "login"));
		assertTrue(Logged.gameGets(1002));
	}

	@Test
	public void confirmingTheQuitDialogFinishesTheGame() {
		// UCGameSdk's exit always confirms, so the activity must be finishing once the looper
		// idles.
		AFSDK.callFunction("Fun_QuitDialog");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void chargeHandsTheOrderToThePayStandIn() throws Exception {
		AFSDK.callFunction("Fun_Login");
		assertTrue(Logged.gameGets(1002));
		setRole();
		// Three lines giving the order id, sign type and sign, each expected as its own pay field.
		AFSDK.setValue("Game_Charge_Cpid", "order-1\nMD5\nsigned");

		AFSDK.callFunction("Fun_Charge");

		assertEquals(1, Logged.count("UCGameSdk", "pay"));
		// Each field must appear exactly once in the logged pay call. The role name loses its (S1)
		// prefix, and 1050 becomes 10.50.
		for (String field : new String[] { "roleName=Hero", "amount=10.50", "cpOrderId=order-1", "signType=MD5",
				"sign=signed", "accountId=" + AFSDK.getValue("Game_Sdk_Uid") })
			assertEquals(field, 1, Logged.count("UCGameSdk", field));
	}

	@Test
	public void chargeWithoutThreeCpidLinesIsRefused() {
		setRole();
		// With only two lines the charge must stop with a toast showing the raw value, and pay is
		// never called.
		AFSDK.setValue("Game_Charge_Cpid", "order-1\nMD5");

		AFSDK.callFunction("Fun_Charge");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("订单号错误: order-1\nMD5", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Logged.count("UCGameSdk", "pay"));
	}

	@Test
	public void roleEventsSubmitRoleData() {
		setRole();
		// UCGameSdk.submitRoleData throws unless roleLevel and roleCTime are Long, so these
		// strings must be converted. Each of the three events submits once, giving three matching
		// log lines.
		AFSDK.setValue("Game_Role_Create_Time", "1700000000");
		AFSDK.setValue("Game_Server_Name", "Zone 1");

		for (String function : new String[] { "Fun_OnEnterGame", "Fun_OnRoleLevelUp", "Fun_OnRoleCreate" })
			AFSDK.callFunction(function);

		assertEquals(3, Logged.count("UCGameSdk", "roleLevel=12"));
		assertEquals(3, Logged.count("UCGameSdk", "roleName=Hero"));
	}

	/**
	 * The role and charge values that the charge and role tests share.
	 */
	private static void setRole() {
		AFSDK.setValue("Game_Role_Name", "(S1)Hero");
		AFSDK.setValue("Game_Role_Id", "77");
		AFSDK.setValue("Game_Role_Level", "12");
		AFSDK.setValue("Game_Server_Id", "s1");
		AFSDK.setValue("Game_Charge_Money", "1050");
	}
}
