/** Stand-in for the WeChat SDK's media message: title, description, thumbnail and a media object. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Thumbnails are written as PNG at full quality, unlike the WeChat SDK, which writes JPEG
		// at quality 85.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString("wx_title", title);
		b.putString("wx_description", description);
		b.putByteArray("wx_thumbData", thumbData);
		if (mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject o = (WXAppExtendObject) mediaObject;
			b.putString("wx_extInfo", o.extInfo);
			b.putByteArray("wx_fileData", o.fileData);
		} else if (mediaObject instanceof WXWebpageObject) {
			b.putString("wx_webpageUrl", ((WXWebpageObject) mediaObject).webpageUrl);
		}
	}

	static WXMediaMessage fromBundle(Bundle b) {
		WXMediaMessage m = new WXMediaMessage();
		m.title = b.getString("wx_title");
		m.description = b.getString("wx_description");
		m.thumbData = b.getByteArray("wx_thumbData");
		if (b.containsKey("wx_extInfo")) {
			WXAppExtendObject o = new WXAppExtendObject();
			o.extInfo = b.getString("wx_extInfo");
			o.fileData = b.getByteArray("wx_fileData");
			m.mediaObject = o;
		} else if (b.containsKey("wx_webpageUrl")) {
			WXWebpageObject o = new WXWebpageObject();
			o.webpageUrl = b.getString("wx_webpageUrl");
			m.mediaObject = o;
		}
		return m;
	}
}
