/*
 * Bridges a host layer reached through AFSDK to UCGameSdk, with a Volley queue for calls to the
 * game's own server. androidOnCreate must run first: it captures the activity and the request
 * queue that later calls use. SDK_Init then starts the SDK and registers the event receiver. Login
 * goes from SDK_Login through the receiver's login event, which stores the session id, to
 * checkLogin, which exchanges it with the server for an account id. Results reach the host as
 * numeric messages through sendEmptyMessage, and the static sid and account id are shared by the
 * session check, payment and role-data calls.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.zenvenor.library.AFSDK;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so one activity, session and account are held per process, and each
 * entry point assumes androidOnCreate has already filled mActivity and mHttpQueue.
 */
public class SDK {
	private static Context mContext = null;
	private static Activity mActivity = null;
	/**
	 * Session id delivered by the SDK's login event; it stays null until a login succeeds and is
	 * sent as the sid form field by checkLogin and SDK_CheckSession.
	 */
	private static String mSid = null;
	/**
	 * Account id returned by the server in checkLogin and reused by both payment paths; it is null
	 * until a server check succeeds.
	 */
	private static String mAccountId = null;
	/**
	 * Created once in androidOnCreate; checkLogin and SDK_CheckSession throw NullPointerException
	 * if they run before that.
	 */
	private static RequestQueue mHttpQueue;
	private static boolean mFloatCreated = false;
	/**
	 * The what code the main-thread handler turns into SDK_Login; SDK_SwitchAccount posts it after
	 * logout.
	 */
	private static final int LOGIN = 1000;
	
	@SuppressWarnings("static-access")
	public static void androidOnCreate() {
    	mContext = AFSDK.getInstance().getContext();
    	// The cast throws ClassCastException unless the host context is an Activity, so this
    	// bridge only works when AFSDK holds one.
    	mActivity = (Activity)mContext;
        mHttpQueue = Volley.newRequestQueue(mContext);
        // The destroy hook is registered here rather than in globalInit, so it exists only once an
        // activity has been captured.
        AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
	}
	
	public static void androidOnDestroy() {
        // The receiver is kept, so doInit can register it again for a new activity.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
	}
	
	@SuppressWarnings("static-access")
	public static void globalInit() {
		log("globalInit");
        // Each pair links a host-side key to the name of a public static method declared in this
        // class, so renaming any of these methods means changing its string here too.
        AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
        AFSDK.getInstance().registerFunction("Fun_Init", "SDK_Init");
        AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
        AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
        AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
        AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
        AFSDK.getInstance().registerFunction("Fun_Pre_Charge", "SDK_PreChargeCoin");
        AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
        AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
        AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
        AFSDK.getInstance().registerFunction("Fun_OnRoleCreate", "SDK_OnRoleCreat");
	}
	
	private static void log(String log) {
	}
	
    private static void doInit() {
    	log("doInit");
            // Both ids come from host config as text; Integer.parseInt throws
            // NumberFormatException on null or non-numeric values, and that exception is not
            // caught here.
            int gameid = Integer.parseInt(AFSDK.getInstance().getValue("Custom_Gameid"));
            int cpid = Integer.parseInt(AFSDK.getInstance().getValue("Custom_Cpid"));	
            //初始化SDK
            GameParamInfo gameParamInfo = new GameParamInfo();
            gameParamInfo.setCpId(cpid);
            gameParamInfo.setGameId(gameid);
            // Server id is fixed at 0 and the screen at landscape; both are sent as part of the
            // game parameters.
            gameParamInfo.setServerId(0);
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
                     
            SDKParams sdkParams = new SDKParams();
            //必须添加此项，来初始化游戏参数
            sdkParams.put("gameParams", gameParamInfo);
            sdkParams.put("debugMode", false);
	
	        try {
             	UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
	        } catch (AliLackActivityException e) {
	           e.printStackTrace();
	        }
        
        // Runs after initSdk returns, including when AliLackActivityException was caught, so the
        // receiver is in place for later login, pay and exit events.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

    }
	
	@SuppressWarnings("static-access")
	public static void SDK_Init() {
		log("SDK_Init()");
		doInit();
	}
	
	public static void SDK_Login() {
		log("SDK_Login");
		doLogin();
	}
	 
	private static void doLogin() {
        try {
             // On success the result arrives asynchronously through the receiver's login event,
             // not as a return value; both exceptions are only printed, so the host gets no
             // failure message from this call.
             UCGameSdk.defaultSdk().login(mActivity, null);
        } catch (AliLackActivityException e) {
             e.printStackTrace();
        } catch (AliNotInitException e) {
              e.printStackTrace();
        }
    }
	
    protected static void checkLogin() {
    	log("checkLogin");  	
    	String url = AFSDK.getInstance().getValue("Client_Url");
    	// Volley sends the POST to Client_Url plus /get_sid with the form fields from getParams;
    	// both listeners run when the response or error is delivered.
    	StringRequest postRequest = new StringRequest(Request.Method.POST, url +"/get_sid",
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	boolean isOK = false;
	                    try{
	                    	JSONObject json=new JSONObject(response);
	                        String validStr = json.getString("valid");
	                        log("!!! onResponse onSuccess response  = "+response);
	                        // Only the exact string "true" counts; any other value, a missing key
	                        // or malformed JSON leaves isOK false, and the failure message goes
	                        // out below.
	                        if (validStr.equals("true")){
	                            JSONObject dataInfo = json.getJSONObject("data");
	                            // The result is discarded, but getString throws if creator is
	                            // absent, so a valid response without it is treated as a failed
	                            // login.
	                            dataInfo.getString("creator");
	                            mAccountId = dataInfo.getString("accountId");
	
			                    isOK = true;		
			                    log("!!!AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS)");		                    				        
			                    //注意这里需要把SDK的accountId设置给AFSDK
			                    AFSDK.getInstance().setValue("Game_Sdk_Uid", mAccountId);
			                    // 登录成功
			                    AFSDK.getInstance().sendEmptyMessage(1002); 			                    
	                        }
	                       	
	                    }catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	                    // A single flag covers every failure path inside the try, so each response
	                    // produces exactly one of the two messages.
	                    if (!isOK){
	                        // 登录失败
	                        AFSDK.getInstance().sendEmptyMessage(1003);
	                    }               
	                }}, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
		                log("!!! onErrorResponse  onFailure response = " + error.getMessage());
		                // A network or HTTP error gives the same failure message as a rejected
		                // session.
		                AFSDK.getInstance().sendEmptyMessage(1003);
	                }}) {
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            // mSid is read when Volley builds the body, not when the request is created, so
	            // the sid current at send time is used.
	            map.put("sid", mSid);
	            return map;
	          }
	        };
	    mHttpQueue.add(postRequest);   	
	}	
	
    @SuppressWarnings("static-access")
	public static void SDK_CheckSession() {
    	String url = AFSDK.getInstance().getValue("Client_Url");
    	// Same pattern as checkLogin but against /check_token; the reply only needs a valid field
    	// and nothing is stored from it.
    	StringRequest postRequest = new StringRequest(Request.Method.POST, url + "/check_token",
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                    log("!!! onSuccess response = " + response);
	                    boolean isOK = false;
	                    try{
	                        JSONObject json=new JSONObject(response);
	                        // For example the body {"valid":"true"} gives message 1006, while
	                        // {"valid":"false"}, an unparsable body or a network error gives 1007.
	                        if (json.getString("valid").equals("true")){
	                            isOK = true;
	                        }
	                    }catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	                    if (!isOK){
	                        // 会话校验失败
	                        AFSDK.getInstance().sendEmptyMessage(1007);                    	
	                    }else{
	                        // 会话校验成功
	                        AFSDK.getInstance().sendEmptyMessage(1006);                    	                    	
	                    }
	                }}, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                log(  "!!! onFailure response = " + error.getMessage());
	                AFSDK.getInstance().sendEmptyMessage(1007);
	                }}) {
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("sid", mSid);
	            return map;
	          }
	        };
	    mHttpQueue.add(postRequest);		
	}	

    /**
     * Bound to the main looper, so the delayed login in SDK_SwitchAccount runs on the UI thread
     * whichever thread started the switch.
     */
    static private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Only the LOGIN code is handled; every other what value is ignored.
            switch (msg.what) {
                case LOGIN:
                    SDK_Login();
                    break;
                default:
                   break;
            }
        }
    };

    /**
     * 注册SDK事件监听器
     */
    private static SDKEventReceiver receiver = new SDKEventReceiver() {
        // The SDK calls these private methods through the @Subscribe event ids, so the ids, and
        // not the method names, decide which handler runs.
        @Subscribe(event = 1)//初始化成功
        private void onInitSucc() {
            log("onInitSucc  ");
            AFSDK.getInstance().sendEmptyMessage(1000);
        }
        @Subscribe(event = 2)//初始化失败
        private void onInitFailed(String msg) {
            log("onInitFailed  ");
        }
        @Subscribe(event = 4)//登录成功
        private void onLoginSucc(String sid) {
        	log("!!! onLoginSucc sid: " + sid);            
            // Stored before the server check starts, because checkLogin's getParams reads mSid
            // when the request is sent.
            mSid = sid;
            //需要设置AFSDK的accountId
            checkLogin();                    	
        }
        @Subscribe(event = 5)//登录失败
        private void onLoginFailed(String desc) {
            log(" onLoginFailed:  " + desc);
        }
        @Subscribe(event = 13)// 登出成功
        private void onLogoutSucc() {   
            log(" onLogoutSucc");
     	
        }
        @Subscribe(event = 14)// 登出失败
        private void onLogoutFailed(){
            log("onLogoutFailed");
        }
        @Subscribe(event = 15)// 退出
        private void onExit(String desc){
            // Closes the captured activity when the SDK reports the user chose to exit.
            mActivity.finish();
        }
        @Subscribe(event = 16)// 退出取消
        private void onExitCanceled(String desc){
        }

    };
	
    /**
     * The delayed login is posted even when logout throws, so the login screen appears one second
     * later in either case.
     */
    public static void SDK_SwitchAccount(){
        try {
            UCGameSdk.defaultSdk().logout(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } 
        //登出后延迟1秒，通过消息在主线程重新调用登录
        handler.sendEmptyMessageDelayed(LOGIN, 1000);
    }
	
    public static void SDK_QuitDialog(){
        try {
            // Any exception from the exit call is only printed; the receiver's exit and cancel
            // handlers deal with the user's choice.
            UCGameSdk.defaultSdk().exit(mActivity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    @SuppressWarnings("static-access")
	public static void SDK_EnterUserCenter(){
        // No SDK call is made; the host only shows a toast.
        AFSDK.getInstance().ToastMessage("请通过悬浮窗进行操作");
    }
    
    private static String GetSignJsonStr() {
    	log("SDK_PreChargeCoin");
        String role_name = AFSDK.getInstance().getValue("Game_Role_Name");
    	String role_id = AFSDK.getInstance().getValue("Game_Role_Id");
    	String level = AFSDK.getInstance().getValue("Game_Role_Level");
    	String ext_info = AFSDK.getInstance().getValue("Game_Server_Id");
    	// Host stores the amount in cents; for example 600 becomes 600/100f = 6.0 and is formatted
    	// as "6.00" below.
    	int money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money")); //单位是分
    	String amount_str = String.format("%.2f", money/100f);
    	// Server id is always sent as "0"; the host's server id travels as callbackInfo instead.
    	String serverId = "0";
    	String url = AFSDK.getInstance().getValue("Pay_Callback_Url");
    	JSONObject json = new JSONObject();
    	try {    		
				json.put("roleId", role_id);
				json.put("roleName", role_name);
				json.put("grade", level);
				json.put("callbackInfo", ext_info);
				json.put("amount", amount_str);    			
				json.put("serverId", serverId);    			
				json.put("notifyUrl", url);
                json.put("accountId", mAccountId);    			
    			// The JSON string is what SDK_PreChargeCoin hands back to the host, so its key
    			// names form the contract with whatever signs the order.
    			log("SDK_PreChargeCoin::" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json.toString();
    }
	
    /**
     * 获取充值订单相关信息
     */
    @SuppressWarnings("static-access")
	public static void SDK_PreChargeCoin(){
    	log("!!! SDK---SDK_PreChargeCoin");
        String signStr = GetSignJsonStr();
        log("!!! SDK---SDK_PreChargeCoin" + signStr);
        // The result goes back to the host under Game_Charge_Extra_Info for order signing, and
        // SDK_ChargeCoin later expects the order id, sign type and sign in Game_Charge_Cpid.
        AFSDK.getInstance().setValue("Game_Charge_Extra_Info", signStr);  	
    } 
        
    @SuppressWarnings("static-access")
	public static void SDK_ChargeCoin() {
    	log("!!! SDK_ChargeCoin");

    	String cpid_signType_sign = AFSDK.getInstance().getValue("Game_Charge_Cpid");
        // The value must hold three lines: order id, sign type and sign. Because split drops
        // trailing empty strings, "id\ntype\n" gives two parts and is rejected like any other
        // count.
        String[] datas = cpid_signType_sign.split("\n");
        if (datas.length != 3){
            AFSDK.getInstance().ToastMessage("订单号错误: " + cpid_signType_sign);
            return;
        }
        
	    String pay_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");  //单位 分
	    int pay_money = Integer.parseInt(pay_money_str);  
	    String amount_str = String.format("%.2f", pay_money/100f);
    	String notifyUrl = AFSDK.getInstance().getValue("Pay_Callback_Url");   //回调地址
    	String level = AFSDK.getInstance().getValue("Game_Role_Level");        //角色等级
    	String role_name = AFSDK.getInstance().getValue("Game_Role_Name");     //角色名称
    	// Drops everything up to and including the first ")"; for example "(S1)Hero" has ")" at
    	// index 3 and becomes "Hero", and a name without ")" gets indexOf -1 and stays whole.
    	role_name = role_name.substring(role_name.indexOf(")")+1);
    	String role_id = AFSDK.getInstance().getValue("Game_Role_Id");         //角色ID  
    	String serverId = "0";                                                 //一般不需要这个参数
    	String cpid = datas[0];                                                //CPID
    	String signType = datas[1];                                            //和签名相关的参数
    	String sign = datas[2];                                                //签名  
    	
    	String callbackInfo = AFSDK.getInstance().getValue("Game_Server_Id");  //游戏区服
	
    	Map<String, String> paramMap = new HashMap<String, String>();  
        paramMap.put("callbackInfo", callbackInfo);                     //游戏区服
        paramMap.put("amount", amount_str);                             //充值金额
        paramMap.put("notifyUrl", notifyUrl);                           //回调地址
        paramMap.put("cpOrderId", cpid);                                //CPID
        // mAccountId is set only by a successful checkLogin, so paying before that sends a null
        // account id.
        paramMap.put("accountId", mAccountId);                          //用户ID
        paramMap.put("signType", signType);                             //和签名相关的参数
        paramMap.put("serverId", serverId);                             //一般不需要这个参数
        paramMap.put("roleId", role_id);                                //角色ID 
        paramMap.put("roleName", role_name);                            //角色名称
        paramMap.put("grade", level);                                   //角色等级

        Log.e("Unity", "payinfo:" + paramMap.toString());
        
        SDKParams sdkParams = new SDKParams();
        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.putAll(paramMap);
        sdkParams.putAll(extraParams);
        // The sign is added after the other fields are copied, so it is passed to pay but stays
        // out of paramMap and the payment log above.
        sdkParams.put("sign", sign);                                    //签名      
        
        try {
             // Payment results are not handled in this class, and any exception from pay is only
             // printed.
             UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (Exception e) {
             e.printStackTrace();
        }	
    }
	
    public static void SDK_OnEnterGame(){
    	// All three role hooks send the same snapshot of host values; they differ only in which
    	// host key triggers them.
    	submitExtendData();
    	log("SDK_OnEnterGame");
    }
    
    public static void SDK_OnRoleLevelUp(){
    	submitExtendData();
    	log("SDK_OnRoleLevelUp");
    }
    
    public static void SDK_OnRoleCreat(){
    	submitExtendData();
    	log("SDK_OnRoleCreat");
    }
    
    private static void submitExtendData() {
    	
    	String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level"); //String转long
    	// Level and creation time are parsed outside the try below, so a null or non-numeric value
    	// throws NumberFormatException out of submitExtendData.
    	long roleLevelM = Long.parseLong(roleLevel);
    	String roleCTime = AFSDK.getInstance().getValue("Game_Role_Create_Time"); //秒
    	long roleCTimeM = Long.parseLong(roleCTime);
    	String roleId = AFSDK.getInstance().getValue("Game_Role_Id"); 
    	String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
        // Same ")" prefix stripping as SDK_ChargeCoin, so both calls send the same form of the
        // role name.
        roleName = roleName.substring(roleName.indexOf(")")+1);
    	String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
    	String zoneName = AFSDK.getInstance().getValue("Game_Server_Name"); 
    	
        
        SDKParams params = new SDKParams(); 
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        // 玩家等级。必须为Long型
        params.put("roleLevel", roleLevelM); 
        // 角色创建时间。必须为Long型
        params.put("roleCTime", roleCTimeM);
        // 当前用户所处区服Id。必须为String型
        params.put("zoneId", zoneId);
        // 当前用户所处区服名称。必须为String型
        params.put("zoneName", zoneName);                

        log("params:::::" + params.toString());
      // Each exception the call can raise is caught and printed, so the hook never reports a
      // failure to the host.
      try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, params);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }	
}
