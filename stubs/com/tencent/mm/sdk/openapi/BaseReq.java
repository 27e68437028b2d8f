/** Stand-in for the WeChat SDK's request base: toBundle also writes the command type. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	static final String COMMAND = "wx_command";

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(COMMAND, getType());
		b.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString("wx_transaction");
	}
}
