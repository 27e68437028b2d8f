/*
 * Shows the coin balance screen with purchase rows, an offer wall, share, feedback and more-idioms
 * entries. onCreate asks AppConnect for the point total, passing this activity as the notifier.
 * The total comes back through getUpdatePoints, which stores it in currentPoint and posts an empty
 * message. The Handler then writes the stored total into the text view. Each purchase row starts
 * PayActivity with the goods name, an empty description, a timestamp, a float price and an int
 * point count as extras.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mirilio.guess.common.download.DownloadActivity;
import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;

import java.util.Calendar;

public class GetCoinActivity extends Activity implements View.OnClickListener, UpdatePointsNotifier{
	
	private TextView currentPointTextView;
	/**
	 * -1 means not yet known; the Handler displays 0 for any value of 0 or below.
	 */
	private int currentPoint = -1;
	private RelativeLayout getCoin_one;
	private RelativeLayout getCoin_two;
	private RelativeLayout getCoin_three;
	private RelativeLayout getCoin_four;
	private RelativeLayout getCoin_five;
	private RelativeLayout getCoin_download;
	private RelativeLayout getCoin_share;
	private RelativeLayout showFeedBack;
	private Button backButton;
	private PreferenceUtil preferenceUtil;
	private RelativeLayout getMoreIdiom;
	public static final int requestPayCode = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.buy);
        currentPoint = getIntent().getIntExtra("currentPoint", -1);
        initView();
        // preferenceUtil is assigned only after this line, so initView must not use it.
        AppConnect.getInstance(this).getPoints(this);
        preferenceUtil = new PreferenceUtil(this);
    }

	private void initView() {
		currentPointTextView = (TextView) findViewById(R.id.currentPoint);
		getCoin_one = (RelativeLayout) findViewById(R.id.getCoin_one);
		getCoin_one.setOnClickListener(this);
		getCoin_two = (RelativeLayout) findViewById(R.id.getCoin_two);
		getCoin_two.setOnClickListener(this);
		getCoin_three = (RelativeLayout) findViewById(R.id.getCoin_three);
		getCoin_three.setOnClickListener(this);
		getCoin_four = (RelativeLayout) findViewById(R.id.getCoin_four);
		getCoin_four.setOnClickListener(this);
		getCoin_five = (RelativeLayout) findViewById(R.id.getCoin_five);
		getCoin_five.setOnClickListener(this);
		getCoin_download = (RelativeLayout) findViewById(R.id.getCoin_download);
		getCoin_download.setOnClickListener(this);
		getCoin_share = (RelativeLayout) findViewById(R.id.getCoin_share);
		getCoin_share.setOnClickListener(this);
		getMoreIdiom = (RelativeLayout) findViewById(R.id.getMoreIdiom);
		getMoreIdiom.setOnClickListener(this);
		
		//按渠道隐藏购买和分享入口
		if(Utils.shouldInvisible(this)){
			getCoin_one.setVisibility(View.GONE);
			getCoin_two.setVisibility(View.GONE);
			getCoin_three.setVisibility(View.GONE);
			getCoin_four.setVisibility(View.GONE);
			getCoin_five.setVisibility(View.GONE);
			getCoin_share.setVisibility(View.GONE);
		} 
		showFeedBack = (RelativeLayout) findViewById(R.id.showFeedBack);
		showFeedBack.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 打开意见反馈界面。
	 */
	public void showFeedBack(){
		AppConnect.getInstance(this).showFeedback();
	}
	
	/**
	 * Parses the stored point string, adds the amount and stores the sum as a string: "120" plus
	 * 600 gives "720". A non-numeric stored value makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void exchange_point(int exchangeCoin){
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint + exchangeCoin));
	}
	
	private void playMedia(int sound){
		// Plays only when the sound preference is on.
		if(preferenceUtil.getIsSound()){
			MediaPlayControls.getInstance(this).playSound(sound, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same exit animation pair as the back button, so both ways out look alike.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.appear_top_left_in, R.anim.appear_top_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One Intent per click; the back, download and feedback branches do not use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_back:
			playMedia(1);
			finish();
			overridePendingTransition(R.anim.appear_top_left_in, R.anim.appear_top_left_out);
			break;
		case R.id.getCoin_one:	
			intent.setClass(this, PayActivity.class);
			intent.putExtra("goodsName", "购买600开心豆");
			intent.putExtra("goodsDesc", "");
			intent.putExtra("time", getCurrentTime());
			// Price goes in as a float extra and type as an int extra, so PayActivity must read
			// them with matching types. The other rows map 10.0 to 1200, 20.0 to 3000, 30.0 to
			// 5000 and 50.0 to 10000.
			intent.putExtra("price", 6.0f);
			intent.putExtra("type", 600);
			startActivity(intent);
			break;
		case R.id.getCoin_two:
			intent.setClass(this, PayActivity.class);
			intent.putExtra("goodsName", "购买1200开心豆");
			intent.putExtra("goodsDesc", "");
			intent.putExtra("time", getCurrentTime());
			intent.putExtra("price", 10.0f);
			intent.putExtra("type", 1200);
			startActivity(intent);
			break;
		case R.id.getCoin_three:
			intent.setClass(this, PayActivity.class);
			intent.putExtra("goodsName", "购买3000开心豆");
			intent.putExtra("goodsDesc", "");
			intent.putExtra("time", getCurrentTime());
			intent.putExtra("price", 20.0f);
			intent.putExtra("type", 3000);
			startActivity(intent);
			break;
		case R.id.getCoin_four:
			intent.setClass(this, PayActivity.class);
			intent.putExtra("goodsName", "购买5000开心豆");
			intent.putExtra("goodsDesc", "");
			intent.putExtra("time", getCurrentTime());
			intent.putExtra("price", 30.0f);
			intent.putExtra("type", 5000);
			startActivity(intent);
			break;
		case R.id.getCoin_five:
			intent.setClass(this, PayActivity.class);
			intent.putExtra("goodsName", "购买10000开心豆");
			intent.putExtra("goodsDesc", "");
			intent.putExtra("time", getCurrentTime());
			intent.putExtra("price", 50.0f);
			intent.putExtra("type", 10000);
			startActivity(intent);
			break;
		case R.id.getCoin_download:
			AppConnect.getInstance(this).showOffers(this);
			break;
		case R.id.getCoin_share:
			intent.setClass(this, ShareWeixinActivity.class);
			intent.putExtra("shareToWXFriend", true);
			startActivity(intent);
			break;
		case R.id.showFeedBack:
			showFeedBack();
			break;
		case R.id.getMoreIdiom:
			// Opens the download screen only when the network is connected; otherwise a long toast
			// asks the user to turn on the network.
			if(Utils.isNetConnected(this)){
				intent.setClass(this, DownloadActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.disappear_top_left_in, R.anim.disappear_top_left_out);
			}else{
				Toast.makeText(this, "请打开网络!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * The month is Calendar's zero-based value plus one, and no field is zero-padded, so a time of
     * 09:07:03 is written as "9:7:3".
     */
    private String getCurrentTime(){
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append(calendar.get(Calendar.YEAR));
        sb.append("-");
        sb.append(calendar.get(Calendar.MONTH)+1);
        sb.append("-");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));
        sb.append(" ");
        sb.append(calendar.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        sb.append(calendar.get(Calendar.MINUTE));
        sb.append(":");
        sb.append(calendar.get(Calendar.SECOND));
        return sb.toString();
    }

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Stores the total before sending the message, so the Handler reads the new value when it
		// runs on its own thread.
		currentPoint = pointTotal;
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}
	
	/**
	 * Created without a Looper argument during field initialisation, so messages are handled on
	 * the looper of the thread that constructs the activity.
	 */
	private Handler handler = new Handler(){  

        @Override
        public void handleMessage(Message msg) {   
            	if(currentPoint<=0){
    				currentPointTextView.setText(getResources().getString(R.string.coin,0));
    			}else{
    				currentPointTextView.setText(getResources().getString(R.string.coin,currentPoint));
    			}   
        }     
          
    };   

}
