/*
 * Builds the description of one client request: an HTTP method code, a URL, a header map and a
 * JSON body. The constructor starts from the header map returned by thing.I(context). For one
 * cloud endpoint URL it adds an "a" header. It then adds "client" and "v" entries to the caller's
 * params object in place. toBytes is a separate static helper for encoding strings.
 */
package a;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import e.From;
import e.I;
import e.acknowledge;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端请求
 */
public class BmobRequest {

	public int method;
	public Map<String, String> headers;
	public String url;
	/**
	 * The same object the caller passed in, so the "client" and "v" keys the constructor adds are
	 * also visible through the caller's reference.
	 */
	public JSONObject params; 
	
	/**
	 * Leaves every field at its default (null or 0) for code that fills the fields directly.
	 */
	public BmobRequest(){}
	
	public BmobRequest(Context context , int Method , String url , JSONObject params){
		this.method = 1;
		this.url = url;
		this.headers = cn.bmob.v3.requestmanager.thing.I(context);
		//针对测云服务单独添加header
		if("http://cloud.codenow.cn/1/endpoint".equals(url)){
			String appKey = new b.This(context).getValue("appkey", "");
			if(TextUtils.isEmpty(appKey)){
				acknowledge.Code("appkey is null");
			}
			String packageName= context.getPackageName();
			// Requires the package to have a launch intent, since the activity class name is read
			// from it.
			String activityName=context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
			String android_id = Settings.System.getString(context.getContentResolver(), 
					Settings.System.ANDROID_ID);
			// Both fields stay "0" unless either location permission appears in From.c(context),
			// so the header always has six dash-separated parts: key "k", no permission, activity
			// "x.Main" and id "abc" give "k-0-0-x.Main-abc-0".
			String udid="0";
			String datetime="0";
			if(From.c(context).contains("android.permission.ACCESS_COARSE_LOCATION")|| From.c(context).contains("android.permission.ACCESS_FINE_LOCATION")){
				I lt=new I(context);
				udid=lt.D();
				datetime=lt.F();
			}
			//header里面的信息为：appKey-location-locationtime-activityname-android_id-0
			headers.put("a", new StringBuffer().append(appKey).append("-")
					.append(udid).append("-").append(datetime).append("-")
					.append(activityName).append("-").append(android_id).append("-").append(0).toString());
		}
		// Assigned before the try, so the field is set even when a JSON put fails.
		this.params = params;
		
		try {
			//客户端信息
			JSONObject client = new JSONObject();
			client.put("caller", "Android");
			
			//ex
			JSONObject ex = new JSONObject();
			ex.put("package", context.getPackageName());
			ex.put("uuid", cn.bmob.v3.requestmanager.thing.Z(context));
			client.put("ex", ex);
			this.params.put("client", client);
			
			this.params.put("v", "v3.1.6Beta");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null string returns null, and an unsupported charset becomes an unchecked
	 * IllegalStateException carrying the charset name, so callers need not catch the checked
	 * exception.
	 */
	public static byte[] toBytes(String str, String charsetName) {
		try {
			return str == null ? null : str.getBytes(charsetName);
		} catch (UnsupportedEncodingException uee) {
			throw new IllegalStateException(charsetName + ": " + uee);
		}
	}
}
