/** Stand-in for the Bmob SDK's callback for requesting a password reset. */
package cn.bmob.v3.listener;

public abstract class ResetPasswordListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
