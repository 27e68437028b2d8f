/** Stand-in for the WeChat SDK's app data object: extra info text plus file bytes. */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public byte[] fileData;
}
