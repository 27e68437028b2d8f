/** Stand-in for the WeChat SDK's "show message from WeChat" command: the user opened a shared
 * app message. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class ShowMessageFromWX {
	static final int TYPE = 2;

	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return TYPE;
		}

		public void toBundle(Bundle b) {
			super.toBundle(b);
			message.toBundle(b);
		}

		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			message = WXMediaMessage.fromBundle(b);
		}
	}
}
