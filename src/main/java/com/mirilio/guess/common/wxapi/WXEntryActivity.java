/*
 * Receives WX SDK callbacks. onCreate hands the launching intent to the API, which calls back
 * onReq or the inherited onResp, and then the activity finishes. A message request opens
 * PlayShareActivity with the shared extInfo, title and thumbnail bytes.
 */
package com.mirilio.guess.common.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.mirilio.guess.common.GuessMainActivity;
import com.mirilio.guess.common.ShareWeixinActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 微信回调的界面: 好友分享的题目交给PlayShareActivity, 分享的结果由ShareWeixinActivity.onResp提示
 */
public class WXEntryActivity extends ShareWeixinActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, GuessMainActivity.APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		if (req instanceof ShowMessageFromWX.Req) {
			WXMediaMessage msg = ((ShowMessageFromWX.Req) req).message;
			Intent intent = new Intent(this, PlayShareActivity.class);
			// These three showmsg_ extras are what PlayShareActivity receives.
			intent.putExtra("showmsg_message", ((WXAppExtendObject) msg.mediaObject).extInfo);
			intent.putExtra("showmsg_title", msg.title);
			intent.putExtra("showmsg_thumb_data", msg.thumbData);
			startActivity(intent);
		}
	}
}
