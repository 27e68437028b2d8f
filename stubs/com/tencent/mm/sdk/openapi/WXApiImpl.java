/**
 * Stand-in for the WeChat SDK's API: acts as an installed WeChat that keeps every sent request in
 * SENT, and reads back from an intent what a req/resp toBundle wrote into its extras.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXApiImpl implements IWXAPI {
	/** Requests sent through sendReq, oldest first. Tests read it and clear it. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean sendReq(BaseReq req) {
		SENT.add(req);
		return true;
	}

	/** A ShowMessageFromWX command goes to onReq, a SendMessageToWX one to onResp as its Resp. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle b = intent.getExtras();
		int type = b == null ? 0 : b.getInt(BaseReq.COMMAND);
		if (type == ShowMessageFromWX.TYPE) {
			BaseReq req = new ShowMessageFromWX.Req();
			req.fromBundle(b);
			handler.onReq(req);
		} else if (type == SendMessageToWX.TYPE) {
			BaseResp resp = new SendMessageToWX.Resp();
			resp.fromBundle(b);
			handler.onResp(resp);
		} else {
			return false;
		}
		return true;
	}
}
