// Stand-in for the channel SDK (sign-in and billing service, outside code): the base of the
// game's event receiver, whose @Subscribe methods UCGameSdk calls.
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
