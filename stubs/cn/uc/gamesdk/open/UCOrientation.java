// Stand-in for the channel SDK (sign-in and billing service, outside code).
package cn.uc.gamesdk.open;

public enum UCOrientation {
	LANDSCAPE
}
