// Stand-in for the channel SDK (a sign-in and billing service: outside code that no registry
// serves). No account, dialog or payment is real: each call checks what the game hands it, is
// logged under the tag "UCGameSdk", and the SDK's answers go as events to the registered
// receivers' @Subscribe methods on the main looper. pay never reports a payment.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final String[] ORDER_FIELDS = { "callbackInfo", "amount", "notifyUrl", "cpOrderId",
			"accountId", "signType", "serverId", "roleId", "roleName", "grade", "sign" };
	private static final String[] ROLE_FIELDS = { "roleId", "roleName", "zoneId", "zoneName" };
	private static final UCGameSdk instance = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean initialised;

	public static UCGameSdk defaultSdk() {
		return instance;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		requireActivity(activity);
		accepted("initSdk", params);
		Object info = params == null ? null : params.get("gameParams");
		initialised = info instanceof GameParamInfo && ((GameParamInfo) info).getGameId() > 0
				&& ((GameParamInfo) info).getCpId() > 0;
		if (initialised)
			post(1);
		else
			post(2, "gameParams needs a game id and a cp id");
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		accepted("login", params);
		post(4, UUID.randomUUID().toString());
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		accepted("logout", params);
		post(13);
	}

	/** The exit dialog; the stand-in's player always confirms. */
	public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
		requireActivity(activity);
		accepted("exit", params);
		post(15, "exit confirmed");
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
		requireActivity(activity);
		requireFields(params, ORDER_FIELDS);
		accepted("pay", params);
		// Unpaid: the player left the payment.
		post(8, "payment left");
	}

	public void submitRoleData(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		requireInit(activity);
		if (!(params.get("roleLevel") instanceof Long) || !(params.get("roleCTime") instanceof Long))
			throw new IllegalArgumentException("roleLevel and roleCTime must be Long");
		requireFields(params, ROLE_FIELDS);
		accepted("submitRoleData", params);
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver))
			receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	private static void requireActivity(Activity activity) throws AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException();
	}

	private void requireInit(Activity activity) throws AliLackActivityException, AliNotInitException {
		requireActivity(activity);
		if (!initialised)
			throw new AliNotInitException();
	}

	private static void accepted(String name, SDKParams params) {
		Log.i(TAG, name + " " + params);
	}

	private static void requireFields(SDKParams params, String[] fields) {
		for (String field : fields) {
			if (params.get(field) == null)
				throw new IllegalArgumentException("missing " + field);
		}
	}

	private void post(final int event, final Object... args) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers)
					deliver(receiver, event, args);
			}
		});
	}

	private static void deliver(SDKEventReceiver receiver, int event, Object[] args) {
		for (Method method : receiver.getClass().getDeclaredMethods()) {
			Subscribe subscribe = method.getAnnotation(Subscribe.class);
			if (subscribe == null || subscribe.event() != event)
				continue;
			method.setAccessible(true);
			try {
				method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
			} catch (ReflectiveOperationException e) {
				Log.e(TAG, "event " + event, e);
			}
		}
	}
}
