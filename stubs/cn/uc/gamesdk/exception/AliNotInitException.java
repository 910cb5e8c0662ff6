// Stand-in for the channel SDK (sign-in and billing service, outside code): a call before a
// successful initSdk.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException() {
		super("sdk not initialised");
	}
}
