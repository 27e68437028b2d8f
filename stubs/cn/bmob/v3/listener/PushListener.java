/** Stand-in for the Bmob SDK's callback for sending a push message. */
package cn.bmob.v3.listener;

public abstract class PushListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
