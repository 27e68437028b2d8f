/*
 * Shows the screen between two pictures after a level: the current level from preferences, an
 * optional explanation, and next-picture and share buttons. The next-picture button plays a sound,
 * sets RESULT_OK and finishes, returning control to the activity that started this one. The share
 * button opens ShareWeixinActivity with the last stored picture id. A first press of back is
 * swallowed, so this screen is normally left through the next-picture button.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;

public class GointoNextActivity extends Activity implements View.OnClickListener{
	
	private TextView levelTextView;
	private TextView explain;
	private TextView result_explain;
	
	//下一幅图
	private ImageButton nextPictureImageButton;
	//微信分享
	private ImageButton shareImageButton;
	private PreferenceUtil preferenceUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.gointonext);  
        
        preferenceUtil = new PreferenceUtil(this);
        levelTextView = (TextView) findViewById(R.id.current_level);
        explain = (TextView) findViewById(R.id.explain);
        levelTextView.setText(preferenceUtil.getLevel());
        result_explain = (TextView) findViewById(R.id.result_explain);
        
        String explainStr = getIntent().getStringExtra("explain");
        String result_explainStr = getIntent().getStringExtra("result_explain");
        // The explanation line appears only when the result_explain extra is non-empty; its text
        // is the explain extra, a space and R.string.explain.
        if(!TextUtils.isEmpty(result_explainStr)){
        	result_explain.setText(result_explainStr);
        	explain.setText(explainStr+" "+getResources().getString(R.string.explain));
        }else{
        	explain.setVisibility(View.GONE);
        }
        
        shareImageButton = (ImageButton) findViewById(R.id.weixin_share);
        	shareImageButton.setOnClickListener(this);
        	//按渠道隐藏分享按钮
        	if(Utils.shouldInvisible(this)){
        		shareImageButton.setVisibility(View.GONE);
        	} 
        
        nextPictureImageButton = (ImageButton) findViewById(R.id.next_picture);
        nextPictureImageButton.setOnClickListener(this);
    }
    
    /**
     * 下一题
     */
    public void onNextPictureClick(){
    	playMedia(1);
    	// Set before finish so the starting activity's onActivityResult receives RESULT_OK.
    	setResult(RESULT_OK);
    	finish();
    }
    
    private void playMedia(int sound) {
    	if(preferenceUtil.getIsSound()){
    		MediaPlayControls.getInstance(this).playSound(sound, 0);
    	}
    }
    
    /**
     * 启动微信分享界面
     */
    public void onWeixinShareClick(){
    	playMedia(1);
    	Intent intent = new Intent();
    	intent.setClass(this, ShareWeixinActivity.class);
    	intent.putExtra("shareToWXFriend", true);
    	// Passes the last picture id from preferences, unlike the share entry on the coin screen.
    	intent.putExtra("PictureId", preferenceUtil.getLastPictureId());
    	startActivity(intent);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed; repeated events from a held key
		// go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// There is no default case, so clicks from other ids do nothing.
		switch (v.getId()) {
			case R.id.weixin_share:
				onWeixinShareClick();
				break;
			case R.id.next_picture:
				onNextPictureClick();
				break;
		}
	}
}
