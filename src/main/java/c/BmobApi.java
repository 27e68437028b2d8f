/*
 * Sends five kinds of server call: email verification, password reset, timestamp, and two forms of
 * push. Each call builds a JSON body, wraps it in a BmobRequest with method code 1 and a fixed
 * endpoint, and gets a command from thing.Code(context).Code(request). It hands that command an
 * anonymous XListener, which forwards success or failure to the caller's listener. The request,
 * params and command are static, so every instance shares them and each call replaces the previous
 * values before using them.
 */
package c;

import a.BmobRequest;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.XListener;

import h.madness;

import org.json.JSONException;
import org.json.JSONObject;

public final class BmobApi {
	
	/**
	 * Static and shared by all instances; after any call it holds only the latest request.
	 */
	private static BmobRequest request;
	private static JSONObject params;
	private static cn.bmob.v3.requestmanager.thing requestCommand;

	/**
	 * Body is {"data":{"email":email},"c":"_User"}. A JSONException is only printed, and the
	 * request is still sent with whatever keys were put before the failure.
	 */
	public final void requestEmailVerify(Context context , String email , final EmailVerifyListener listener){
		try {
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("email", email);
			params.put("data", data);
			params.put("c", "_User");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = new BmobRequest(context, 1, "http://open.bmob.cn/7/email_verify", params);
		requestCommand = cn.bmob.v3.requestmanager.thing.Code(context).Code(request);
		requestCommand.Code(new XListener(){
			@Override
			public void onSuccess(madness object) {
				// The server result object is dropped; the caller learns only that the call
				// succeeded. This listener is not null-checked, unlike the ones in the push
				// methods.
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}

		});

	}
	

	/**
	 * Same shape as requestEmailVerify but without the "c" key: {"data":{"email":email}}.
	 */
	public final void resetPassword(Context context , String email , final ResetPasswordListener listener){
		try {
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("email", email);
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = new BmobRequest(context, 1, "http://open.bmob.cn/7/reset", params);
		requestCommand = cn.bmob.v3.requestmanager.thing.Code(context).Code(request);
		requestCommand.Code(new XListener(){
			@Override
			public void onSuccess(madness object) {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}

		});
	}
	
	public final void requestTimestamp(Context context ,final XListener listener ) {

		params = new JSONObject();
		// The body starts empty; the BmobRequest constructor then adds only the client info and
		// "v".
		request = new BmobRequest(context, 1, "http://open.bmob.cn/7/timestamp", params);
		requestCommand = cn.bmob.v3.requestmanager.thing.Code(context).Code(request);
		requestCommand.Code(new XListener(){
			@Override
			public void onSuccess(madness object) {
				// Passes on the value that object.J().k("S") yields, rather than the whole result.
				listener.onSuccess(object.J().k("S")); 
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
			
		});
	}

	/**
	 * Body is {"data":{"data":{"alert":alert},"where":condiction}}, and "where" is left out when
	 * condiction is null. The listener may be null: success is then silent and failures are logged
	 * under the tag BmobPush.
	 */
	public final void push(Context context, String alert,JSONObject condiction,final PushListener listener) {
		try {
			params = new JSONObject();
			JSONObject data = new JSONObject();
			JSONObject dataParam = new JSONObject();
			dataParam.put("alert", alert);
			data.put("data", dataParam);
			if(condiction!=null){
				data.put("where", condiction);
			}
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = new BmobRequest(context, 1, "http://open.bmob.cn/7/push", params);
		requestCommand = cn.bmob.v3.requestmanager.thing.Code(context).Code(request);
		requestCommand.Code(new XListener(){
			@Override
			public void onSuccess(madness object) {
				if(listener!=null)
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				if(listener!=null)
				listener.onFailure(code, msg);
				else 
					Log.e("BmobPush", "Push Message Error: " + msg);
			}

		});
	}

	/**
	 * Unlike push, the caller's data object is sent as the inner "data" as given, giving
	 * {"data":{"data":data,"where":condiction}}. Null handling of condiction and listener is the
	 * same as in push.
	 */
	public final void pushWithData(Context context, JSONObject data,JSONObject condiction,final PushListener listener) {

		try {
			params = new JSONObject();
			JSONObject dataParam = new JSONObject();
			dataParam.put("data", data);
			if(condiction!=null){
				dataParam.put("where", condiction);
			}
			params.put("data", dataParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request = new BmobRequest(context, 1, "http://open.bmob.cn/7/push", params);
		requestCommand = cn.bmob.v3.requestmanager.thing.Code(context).Code(request);
		requestCommand.Code(new XListener(){
			@Override
			public void onSuccess(madness object) {
				if(listener!=null)
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				if(listener!=null)
				listener.onFailure(code, msg);
				else 
					Log.e("BmobPush", "Push Message Error: " + msg);
			}

		});
	}

}
