/** Stand-in for the Bmob SDK's entry point: keeps the app key in the SDK settings. */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
	public static void initialize(Context context, String appKey) {
		new b.This(context).setValue("appkey", appKey);
	}
}
