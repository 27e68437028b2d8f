/** Stand-in for the WeChat SDK's "send a message to WeChat" command. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {
	/**
	 * Here 1; in the WeChat SDK the send-message command type is 2.
	 */
	static final int TYPE = 1;

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return TYPE;
		}

		public void toBundle(Bundle b) {
			super.toBundle(b);
			message.toBundle(b);
			b.putInt("wx_scene", scene);
		}

		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			message = WXMediaMessage.fromBundle(b);
			scene = b.getInt("wx_scene");
		}
	}

	public static class Resp extends BaseResp {
		public int getType() {
			return TYPE;
		}
	}
}
