/*
 * Shows a small share dialog that sends either the player's current picture puzzle or an app
 * recommendation page through the WeChat SDK, then closes itself. onCreate reads the intent extras
 * and loads the picture row from PictureManageDB. The button handlers pass a scene id to
 * shareAppMessage, which builds a SendMessageToWX request from that state and hands it to api.
 * Share results come back through the onResp callback as a toast, and the static helpers decode an
 * image file at a reduced sample size.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.Util;
import com.mirilio.guess.common.utils.Utils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareWeixinActivity extends Activity implements IWXAPIEventHandler {
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	private LinearLayout layout;
	private PictureEntry pictureEntry;
	private String extraStr;
	/**
	 * Set from the "shareToWXFriend" extra; when true the chat share button is hidden so only the
	 * other share targets remain.
	 */
	private boolean shareToWXFriend = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		setContentView(R.layout.activity_share_weixin);

		shareToWXFriend = getIntent().getBooleanExtra("shareToWXFriend", false);
		if(shareToWXFriend){
			findViewById(R.id.shareToWeixin).setVisibility(View.GONE);
		}
		
		String LastPictureId = getIntent().getStringExtra("LastPictureId");
		// Without a picture id, pictureEntry and extraStr stay null, so a later chat share shows
		// the failure toast instead of sending.
		if (!TextUtils.isEmpty(LastPictureId)) {
			PictureManageDB pictureManageDB = new PictureManageDB(this);
			pictureEntry = pictureManageDB.get(LastPictureId);
			extraStr = getIntent().getStringExtra("str");
		}

		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		// Clicks inside the dialog are consumed here, so only touches outside it fall through to
		// onTouchEvent and close the activity.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Any touch that no view consumed ends the activity; returning true marks the event handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void onShareToWeixinClick(View v){
		shareAppMessage(0);
	}
	
	public void onShareToFriendClick(View v){
		shareAppMessage(1);
	}
	
	public void onCancelShare(View view){
		finish();
	}
	
	// 0 sends the current picture to a chat, any other value shares the app page to that scene
	private void shareAppMessage(int id) {
		if (api.isWXAppInstalled()) {
			if (id == 0) {
				if (pictureEntry != null && !TextUtils.isEmpty(pictureEntry.col_picturePath)) {
					WXAppExtendObject appdata = new WXAppExtendObject();
					appdata.fileData = Utils.getImageByte(this,
							pictureEntry.col_picturePath);
					// The answer, path and extra text are joined with "::", so values A, P and E
					// become "A::P::E"; a null extraStr appears as the text "null".
					appdata.extInfo = pictureEntry.col_pictureAnswer + "::"
							+ pictureEntry.col_picturePath + "::" + extraStr;

					WXMediaMessage msg = new WXMediaMessage();
					// The thumbnail comes from the same picture bytes and is scaled to
					// THUMB_SIZE x THUMB_SIZE.
					Bitmap bitmap = BitmapFactory.decodeByteArray(appdata.fileData,
							0, appdata.fileData.length);
					msg.setThumbImage(Utils.zoomImage(bitmap, THUMB_SIZE,
							THUMB_SIZE));
					msg.title = "好友求助";
					msg.description = "亲，你能猜出这这幅图代表的成语吗？-->来自:"
							+ getResources().getString(R.string.app_name);
					msg.mediaObject = appdata;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("appdata");
					req.message = msg;
					// Scene 0 is fixed for the picture share, while the webpage branch uses the
					// caller's id as the scene.
					req.scene = 0;
					api.sendReq(req);
					finish();
				} else {
					Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.mumayi.com/android-485244.html";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "好友推荐益智游戏";
				msg.description = "玩猜谜游戏，就玩"
						+ getResources().getString(R.string.app_name);
				msg.thumbData = Util.bmpToByteArray(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher_soundrecorder), true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// onShareToFriendClick passes 1, and that id goes straight through as the scene.
				req.scene = id;
				api.sendReq(req);
				LogUtil.e(null,"发送朋友圈");
				finish();
			}
		} else {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight, and the second decodes pixels at the computed sample size. Being static
	 * synchronized, concurrent calls run one at a time.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromFile(
			String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Starts from the ratio of the shorter side to its requested size, then raises the factor
	 * until the decoded pixel count fits. Example: a 1000x800 image with 150x150 requested gives
	 * round(800/150)=5; 800000/25=32000 is under the cap 150*150*2=45000, so 5 is returned. An
	 * image within both bounds keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			final float totalPixels = width * height;

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// keep shrinking until the decoded image is at most twice the requested pixel count
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	/**
	 * Appends the current time in milliseconds to the type, so calls in different milliseconds get
	 * different transaction strings; a null type gives just the millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Maps the SDK error code to a string resource and shows it; any code other than success, user
	 * cancel or auth denied shows the unknown message.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
