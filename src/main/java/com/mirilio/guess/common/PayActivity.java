/*
 * Shows an item's name, price and time from the starting Intent and, on the submit button, starts
 * a PayConnect payment with a fresh order id. MyPayResultListener handles the result: on code 0 it
 * shows a toast, closes the pay view and adds local points worth the "type" extra rounded down to
 * tens. It then confirms the order and finishes; other codes only show the message. PayConnect is
 * set up in onCreate and closed in onDestroy.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

import java.util.Random;

public class PayActivity extends Activity {
    String orderId = "";  //唯一订单号，开发者自己产生；
    String userId = "";  //有效用户标识，开发者自己提供；
    String goodsName = "测试商品";
    /**
     * Comes from the "price" extra and is 0 when that extra is missing.
     */
    float price = 0; //价格以元为单位；
    String time = "";
    String goodsDesc = "";
    /**
     * Taken from the "type" extra; its whole tens are the points credited after a successful
     * payment.
     */
    int type;
    /**
     * Stays empty; it is passed to pay as the notify address.
     */
    String notifyUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        //SDK初始化；
        PayConnect.getInstance("YOUR_WANPU_APP_ID" , "360" , this);
        //获取用户标识；
        userId = PayConnect.getInstance(this).getDeviceId(this);
        Intent intent = getIntent();
        goodsName = intent.getStringExtra("goodsName");
        goodsDesc = goodsName;
        time = intent.getStringExtra("time");
        price = intent.getFloatExtra("price", 0f);
        type = intent.getIntExtra("type", 0);
        TextView name = (TextView) findViewById(R.id.goodsName);
        name.setText(goodsName);
        TextView priceTextView = (TextView) findViewById(R.id.price);
        priceTextView.setText(price+"");
        TextView timeTextView = (TextView) findViewById(R.id.time);
        timeTextView.setText(time);
        TextView details = (TextView) findViewById(R.id.details);
        details.setText(goodsDesc);
        Button submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new id is made on every press, so each attempt is a separate order.
                    orderId = getOrderId();
                    PayConnect.getInstance(PayActivity.this)
                            .pay(PayActivity.this, orderId, userId, price, goodsName, goodsDesc, notifyUrl, new MyPayResultListener());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    private String getOrderId() {
        // The id is a random number in 0..49999 written directly before the current millisecond
        // count, e.g. 42 then the time digits.
        int ran = (new Random()).nextInt(50000);

        String orderid = "" + ran + System.currentTimeMillis();

        return orderid;

    }
    @Override
    protected void onDestroy() {
        // Releases PayConnect when the screen goes away.
        PayConnect.getInstance(this).close();
        super.onDestroy();
    }
    // 采用积分
    private void exchange_point(int exchangeCoin) {
        PreferenceUtil preferenceUtil = new PreferenceUtil(this);
        // The stored point string must be an integer; otherwise Integer.valueOf throws.
        int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
        preferenceUtil.setPoint(String.valueOf(currentPoint + exchangeCoin));
    }

    private class MyPayResultListener implements PayResultListener {
        /**
         * 定义支付完毕以后的动作处理
         */
        @Override
        public void onPayFinish(Context payViewContext, String orderId,
                                int resultCode, String resultString, int payType, float amount,
                                String goodsName) {
            if (resultCode == 0) {
                //弹出一个订单支付成功的提示；
                Toast.makeText(
                        getApplicationContext(),
                        resultString + "：" + amount + "元",
                        Toast.LENGTH_LONG).show();
                //关闭支付的View；
                PayConnect.getInstance(PayActivity.this).closePayView(
                        payViewContext);
                //用户自定义道具的记录保存；
                LogUtil.e(null,"支付成功");
                // Rounds type down to tens, e.g. type 25 credits 20 points and type 5 credits
                // none.
                int allExchangeCoin = type / 10;
                if (allExchangeCoin > 0) {
                    exchange_point(allExchangeCoin * 10);
                }
                // 确认支付成功；
                PayConnect.getInstance(PayActivity.this).confirm(orderId, payType);
                finish();
            } else {
                //弹出一个支付失败的提示；
                Toast.makeText(getApplicationContext(), resultString,
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
