/*
 * Runs one round of a picture-guessing game: a picture, a row of empty answer cells sized to the
 * answer, and a grid of 21 letters that mixes the answer's letters with letters taken from other
 * answers. Tapping a grid letter hides it and writes it into the first empty answer cell, whose
 * tag keeps the grid position so a tap on the cell can give the letter back. Prompt and clear
 * reveal letters for coins, which PreferenceUtil keeps as a decimal string. When every cell is
 * filled, isRightOrWrong either flashes the cells red through mHandler or marks the picture
 * passed, pays a reward, raises the level and starts GointoNextActivity, whose RESULT_OK return
 * loads a random unpassed picture or the pass-all screen. Setup must run setContentView, loadData,
 * initResourceRefs and then initResultTextView, because the grid adapter reads mApps and the
 * answer cells live in the layout that initResourceRefs binds.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.download.DownloadActivity;
import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.Constant;
import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Rotate3dAnimation;
import com.mirilio.guess.common.utils.Utils;
import com.mirilio.guess.common.widget.MyDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GuessMainActivity extends Activity implements
		UpdatePointsNotifier, AdapterView.OnItemClickListener,
		Rotate3dAnimation.InterpolatedTimeListener {
	/**
	 * 提示一个的费用
	 */
	public static final int PROMPT_COIN = 40;
	/**
	 * 提示全部的费用
	 */
	public static final int CLEAR_COIN = 80;
	/**
	 * Fixed grid size: loadData fills mApps to exactly this many letters, and onShareClick only
	 * shares when the joined grid string has this length.
	 */
	private final int RESULT_TEXTVIEW_COUNT = 21;// 下方统一最多显示的文字个数

	/**
	 * Message codes for mHandler; WRONG_PROMPT carries a step number from 1 to 4 in msg.obj.
	 */
	private final int WRONG_PROMPT = 1;// 答案错误提示
	private final int WRONG_PROMPT_TIME = 800;// 答错提示停留时间 毫秒
	private final int GOINTONEXT = 2;// 进入下一题
	private final int REFRESH_POINT = 3;
	private final int SHOW_PASSALL = 4;

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	private PictureManageDB pictureManageDB;
	/**
	 * Starts at 1 but is replaced in onCreate by the last stored picture id, and is rewritten each
	 * time a new picture is chosen.
	 */
	private int currentPictureId = 1;
	/**
	 * Stored as the last picture id to mark that every picture has been passed; onCreate checks
	 * for it on the next launch.
	 */
	private final int passAllLevel = -1;

	private PictureEntry currentPictureEntry;
	private List<PictureEntry> listPictureEntries;// 图片列表

	private GridView grid;
	private List<String> mApps;// gridview内容
	private AppsAdapter gridAdapter;
	private ImageButton shareToWeixin, prompt, clear;
	private TextView currentLevel;
	private ImageView currentPicImageView;
	private LinearLayout resultLinearLayout, pictureLinearLayout,
			getCoinLinearLayout;
	private PreferenceUtil preferenceUtil;
	/**
	 * Remote AppConnect balance, -1 until getUpdatePoints reports; it is separate from the local
	 * coin balance in PreferenceUtil.
	 */
	private int currentPoint = -1;
	private TextView pointTextView, promptCost, clearCost;

	/**
	 * Runs on the thread that created the activity, so posted point refreshes and the wrong-answer
	 * flash only touch views from the main thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The wrong-answer flash is a chain of steps: isRightOrWrong turns the cells red and
			// posts 1; step 1 sets black and posts 2; step 2 sets bold italic red and posts 3;
			// step 3 sets black and posts 4; step 4 sets bold italic red and posts nothing, so the
			// flash ends red. Each follow-up is posted inside the per-cell loop, so one message
			// per answer cell is queued at every step.
			switch (msg.what) {
			case WRONG_PROMPT:// 1
				if (((Integer) msg.obj == 1) || (((Integer) msg.obj == 3))) {
					for (int i = 0; i < resultLinearLayout.getChildCount(); i++) {
						((TextView) resultLinearLayout.getChildAt(i))
								.setTextColor(getResources().getColor(
										R.color.black));
						((TextView) resultLinearLayout.getChildAt(i))
								.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						Message message = mHandler.obtainMessage(WRONG_PROMPT);
						if (((Integer) msg.obj == 1)) {
							message.obj = 2;
						} else {
							message.obj = 4;
						}

						mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);
					}
					return;
				}
				if (((Integer) msg.obj == 2) || (((Integer) msg.obj == 4))) {
					for (int i = 0; i < resultLinearLayout.getChildCount(); i++) {
						((TextView) resultLinearLayout.getChildAt(i))
								.setTextColor(getResources().getColor(
										R.color.red));
						((TextView) resultLinearLayout.getChildAt(i))
								.setTypeface(Typeface.DEFAULT_BOLD,
										Typeface.ITALIC);
						if (((Integer) msg.obj == 2)) {// 再次修改颜色为设定状态
							Message message = mHandler
									.obtainMessage(WRONG_PROMPT);
							message.obj = 3;// 答错后的再次置色为正常颜色
							mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);
						}
					}
					return;
				}
				break;
			case REFRESH_POINT:
				// No balance view after the data-error path.
				if (pointTextView != null)
					pointTextView.setText(preferenceUtil.getPoint());
				break;
			case SHOW_PASSALL:
				passAllLevel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Chooses the picture to play from the stored last id, then builds the main layout; the
	 * AppConnect points request is asynchronous and finishes later in getUpdatePoints.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because every later step reads or writes stored progress or coins through
		// it.
		preferenceUtil = new PreferenceUtil(this);
		registerToWaps();
		getPointsFromWaps();
		registerToWeixin();
		currentPictureId = preferenceUtil.getLastPictureId();
		if (currentPictureId == passAllLevel) {// 上次游玩已经完成全部
			// Reloads unpassed pictures from the database, which also creates pictureManageDB,
			// needed by loadData.
			getListPictureEntries();
			if (listPictureEntries == null || listPictureEntries.size() == 0) {
				passAllLevel();// 说明游戏已经全部通过了目前已经玩完所有题 进入通关界面
			} else {// 开始从头开始玩
				// The pass-all mark is stored but unpassed pictures exist again, so play restarts
				// at the first of them and the mark is replaced by that picture's id.
				currentPictureEntry = listPictureEntries.get(0);
				currentPictureId = Integer.valueOf(currentPictureEntry.col_id);
				preferenceUtil.setLastPictureId(currentPictureId);
				setContentView(R.layout.main);
				loadData();
				initResourceRefs();
				initResultTextView(currentPictureEntry.col_pictureAnswer
						.length());
			}
		} else {// 直接开始
			setContentView(R.layout.main);
			// getCurrentPicture loads the list and creates pictureManageDB before loadData uses
			// it.
			currentPictureEntry = getCurrentPicture(currentPictureId);
			if (currentPictureEntry != null) {
				LogUtil.e(null, "currentPictureEntry.col_pictureAnswer="
						+ currentPictureEntry.col_pictureAnswer);
				loadData();
				initResourceRefs();
				initResultTextView(currentPictureEntry.col_pictureAnswer
						.length());
			} else {
				Toast.makeText(this, "数据错误异常！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Moves the remote balance into local coins in whole tens, one local coin per remote point: a
	 * remote total of 57 gives allExchangeCoin 5, spends 50 remotely and adds 50 locally, leaving
	 * 7 remote. Below 10, nothing is moved.
	 */
	private void exchangeAll() {
		int allExchangeCoin = currentPoint / 10;
		if (allExchangeCoin > 0) {
			AppConnect.getInstance(this).spendPoints(allExchangeCoin * 10, this);
			exchange_point(allExchangeCoin * 10);
		}
	}

	/**
	 * Adds to the stored coin string; the local variable hides the field of the same name, so the
	 * remote balance is left untouched.
	 */
	private void exchange_point(int exchangeCoin) {
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint + exchangeCoin));
	}

	/**
	 * Replaces the whole content view, then rebinds pointTextView and currentLevel to views of the
	 * new layout so later REFRESH_POINT messages and onResume update the visible screen.
	 */
	private void passAllLevel() {
		setContentView(R.layout.activity_passall_level);
		pointTextView = (TextView) findViewById(R.id.point);
		pointTextView.setText(preferenceUtil.getPoint());
		currentLevel = (TextView) findViewById(R.id.currentLevel);
		currentLevel.setText(preferenceUtil.getLevel());
	}

	public void onConfirmClick(View view) {
		AppConnect.getInstance(this).showFeedback();
	}

	public void onCancelClick(View view) {
		finish();
	}

	/**
	 * Opens the download screen only with a network connection, flags that it was reached from the
	 * pass-all screen, and closes this activity; without a network it only shows a toast.
	 */
	public void onDownloadClick(View view) {
		Intent intent = new Intent();
		if (Utils.isNetConnected(this)) {
			intent.setClass(this, DownloadActivity.class);
			intent.putExtra("isComeFromPassAll", true);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "请打开网络!", Toast.LENGTH_LONG).show();
		}
	}

	public void onReplayClick(View view) {
		AppConnect.getInstance(this).showMore(this);
	}

	private void registerToWeixin() {
		// The API object is kept in the api field; the same APP_ID is passed to creation and
		// registration.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	private void registerToWaps() {
		AppConnect.getInstance(this);
	}

	private void closeWaps() {
		AppConnect.getInstance(this).close();
	}

	private void getPointsFromWaps() {
		AppConnect.getInstance(this).getPoints(this);
	}

	/**
	 * Same exit confirmation as the hardware back key in onKeyDown, with a click sound first.
	 */
	public void onBackClick(View view) {
		playMedia(1);
		Dialog dialog = createExitDialog(getResources().getString(
				R.string.exit_dialog_message));
		dialog.show();
	}

	/**
	 * Sends the current picture id and the 21 grid letters to ShareWeixinActivity. When loadData
	 * found too few letters, mApps is empty, the joined string has length 0, and only the failure
	 * toast is shown. Exceptions such as a null currentPictureEntry on the data-error path are
	 * caught and logged.
	 */
	public void onShareClick(View view) {
		playMedia(1);
		try {
			Intent intent = new Intent();
			intent.setClass(this, ShareWeixinActivity.class);
			intent.putExtra("shareToWXFriend", false);
			// 传递图片结果
			intent.putExtra("LastPictureId", currentPictureEntry.col_id);
			String str = listDataToString(mApps);
			if (str != null && str.length() == RESULT_TEXTVIEW_COUNT) {
				intent.putExtra("str", str);
				startActivity(intent);
			} else {
				Toast.makeText(this, "分享失败！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			LogUtil.e(null, e.getMessage());
		}
	}

	/**
	 * Joins the entries in list order; each grid entry is a single character, so 21 entries give a
	 * 21-character string.
	 */
	private String listDataToString(List<String> list) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			builder.append(list.get(i));
		}
		return builder.toString();
	}

	public void onPromptClick(View view) {
		// No picture after the data-error path: nothing to reveal.
		if (Utils.isFastDoubleClick() || currentPictureEntry == null)
			return;
		playMedia(1);
		// When Utils.shouldInvisible is true, the coin views are hidden (see onResume) and a
		// prompt is given at once, with no dialog and no charge; otherwise it costs PROMPT_COIN
		// and needs at least that balance.
		if (Utils.shouldInvisible(this)) {
			promptOne();
		} else {
			if (Integer.valueOf(preferenceUtil.getPoint()) >= PROMPT_COIN) {
				showPromptDialog();
			} else {
				showGetCoin();
			}
		}
	}

	/**
	 * Sound 1 is the click sound used by buttons and cells; sound 2 is played after a correct
	 * answer. Nothing plays when the sound preference is off.
	 */
	private void playMedia(int sound) {
		if (preferenceUtil.getIsSound()) {
			MediaPlayControls.getInstance(this).playSound(sound, 0);
		}
	}

	/**
	 * Builds a confirm dialog whose OK resets all progress: version 0, last picture 1, level "1",
	 * every database row deleted, then the logo screen is started and this activity closed.
	 */
	private Dialog createReplayDialog(String messageString) {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
				preferenceUtil.setVersion(0);
				preferenceUtil.setLastPictureId(1);
				preferenceUtil.setLevel(String.valueOf(1));
				if (pictureManageDB == null) {
					pictureManageDB = new PictureManageDB(GuessMainActivity.this);
				}
				pictureManageDB.deleteAll(null);// 清空本地数据库
				Intent intent = new Intent();
				intent.setClass(GuessMainActivity.this, LogoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		return dialog;
	}

	/**
	 * OK charges PROMPT_COIN before revealing one letter; refreshPoint only posts a message, so
	 * the balance text changes once the handler runs.
	 */
	private Dialog createPromptDialog(String messageString) {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				spendPoint(PROMPT_COIN);
				refreshPoint();
				// 提示一个
				promptOne();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private Dialog createClearDialog(String messageString) {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			// Each promptOne call fixes the leftmost wrong or empty cell, so one call per answer
			// cell fills the whole answer. The last call can complete the answer and run
			// isRightOrWrong, which pays the reward before CLEAR_COIN is deducted here. This OK
			// button plays no click sound.
			public void onClick(View v) {
				// 提示所有
				int count = resultLinearLayout.getChildCount();
				for (int i = 0; i < count; i++) {
					promptOne();
				}
				spendPoint(CLEAR_COIN);
				refreshPoint();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * OK opens GetCoinActivity with the top-left transition; the balance is refreshed in onResume
	 * when the player comes back.
	 */
	private Dialog createCoinDialog(String messageString) {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				Intent intent = new Intent();
				intent.setClass(GuessMainActivity.this, GetCoinActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.disappear_top_left_in,
						R.anim.disappear_top_left_out);
				dialog.dismiss();
			}
		});
		return dialog;
	}

	private Dialog createExitDialog(String messageString) {
		final MyDialog dialog = new MyDialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageString);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playMedia(1);
				dialog.dismiss();
				finish();
			}
		});
		return dialog;
	}

	/**
	 * Unlike onPromptClick there is no free path: revealing the whole answer always needs at least
	 * CLEAR_COIN.
	 */
	public void onClearClick(View view) {
		// No picture after the data-error path: nothing to reveal.
		if (Utils.isFastDoubleClick() || currentPictureEntry == null)
			return;
		playMedia(1);
		if (Integer.valueOf(preferenceUtil.getPoint()) >= CLEAR_COIN) {
			showClearDialog();
		} else {
			showGetCoin();
		}
	}

	private void showClearDialog() {
		Dialog dialog = createClearDialog(getResources().getString(
				R.string.alert_clear_title, CLEAR_COIN));
		dialog.show();
	}

	/**
	 * Same navigation as the coin dialog's OK button, without a dialog.
	 */
	public void goToGetCoin(View view) {
		playMedia(1);
		Intent intent = new Intent();
		intent.setClass(this, GetCoinActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.disappear_top_left_in,
				R.anim.disappear_top_left_out);
	}

	private void showGetCoin() {
		Dialog dialog = createCoinDialog(getResources().getString(
				R.string.alert_dialog_goto_get_coin));
		dialog.show();
	}

	private void showPromptDialog() {
		Dialog dialog = createPromptDialog(getResources().getString(
				R.string.alert_dialog_two_buttons_title, PROMPT_COIN));
		dialog.show();
	}

	/**
	 * Reveals one letter, in the leftmost answer cell that does not match the answer, and gives
	 * back to the grid the letters of the later wrong cells. Example with answer "ABCD" and cells
	 * A, X, empty, B: cell 0 matches and is skipped; cell 1 is the target, so X's grid cell
	 * becomes visible; cell 2 is empty and left alone; cell 3 holds B instead of D, so it is
	 * cleared and B comes back. Cell 1 then receives B, taken from the first visible grid cell
	 * showing B, giving A, B, empty, empty. Cells are indexed against the answer, so there must be
	 * exactly one cell per answer character, as initResultTextView builds them.
	 */
	private void promptOne() {
		// 读取出当前答案
		String rightResult = currentPictureEntry.col_pictureAnswer;
		boolean isPromptOne = false;
		int prompt = -1;
		// When every cell already matches, prompt stays -1 and nothing is changed.
		for (int i = 0; i < resultLinearLayout.getChildCount(); i++) {
			String resultStr = ((TextView) resultLinearLayout.getChildAt(i))
					.getText().toString();
			if (resultStr.equals(String.valueOf(rightResult.charAt(i)))) {
				continue;
			}
			// 只提示一个
			if (!isPromptOne) {
				isPromptOne = true;
			} else {
				if (!"".equals(((TextView) resultLinearLayout.getChildAt(i))
						.getText().toString())) {
					((TextView) resultLinearLayout.getChildAt(i)).setText("");
					grid.getChildAt(
							(Integer) resultLinearLayout.getChildAt(i).getTag())
							.setVisibility(View.VISIBLE);
				}
				continue;
			}
			// 清空原有字符串并给因为正确字符清空出底部位置
			if (!"".equals(((TextView) resultLinearLayout.getChildAt(i))
					.getText().toString())) {
				grid.getChildAt(
						(Integer) resultLinearLayout.getChildAt(i).getTag())
						.setVisibility(View.VISIBLE);
			}
			prompt = i;
		}
		// The reveal comes after the later wrong cells gave their letters back, so the right
		// letter is found in the grid even when a later cell held it.
		if (prompt >= 0) {
			((TextView) resultLinearLayout.getChildAt(prompt)).setText(String
					.valueOf(rightResult.charAt(prompt)));

			// 可能有多个相同的和正确字符匹配 只填充一个
			for (int j = 0; j < grid.getChildCount(); j++) {
				if (grid.getChildAt(j).getVisibility() == View.GONE) {// 此字符已经填写过
					continue;
				}

				if (((TextView) grid.getChildAt(j)).getText().toString()
						.equals(String.valueOf(rightResult.charAt(prompt)))) {
					if (grid.getChildAt(j).getVisibility() != View.GONE) {
						grid.getChildAt(j).setVisibility(View.GONE);
						resultLinearLayout.getChildAt(prompt).setTag(j);
					}
					break;
				}
			}
			// A reveal can complete the answer, so the result is checked here just as after a grid
			// tap.
			if (isAllGetText()) {
				isRightOrWrong();
			}

		}
	}

	/**
	 * Looks up the stored id among the unpassed pictures, loading them from the database the first
	 * time; col_id is stored as text and parsed for the comparison.
	 */
	private PictureEntry getCurrentPicture(int currentPictureId) {
		PictureEntry pictureEntry = null;
		if (listPictureEntries == null) {
			getListPictureEntries();
		}
		if (listPictureEntries != null) {
			for (int i = 0; i < listPictureEntries.size(); i++) {
				if (Integer.valueOf(listPictureEntries.get(i).col_id) == currentPictureId) {// 如果找得到上次存储的关卡
					pictureEntry = listPictureEntries.get(i);
					break;
				}
			}
		}
		// If the saved id is not among the unpassed pictures, play falls back to the first one in
		// the list. With none left, null is returned and onCreate shows the data error.
		if (pictureEntry == null && listPictureEntries != null
				&& !listPictureEntries.isEmpty()) {// 没有找到上次存储的关卡
			pictureEntry = listPictureEntries.get(0);
		}
		return pictureEntry;
	}

	/**
	 * Replaces the in-memory list with the database's unpassed pictures; callers treat a null or
	 * empty result as every picture passed.
	 */
	private void getListPictureEntries() {
		if (pictureManageDB == null)
			pictureManageDB = new PictureManageDB(this);
		listPictureEntries = pictureManageDB.getAllUnpassPicture();// 获取未通过的所有图片信息
		if (listPictureEntries != null) {
			LogUtil.e(null, "getListPictureEntries 当前共有 = "
					+ listPictureEntries.size());
		} else {
			LogUtil.e(null, "已经全部猜完");
		}
	}

	/**
	 * Marks the picture passed both in the database and in memory by removing it from
	 * listPictureEntries. The entry passed in always comes from that list, so the same instance is
	 * removed and getNextPicture cannot pick it again.
	 */
	private void updatePictureState(PictureEntry pictureEntry) {
		if (pictureManageDB == null) {
			pictureManageDB = new PictureManageDB(this);
		}
		pictureEntry.col_isPass = "true";
		pictureManageDB.updatePictureState(pictureEntry);
		LogUtil.e(null, "remove before listPictureEntries.size=="
				+ listPictureEntries.size());
		listPictureEntries.remove(pictureEntry);
		LogUtil.e(null, "remove after listPictureEntries.size=="
				+ listPictureEntries.size());
		// The last unpassed picture: the pass-all mark is stored at once, so a launch before
		// "next" goes to the pass-all screen.
		if (listPictureEntries.isEmpty()) {
			preferenceUtil.setLastPictureId(passAllLevel);
		}
	}

	/**
	 * Chooses a uniformly random picture from the remaining unpassed ones and stores its id as the
	 * last picture, so a relaunch resumes it. Returns null when the list is null or empty, which
	 * onActivityResult handles by reloading from the database.
	 */
	private PictureEntry getNextPicture() {
		PictureEntry pictureEntry = null;
		if (listPictureEntries != null) {
			if (listPictureEntries.size() > 0) {
				Random random = new Random();
				pictureEntry = listPictureEntries.get(random
						.nextInt(listPictureEntries.size()));
				LogUtil.e(null, pictureEntry.col_picturePath + " = "
						+ pictureEntry.col_pictureAnswer);
				currentPictureId = Integer.valueOf(pictureEntry.col_id);
				preferenceUtil.setLastPictureId(currentPictureId);
			}
		}
		return pictureEntry;
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 */
	private void startRotate3dAnimation() {
		// The rotation turns around the centre of the picture container; this view's size is only
		// known after layout, which has happened by the time a next picture is shown.
		final float centerX = pictureLinearLayout.getWidth() / 2.0f;
		final float centerY = pictureLinearLayout.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(centerX, centerY, true);
		rotation.setFillAfter(true);
		// Progress reports go to interpolatedTime, which swaps the picture in the middle of the
		// turn.
		rotation.setInterpolatedTimeListener(this);
		pictureLinearLayout.startAnimation(rotation);
	}

	/**
	 * Swaps in the picture of currentPictureEntry when the animation passes the halfway point. The
	 * 0.5 to 0.6 window makes the bitmap load only in the frames just after the midpoint rather
	 * than on every frame. A path containing "images/" is read from the download cache under
	 * Constant.CACHE_PATH, any other path from assets; both add "_temp" to the stored path.
	 */
	public void interpolatedTime(float interpolatedTime) {
		// 旋转过半时切换为当前图片
		if (interpolatedTime > 0.5f) {
			if (interpolatedTime < 0.6f) {
				if (currentPictureEntry.col_picturePath.contains("images/")) {
					currentPicImageView.setImageBitmap(Utils.getDrawableFromSD(
							this, Constant.CACHE_PATH
									+ currentPictureEntry.col_picturePath
									+ "_temp"));
				} else {

					currentPicImageView.setImageBitmap(Utils
							.getDrawableFromAssets(this,
									currentPictureEntry.col_picturePath
											+ "_temp"));
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed and only opens the exit dialog; the activity closes when
		// the dialog's OK is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = createExitDialog(getResources().getString(
					R.string.exit_dialog_message));
			dialog.show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on each return, for example from GetCoinActivity, so the coin and level texts pick up
	 * changes made elsewhere. Every view is checked for null because views are only bound after a
	 * successful initResourceRefs, and the data-error path binds none.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Shows or hides the coin, share and clear controls together, matching the free-prompt
		// choice in onPromptClick.
		if (Utils.shouldInvisible(this)) {
			if (getCoinLinearLayout != null)
				getCoinLinearLayout.setVisibility(View.GONE);
			if (shareToWeixin != null)
				shareToWeixin.setVisibility(View.GONE);
			if (promptCost != null)
				promptCost.setVisibility(View.GONE);
			if (clear != null)
				clear.setVisibility(View.GONE);
			if (clearCost != null)
				clearCost.setVisibility(View.GONE);
		} else {
			if (getCoinLinearLayout != null)
				getCoinLinearLayout.setVisibility(View.VISIBLE);
			if (shareToWeixin != null)
				shareToWeixin.setVisibility(View.VISIBLE);
			if (promptCost != null)
				promptCost.setVisibility(View.VISIBLE);
			if (clear != null)
				clear.setVisibility(View.VISIBLE);
			if (clearCost != null)
				clearCost.setVisibility(View.VISIBLE);
		}
		refreshPoint();
		if (currentLevel != null)
			currentLevel.setText(preferenceUtil.getLevel());
		MobclickAgent.onResume(this);
	}

	/**
	 * Posts instead of setting the text directly, so the update runs on the main thread after the
	 * current work, using the balance stored at that moment.
	 */
	private void refreshPoint() {
		Message message = mHandler.obtainMessage(REFRESH_POINT);
		mHandler.sendMessage(message);
	}

	/**
	 * No lower bound is checked here; both paid paths check the balance before showing their
	 * dialog.
	 */
	private void spendPoint(int coin) {
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint - coin));
	}

	/**
	 * The reward amount is read from the reward_point string resource and must be a decimal
	 * integer for Integer.valueOf.
	 */
	private void reward_point() {
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint
				+ Integer.valueOf(this.getResources().getString(
						R.string.reward_point))));
	}

	/**
	 * The level is stored as a decimal string and read back, incremented and stored again.
	 */
	private void upLevel() {
		preferenceUtil.setLevel(String.valueOf(Integer.valueOf(preferenceUtil
				.getLevel()) + 1));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// AppConnect is closed before the activity is torn down by super.onDestroy.
		closeWaps();
		super.onDestroy();
	}

	/**
	 * Builds mApps, the grid's letters: the answers of random pictures are joined, reduced by
	 * removeRepeatString to distinct letters not in the current answer, and each answer letter is
	 * then inserted at a random index. nextInt(mApps.size()) picks an index from 0 to size - 1, so
	 * an answer letter is never appended after the last entry. Requires pictureManageDB to be
	 * created first.
	 */
	private void loadData() {
		mApps = new ArrayList<String>();
		String rightResult = currentPictureEntry.col_pictureAnswer;

		List<PictureEntry> tempPictureEntrys = pictureManageDB
				.getRandomPicture();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < tempPictureEntrys.size(); i++) {
			builder.append(tempPictureEntrys.get(i).col_pictureAnswer);
		}
		String[] singleStr = removeRepeatString(builder.toString());
		// The grid shows RESULT_TEXTVIEW_COUNT cells, so distractors plus answer letters must add
		// up to 21. For a 4-letter answer this means 17 distractors plus 4 inserted letters. If
		// fewer distractors were found, mApps is left empty and so is the grid.
		if (singleStr.length == RESULT_TEXTVIEW_COUNT - rightResult.length()) {
			for (int i = 0; i < singleStr.length; i++) {
				mApps.add(singleStr[i]);
			}
			// 将正确结果插入随机位置
			for (int i = 0; i < rightResult.length(); i++) {
				// For answer "ABCD", the first insert picks an index from 0 to 16 among 17
				// letters, and the last one an index from 0 to 19 among 20.
				Random random = new Random();
				int index = random.nextInt(mApps.size());
				mApps.add(index, String.valueOf(rightResult.charAt(i)));

			}
		}
	}

	// 移除重复字符串
	private String[] removeRepeatString(String str) {
		Set<String> set = new HashSet<String>();
		char[] tempChar = str.toCharArray();
		for (int i = 0; i < tempChar.length; i++) {
			String singleStr = String.valueOf(tempChar[i]);
			LogUtil.e(null, singleStr + "");
			if (set.contains(singleStr)) {// 重复
				continue;
			}
			if (currentPictureEntry.col_pictureAnswer.contains(singleStr)) {// 正确答案中包含
				continue;
			}
			set.add(singleStr);

			if (set.size() >= RESULT_TEXTVIEW_COUNT
					- currentPictureEntry.col_pictureAnswer.length()) {
				break;
			}
		}

		return set.toArray(new String[set.size()]);
	}

	/**
	 * Handles the return from GointoNextActivity started by isRightOrWrong; any result other than
	 * RESULT_OK with request GOINTONEXT leaves the solved picture on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == GOINTONEXT) {
				// The solved picture was already removed from the in-memory list by
				// updatePictureState, so only unpassed pictures can be drawn.
				currentPictureEntry = getNextPicture();
				if (currentPictureEntry == null) {
					// 获取列表 从新玩未通过的图片
					getListPictureEntries();
					if (listPictureEntries == null
							|| listPictureEntries.size() == 0) {
						// The pass-all mark is stored before the pass-all screen is shown through
						// the handler, so a later launch opens that screen directly.
						preferenceUtil.setLastPictureId(passAllLevel);
						Message message = mHandler
								.obtainMessage(SHOW_PASSALL);
						mHandler.sendMessage(message);
					} else {// 开始从头开始玩
						currentPictureEntry = listPictureEntries.get(0);
						currentPictureId = Integer
								.valueOf(currentPictureEntry.col_id);
						preferenceUtil.setLastPictureId(currentPictureId);
						// mApps must be rebuilt before the new adapter is set, because the adapter
						// reads mApps for its count and cells. A new adapter also gives fresh grid
						// cells, all visible again.
						loadData();
						gridAdapter = new AppsAdapter();
						grid.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
						grid.startLayoutAnimation();
						startRotate3dAnimation();
						// Removes the old answer cells and builds one empty cell per letter of the
						// new answer, which promptOne and isRightOrWrong rely on.
						initResultTextView(currentPictureEntry.col_pictureAnswer
								.length());
					}
				} else {
					loadData();
					gridAdapter = new AppsAdapter();
					grid.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
					grid.startLayoutAnimation();
					startRotate3dAnimation();
					initResultTextView(currentPictureEntry.col_pictureAnswer
							.length());
				}
			}
		}
	}

	/**
	 * Supplies the grid's letter cells straight from mApps; a hidden cell stands for a letter
	 * placed in an answer cell.
	 */
	public class AppsAdapter extends BaseAdapter {
		/**
		 * The count follows mApps: 21 letters, or none when loadData found too few distractors.
		 */
		public final int getCount() {
			return mApps.size();
		}

		/**
		 * The modulo keeps the index inside mApps for any position.
		 */
		public final Object getItem(int position) {
			return mApps.get(position % mApps.size());
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new TextView on every call without reusing convertView; the tag holds the
		 * adapter position that answer cells store to give letters back.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.gridview_item),
					getResources().getDimensionPixelSize(R.dimen.gridview_item));
			final TextView textView = new TextView(GuessMainActivity.this);
			textView.setText(mApps.get(position));
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.btn_gameword);
			textView.setTextColor(getResources().getColor(R.color.black));
			// 设置tag值，记录选择字符的位置
			textView.setTag(position);
			textView.setLayoutParams(params);
			return textView;
		}
	}

	/**
	 * True when no answer cell is empty; it is also true when there are no cells at all.
	 */
	private boolean isAllGetText() {
		boolean isAllGetText = true;
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			String resultText = ((TextView) resultLinearLayout.getChildAt(j))
					.getText().toString();
			if (TextUtils.isEmpty(resultText)) {
				isAllGetText = false;// 没有全部填充str
				break;
			}
		}
		return isAllGetText;
	}

	// 填写完全部答案
	private void isRightOrWrong() {
		// Joins the cell texts left to right and compares them with the answer ignoring case.
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		StringBuilder builder = new StringBuilder();
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			String resultText = ((TextView) resultLinearLayout.getChildAt(j))
					.getText().toString();
			builder.append(resultText);
		}
		// 答案正确
		if (currentPictureEntry.col_pictureAnswer.equalsIgnoreCase(builder
				.toString())) {
			// 设置当前题目的通过状态到本地数据库中
			updatePictureState(currentPictureEntry);
			// 游戏成功 奖励积分
			reward_point();
			// 关卡进阶
			upLevel();
			// 进入结果显示获取下一题
			Intent intent = new Intent(this, GointoNextActivity.class);
			intent.putExtra("explain", currentPictureEntry.col_pictureAnswer);
			intent.putExtra("result_explain",
					currentPictureEntry.col_pictureDesc);
			startActivityForResult(intent, GOINTONEXT);
			playMedia(2);
		} else {
			// Turns every cell red at once and queues step 1 of the flash described in mHandler; a
			// tap on any filled cell resets all cells to black.
			for (int j = 0; j < resultLinearLayoutCount; j++) {
				((TextView) resultLinearLayout.getChildAt(j))
						.setTextColor(getResources().getColor(R.color.red));
				Message message = mHandler.obtainMessage(WRONG_PROMPT);
				message.obj = 1;
				mHandler.sendMessageDelayed(message, WRONG_PROMPT_TIME);
			}
		}
	}

	/**
	 * Writes the tapped letter into the leftmost empty answer cell and hides its grid cell,
	 * keeping the grid position in that cell's tag. When every cell is filled, only the click
	 * sound plays and nothing changes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		playMedia(1);
		int resultLinearLayoutCount = resultLinearLayout.getChildCount();
		for (int j = 0; j < resultLinearLayoutCount; j++) {
			String resultText = ((TextView) resultLinearLayout.getChildAt(j))
					.getText().toString();
			if (!"".equals(resultText)) {// 如果有此位置有文字了
				continue;
			}
			grid.getChildAt(position).setVisibility(View.GONE);
			((TextView) resultLinearLayout.getChildAt(j)).setText(((TextView) grid
					.getChildAt(position)).getText());
			// 设置此数字的 正确逻辑序号
			resultLinearLayout.getChildAt(j).setTag(position);
			if (isAllGetText()) {
				isRightOrWrong();
			}
			break;
		}
	}

	/**
	 * Needs the main layout set and a non-null currentPictureEntry; it binds the grid with the
	 * adapter over mApps, the answer-cell container and the picture view, shows the first
	 * picture's "_temp" image, and prints the two coin costs.
	 */
	private void initResourceRefs() {
		grid = (GridView) findViewById(R.id.grid);
		gridAdapter = new AppsAdapter();
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(this);

		pointTextView = (TextView) findViewById(R.id.point);
		pointTextView.setText(preferenceUtil.getPoint());
		getCoinLinearLayout = (LinearLayout) findViewById(R.id.getCoinLinearLayout);
		resultLinearLayout = (LinearLayout) findViewById(R.id.resultLinearLayout);
		pictureLinearLayout = (LinearLayout) findViewById(R.id.record);
		currentPicImageView = (ImageView) findViewById(R.id.currentPic);
		if (currentPictureEntry.col_picturePath.contains("images/")) {
			currentPicImageView.setImageBitmap(Utils.getDrawableFromSD(this,
					Constant.CACHE_PATH + currentPictureEntry.col_picturePath
							+ "_temp"));
		} else {
			currentPicImageView.setImageBitmap(Utils.getDrawableFromAssets(
					this, currentPictureEntry.col_picturePath + "_temp"));
		}

		shareToWeixin = (ImageButton) findViewById(R.id.shareToWeixin);
		clear = (ImageButton) findViewById(R.id.clear);
		prompt = (ImageButton) findViewById(R.id.prompt);
		promptCost = (TextView) findViewById(R.id.promptCost);
		promptCost.setText(String.valueOf(PROMPT_COIN));
		clearCost = (TextView) findViewById(R.id.clearCost);
		clearCost.setText(String.valueOf(CLEAR_COIN));
		currentLevel = (TextView) findViewById(R.id.currentLevel);
	}

	// 动态初始化结果单元格
	private void initResultTextView(int length) {
		resultLinearLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.resultview_item),
				getResources().getDimensionPixelSize(R.dimen.resultview_item));
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.resultMargin);
		for (int i = 0; i < length; i++) {
			final TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.btn_gameword);
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playMedia(1);
					if (textView.getText() == null
							|| textView.getText().toString().equals("")) {
						return;
					}
					for (int j = 0; j < resultLinearLayout.getChildCount(); j++) {
						((TextView) resultLinearLayout.getChildAt(j))
								.setTextColor(Color.BLACK);
					}
					textView.setText("");
					// A letter revealed on an empty grid has no grid cell to go back to.
					if (textView.getTag() != null)
						grid.getChildAt((Integer) (textView.getTag()))
								.setVisibility(View.VISIBLE);
				}
			});
			resultLinearLayout.addView(textView, params);
		}
	}

	/**
	 * AppConnect reports the remote total here after getPoints and the spendPoints calls in
	 * exchangeAll; the total is kept and moved to local coins at once.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		currentPoint = pointTotal;
		exchangeAll();
	}

	/**
	 * A failed points request changes nothing: currentPoint keeps its last value and no coins are
	 * moved.
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
	}
}
