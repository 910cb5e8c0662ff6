// Stand-in for the channel SDK (sign-in and billing service, outside code): named call parameters.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
