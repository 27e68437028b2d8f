/*
 * Plays one guessing puzzle received through intent extras: a "::"-separated message, a title and
 * thumbnail bytes. The first part of the message is the answer and sets how many empty answer
 * slots are built, and the distinct characters of the third part fill a grid of letter cells.
 * Tapping a cell copies its text into the first empty slot and hides the cell, and tapping a
 * filled slot empties it and shows the cell again, using the grid position stored as the slot's
 * tag. Once every slot holds text, the slots are joined and compared with the answer: a match
 * opens a dialog leading to GuessMainActivity, and a mismatch makes the slots blink red and black
 * through a Handler. Sound effects play only when the sound preference is on.
 */
package com.mirilio.guess.common.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilio.guess.common.GuessMainActivity;
import com.mirilio.guess.common.R;
import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Rotate3dAnimation;
import com.mirilio.guess.common.widget.MyDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PlayShareActivity extends Activity implements 
													 AdapterView.OnItemClickListener, Rotate3dAnimation.InterpolatedTimeListener
													 {
	
    private String WXmessage; // 接入传递过来的字符串
    private String title; // 接入传递过来的标题
    private byte[] thumbData; // 接入传递过来的缩略图
    
    private String pictureName;//图片名字
    private String picturePath;//图片路径
    private String pictureStr;//字符串

    private final int RESULT_TEXTVIEW_COUNT = 21;
	
	/**
	 * This is the message code for the blink sequence in mHandler, and the step number travels in
	 * msg.obj.
	 */
	private final int WRONG_PROMPT = 1;
	/**
	 * This is the delay in milliseconds between blink steps.
	 */
	private final int WRONG_PROMPT_TIME = 800;
	private final int GOINTONEXT = 2;

	public static final int PROMPT_COIN = 20;
	public static final int CLEAR_COIN = 40;
	//for view
	private LinearLayout pictureLinearLayout;
	private LinearLayout resultLinearLayout;
	private GridView grid;
	private AppsAdapter gridAdapter;

	private List<String> mApps;
	private ImageView currentPicImageView;
	private List<PictureEntry> listPictureEntries;
	
	private PictureManageDB pictureManageDB;

	private PreferenceUtil preferenceUtil;
	private TextView currentLevel;

	private int currentPictureId = 1;

	/**
	 * This is the time of the last back press that showed the exit toast. It starts at 0, so the
	 * first press always shows the toast.
	 */
	private long exitTime = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playshare_main);
		preferenceUtil = new PreferenceUtil(this);
				
		 Intent intent = getIntent();  
		 
		 WXmessage = intent.getStringExtra("showmsg_message");  
		 title =  intent.getStringExtra("showmsg_title");  
		 thumbData = intent.getByteArrayExtra("showmsg_thumb_data"); 
		 // All three extras must be present and non-empty; otherwise a toast is shown and finish()
		 // is called, and the else branch keeps setup from running on missing data.
		 if((TextUtils.isEmpty(WXmessage))||(TextUtils.isEmpty(title)) || thumbData==null) {
			 Toast.makeText(this, "读取分享数据错误!", Toast.LENGTH_LONG).show();
			 finish();
		 } else {
			 // The message needs at least three "::"-separated parts, or the indexing below throws
			 // ArrayIndexOutOfBoundsException; for "AB::p::ABBA" the answer is "AB", the path "p"
			 // and the grid characters "ABBA".
			 String[] data = WXmessage.split("::");
			 pictureName = data[0];
			 picturePath = data[1];
			 pictureStr = data[2];
			 // loadData must run before the adapter is attached, because getCount reads mApps.
			 loadData();
			 grid = (GridView) findViewById(R.id.grid);
			 gridAdapter = new AppsAdapter();
			 grid.setAdapter(gridAdapter);
			 grid.setOnItemClickListener(this);
			 // initResourceRefs must run before initResultTextView, which fills the
			 // resultLinearLayout looked up there.
			 initResourceRefs();		
			 // One slot is built per character of the answer, so "AB" gives two slots.
			 initResultTextView(pictureName.length());
		 }
	}


	public void onBackClick(View view){
		// Only the OK button of the dialog calls finish(), and cancel just dismisses it.
		playMedia(1);
		Dialog dialog = createExitDialog(getResources().getString(R.string.exit_dialog_message));
		dialog.show();
	}
	
	private Dialog createExitDialog(String messageString) {
		final MyDialog dialog = new MyDialog(PlayShareActivity.this,
		R.style.MyDialogStyle);
		View view = LayoutInflater.from(PlayShareActivity.this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
			});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
				finish();
			}
		});
		return dialog;
	}
	
	private String listDataToString(List<String> str){
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0; i < str.size(); i++){
			stringBuilder.append(str.get(i));
		}
		return stringBuilder.toString(); 
	}
	
	private void playMedia(int sound){
		// Sound 1 is played only while the sound preference is on, and that preference defaults to
		// true.
		if (preferenceUtil.getIsSound()) {
			MediaPlayControls.getInstance(this).playSound(sound, 0);
		}
	}
	
	private PictureEntry getCurrentPicture(int currentPictureId){
		if (null == listPictureEntries) {
			getListPictureEntries();
		}
		PictureEntry pictureEntry = null;
		if (null != listPictureEntries) {
			for (int i = 0; i < listPictureEntries.size(); i++) {
				if (Integer.valueOf(listPictureEntries.get(i).col_id) == currentPictureId) {
					pictureEntry = listPictureEntries.get(i);
					break;
				}
			}
		}
		if (null == pictureEntry) {
			pictureEntry = listPictureEntries.get(0);
		}
		return pictureEntry;
	}
	
	private void getListPictureEntries(){
		if (null == pictureManageDB) {
			pictureManageDB = new PictureManageDB(this);
		}
		listPictureEntries = pictureManageDB.getAllUnpassPicture();
		LogUtil.e(null, "getListPictureEntries 当前共有 = " + listPictureEntries.size());
		
	}
	
	/**
	 * 修改db中 当前选中图片的状态
	 * @param pictureEntry
	 */
	private void updatePictureState(PictureEntry pictureEntry){
		if (null == pictureManageDB) {
			pictureManageDB = new PictureManageDB(this);
		}
		pictureEntry.col_isPass = "true";
		pictureManageDB.updatePictureState(pictureEntry);		
		LogUtil.e(null, "remove before listPictureEntries.size=="+listPictureEntries.size());

		listPictureEntries.remove(pictureEntry);
		LogUtil.e(null, "remove after listPictureEntries.size=="+listPictureEntries.size());

	}
	
	/**
	 * 随机抽取一张picture
	 */
	private PictureEntry getNextPicture(){
		PictureEntry pictureEntry = null;
		if (null != listPictureEntries && listPictureEntries.size() > 0) {
			Random random = new Random();
			pictureEntry = listPictureEntries.get(random.nextInt(listPictureEntries.size()));
			LogUtil.e(null, pictureEntry.col_pictureAnswer);
			currentPictureId = Integer.valueOf(pictureEntry.col_id);
			preferenceUtil.setLastPictureId(currentPictureId);
		}
		return pictureEntry;
	}

	private void startRotate3dAnimation(){
		Rotate3dAnimation anim = new Rotate3dAnimation(pictureLinearLayout.getWidth()/2.0F, pictureLinearLayout.getHeight()/2.0F, true);
		anim.setFillAfter(true);
		anim.setInterpolatedTimeListener(this);
		pictureLinearLayout.startAnimation(anim);
	}
	
	
	@Override
	public void interpolatedTime(float interpolatedTime) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// blinks the answer between black and red: 1 -> 2 -> 3 -> 4
	private final Handler mHandler  = new Handler() {
		// Only WRONG_PROMPT is handled, and the step is read by unboxing msg.obj as an Integer, so
		// every message sent with that code needs obj set.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WRONG_PROMPT:
				// Odd steps restore black normal text and schedule the next step, so 1 leads to 2
				// and 3 leads to 4.
				if ( (Integer) msg.obj==1 || (Integer) msg.obj==3){
					for (int i = 0; i < resultLinearLayout.getChildCount(); i++) {
						((TextView)resultLinearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
						((TextView)resultLinearLayout.getChildAt(i)).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						Message message = mHandler.obtainMessage(WRONG_PROMPT);
						if ( (Integer ) msg.obj == 1 ){
							// Steps run black, red, black, red, each WRONG_PROMPT_TIME (800 ms)
							// apart, and step 4 schedules nothing.
							message.obj = 2;
						}else{
							message.obj = 4;
						}
						mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);		
					}	
				}else if ( (Integer) msg.obj==2 || (Integer) msg.obj==4 ){
					for (int i = 0; i < resultLinearLayout.getChildCount(); i++) {
						((TextView)resultLinearLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.red));
						((TextView)resultLinearLayout.getChildAt(i)).setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
						if ( (Integer )msg.obj ==2){
							Message message = mHandler.obtainMessage(WRONG_PROMPT);
							message.obj = 3;
							mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);
						}
							
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initResourceRefs(){
		grid = (GridView) findViewById(R.id.grid);
		gridAdapter = new AppsAdapter();
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(this);
		resultLinearLayout = (LinearLayout)findViewById(R.id.resultLinearLayout);
		pictureLinearLayout = (LinearLayout) findViewById(R.id.record);
		currentPicImageView = (ImageView) findViewById(R.id.currentPic);
		// The thumbnail bytes from the intent are decoded into the picture view, and the level
		// label shows the app name.
		currentPicImageView.setImageBitmap(BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length));
		currentLevel = (TextView) findViewById(R.id.currentLevel);
		currentLevel.setText(getResources().getString(R.string.app_name));
	}
	
	private void initResultTextView(int childCount) {
		// Existing slots are removed first, so a repeated call replaces the slots instead of
		// adding more.
		resultLinearLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.resultview_item) , getResources().getDimensionPixelSize(R.dimen.resultview_item));
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.resultMargin);
		for (int i = 0; i < childCount; i++) {
			final TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.btn_gameword);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playMedia(1);
					// Taps on an empty slot are ignored. A filled slot resets every slot to black,
					// clears itself and shows again the grid cell whose position onItemClick
					// stored in its tag.
					if (null != textView.getText() && !textView.getText().toString().equals("")) {
						for (int j = 0; j < resultLinearLayout.getChildCount(); j++) {
							((TextView)resultLinearLayout.getChildAt(j)).setTextColor(Color.BLACK);
						}
						textView.setText("");
						grid.getChildAt((Integer)textView.getTag()).setVisibility(View.VISIBLE);
					}
				}
			});
			resultLinearLayout.addView(textView,params);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed (the method returns true) and goes through the double-press
		// check instead of closing the activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void ExitApp() {
		// A second press within 2000 ms of the toast finishes the activity. Presses at 0 and 1500
		// ms exit, while presses at 0 and 2500 ms show the toast twice.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();		
		}
	}
	
	private void loadData() {
		mApps = new ArrayList<String>();
		// Duplicate characters are dropped, so "ABBA" gives two grid cells, and their order
		// follows HashSet iteration, not the input order.
		String[] str = changeToArray(pictureStr);
		for (int i = 0; i < str.length; i++) {
			mApps.add(str[i]);
		}
	}
	
	private String [] changeToArray(String str) {
		Set<String> set = new HashSet<String>();
		char[] tempChar = str.toCharArray();
		for(int i = 0; i<tempChar.length; i++) {
			String  singleStr = String.valueOf(tempChar[i]);
			set.add(singleStr);
		}
		return set.toArray(new String[set.size()]);
	}
	
	
	
	/**
	 * 判断里面的字符是否都赋值了
	 * @return
	 */
	private boolean isAllGetText(){
		// Returns true only when no slot is empty, and also returns true when there are no slots
		// at all.
		boolean isAllGetText = true;
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		String resultText;
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			resultText = ((TextView) resultLinearLayout.getChildAt(j)).getText().toString();			
			if (TextUtils.isEmpty(resultText)) {			
				isAllGetText = false;
				break;
			}
		}
		return isAllGetText;
	}
	
	
	private Dialog createRightDialog(String messageString) {
		final MyDialog dialog = new MyDialog(PlayShareActivity.this,
		R.style.MyDialogStyle);
		View view = LayoutInflater.from(PlayShareActivity.this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		// Unlike the exit dialog, both buttons finish this activity, and OK starts
		// GuessMainActivity first.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
				finish();
			}
			});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(PlayShareActivity.this,GuessMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		return dialog;
	}
	

	
	
	/**
	 * 判断是否答对了
	 */
	private void isRightOrWrong(){
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		StringBuilder stringBuilder = new StringBuilder();
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			// Slot texts are joined in layout order, so the guess reads left to right.
			stringBuilder.append(((TextView) resultLinearLayout.getChildAt(j)).getText().toString());			
		}	
		// The comparison ignores case, so "ab" matches the answer "AB".
		if (pictureName.equalsIgnoreCase(stringBuilder.toString())) {			
				Dialog dialog = createRightDialog("答案正确是否继续猜歌?");
				dialog.show();
				
		} else {
			for (int j = 0; j < resultLinearLayoutCount; j++) {
				((TextView)resultLinearLayout.getChildAt(j)).setTextColor(getResources().getColor(R.color.red));
				Message message = mHandler.obtainMessage(WRONG_PROMPT);
				message.obj = 1;
				mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		playMedia(1);
		
		// Only the first empty slot is filled, and then the loop stops; when every slot is already
		// full it finds none and the tap changes nothing but the sound.
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		String resultText;
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			
			resultText = ((TextView) resultLinearLayout.getChildAt(j)).getText().toString();
			
			if (!"".equals(resultText)) {
				continue;
			}
			
			// The tapped cell is hidden and its text copied, and the slot's tag keeps the grid
			// position so a later tap on the slot can bring the cell back.
			grid.getChildAt(position).setVisibility(View.GONE);
			((TextView) resultLinearLayout.getChildAt(j)).setText(((TextView) grid.getChildAt(position)).getText());
			resultLinearLayout.getChildAt(j).setTag(position);
			
			// The answer check runs only on the tap that fills the last empty slot.
			if(isAllGetText()){
				isRightOrWrong();
			}
		
			break;
		}

		
	}

	/**
	 * Builds one square text cell per entry of mApps and tags each cell with its position,
	 * creating a fresh TextView on every getView call.
	 */
	public class AppsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// One cell per distinct character of pictureStr: 21 for a full share, fewer when
			// characters repeat.
			return mApps.size();
		}

		@Override
		public final Object getItem(int position) {
			// For any position below getCount, the modulo leaves the position unchanged.
			return mApps.get(position % mApps.size());
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.gridview_item) , getResources().getDimensionPixelSize(R.dimen.gridview_item));	
			TextView textView = new TextView(PlayShareActivity.this);
			textView.setText(mApps.get(position));
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.btn_gameword);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setTag(position);
			textView.setLayoutParams(params);

			return textView;
		}

		

	}
}
