/**
 * Stand-in for the Wanpu pay SDK's PayConnect: no payment screen, pay() answers at once and
 * reports unpaid (code -1) unless a test turned paying on with setPaidForTest.
 */
package com.wanpu.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class PayConnect {
	private static final PayConnect INSTANCE = new PayConnect();

	public static PayConnect getInstance(String appId, String channel, Context context) {
		return INSTANCE;
	}

	public static PayConnect getInstance(Context context) {
		return INSTANCE;
	}

	/** Only tests call this: makes pay() succeed (kept in preferences, so each test starts unpaid). */
	public static void setPaidForTest(Context context, boolean paid) {
		prefs(context).edit().putBoolean("paid", paid).commit();
	}

	public String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		boolean paid = prefs(context).getBoolean("paid", false);
		listener.onPayFinish(context, orderId, paid ? 0 : -1, paid ? "支付成功" : "支付未完成", 0, price,
				goodsName);
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}

	public void close() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("wanpu_pay", Context.MODE_PRIVATE);
	}
}
