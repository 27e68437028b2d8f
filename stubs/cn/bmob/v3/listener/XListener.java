/** Stand-in for the Bmob SDK's raw request callback: gets the reply as JSON. */
package cn.bmob.v3.listener;

import h.madness;

public abstract class XListener {
	public abstract void onSuccess(madness object);

	public abstract void onFailure(int code, String msg);
}
