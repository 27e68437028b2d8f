/** Stand-in for the WeChat SDK's response base: toBundle also writes the command type. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
	/**
	 * Only three codes here; the WeChat SDK also defines ERR_COMM and ERR_SENT_FAILED.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(BaseReq.COMMAND, getType());
		b.putInt("wx_errCode", errCode);
		b.putString("wx_errStr", errStr);
		b.putString("wx_transaction", transaction);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt("wx_errCode");
		errStr = b.getString("wx_errStr");
		transaction = b.getString("wx_transaction");
	}
}
