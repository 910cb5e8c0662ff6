// Stand-in for the channel SDK (sign-in and billing service, outside code): a call without an
// activity.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException() {
		super("no activity");
	}
}
