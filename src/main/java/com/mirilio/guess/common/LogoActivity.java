/*
 * Shows the launch screen, keeps the sound setting in preferences, and on its Start button opens
 * GuessMainActivity. On create, if the stored data version differs from currentVersion, a progress
 * dialog is shown and initData refills the picture database on a worker thread. The worker then
 * posts INIT_FINISH to handler, which dismisses that dialog on the UI thread. The activity also
 * asks AppConnect for the user's points; getUpdatePoints turns whole tens of those points into
 * local points kept in preferences. Further methods compare the bundled idiom data with the
 * database or encrypt and decrypt image folders, but nothing in this class calls them.
 */
package com.mirilio.guess.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.bmob.v3.Bmob;
import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.db.test.PullXMLReader;
import com.mirilio.guess.common.db.test.TestSQLHelper;
import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.En_DecrypUtils;
import com.mirilio.guess.common.utils.GetHtmlText;
import com.mirilio.guess.common.utils.ImageUtils;
import com.mirilio.guess.common.utils.LoadingProgressDialog;
import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;
import com.mirilio.guess.common.widget.OnChangedListener;
import com.mirilio.guess.common.widget.SlipButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends Activity implements View.OnClickListener,
		OnChangedListener, UpdatePointsNotifier {
	/**
	 * Stores the sound flag, data version, last picture id and point balance; it is shared by
	 * onCreate, the worker thread in initData and the point exchange.
	 */
	private PreferenceUtil preferenceUtil;
	private SlipButton mSlipButton;
	private ImageButton guessButton;
	private Button btn_back;
	private LoadingProgressDialog progressDialog;

	// 数据初始化完成
	private final int INIT_FINISH = 1;
	/**
	 * Carried in arg1 of an INIT_FINISH message; anything other than INIT_FINISH_SUCCESS makes
	 * handler show the failure dialog.
	 */
	private final int INIT_FINISH_SUCCESS = 2;
	private final int INIT_FINISH_FAIL = 3;

	/**
	 * Compared with the version saved in preferences; changing this number makes the next launch
	 * rebuild the picture table once.
	 */
	private final int currentVersion = 5;

	/**
	 * The separators initData and addNewPic split on: records are joined by "&" and the five
	 * fields of a record by "::".
	 */
	public static final String SPLIT_INFO = "::";
	public static final String SPLIT_IDIOM = "&";

	/**
	 * Stays -1 until the points callback arrives; exchangeAll then gives -1 / 10 = 0, so nothing
	 * is spent before that.
	 */
	private int currentPoint = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		preferenceUtil = new PreferenceUtil(this);
		mSlipButton = (SlipButton) findViewById(R.id.on);
		mSlipButton.setChecked(preferenceUtil.getIsSound());
		mSlipButton.SetOnChangedListener(this);
		// Passes this activity as the notifier, so the balance comes back through getUpdatePoints
		// or getUpdatePointsFailed.
		AppConnect.getInstance(this).getPoints(this);
		guessButton = (ImageButton) findViewById(R.id.startGuess);
		guessButton.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		int user_current_version = preferenceUtil.getVersion();
		if (currentVersion != user_current_version) {// 版本升级了,需要重新初始化数据库.
			// The dialog is not cancelable, so the user waits until handler dismisses it after the
			// worker thread posts its message.
			showReqAllDialog(getString(R.string.getDataLoading));
			initData();
			// Runs right after the thread starts, not after the insert has finished, so the game
			// restarts from picture 1.
			preferenceUtil.setLastPictureId(1);
		}
		// 初始化SDK
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		MobclickAgent.updateOnlineConfig(this);
	}

	private void showReqAllDialog(String msg) {
		progressDialog = new LoadingProgressDialog(LogoActivity.this,
				R.style.CustomProgressDialog, null);
		progressDialog.setCancelable(false);
		progressDialog.setMsg(msg);
		progressDialog.show();
	}

	@Override
	public void OnChanged(boolean CheckState) {
		preferenceUtil.setIsSound(CheckState);
	}

	/**
	 * 遍历某文件夹下所有文件,并将之加密为_temp文件
	 */
	public void EncryptImage(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		// listFiles gives null when the path is not a readable directory; the loop needs a valid
		// folder.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				EncryptImage(files[i].getAbsolutePath());
			} else {
				// Writes an encrypted copy named after the original plus "_temp"; subfolders are
				// walked recursively.
				En_DecrypUtils.fileEncrypt(files[i].getAbsolutePath(), files[i]
						.getAbsolutePath()
						+ "_temp");
			}
		}
	}

	/**
	 * Finds entries of the test database whose answer is absent from PictureManageDB, saves their
	 * asset images to external storage and writes the list out through GetHtmlText.
	 */
	private void compareIdiomExistFromDB() {
		TestSQLHelper testSqlHelper = new TestSQLHelper(LogoActivity.this);
		List<PictureEntry> newEntries = testSqlHelper.selectAll(testSqlHelper.open());
		PictureManageDB pictureManageDB = new PictureManageDB(LogoActivity.this);
		List<PictureEntry> oldEntries = pictureManageDB.findAllList(null);
		int i, j, count = 0;
		if (newEntries != null && newEntries.size() > 0 && oldEntries != null
				&& oldEntries.size() > 0) {
			LogUtil.e(null, "newEntries 条数=" + newEntries.size()
					+ " oldEntries条数=" + oldEntries.size());
			List<PictureEntry> list = new ArrayList<PictureEntry>();
			for (i = 0; i < newEntries.size(); i++) {
				for (j = 0; j < oldEntries.size(); j++) {
					if (newEntries.get(i).col_pictureAnswer
							.equals(oldEntries.get(j).col_pictureAnswer)) {
						break;
					}
				}
				// j reaches the list size only when the inner loop found no equal answer; e.g.
				// with 3 old entries and no match, j ends at 3 and the entry counts as new.
				if (j >= oldEntries.size()) {
					count++;
					LogUtil.e(null, newEntries.get(i).col_pictureAnswer + "不相等");
					try {
						list.add(newEntries.get(i));
						// The image is read from assets by its relative path and written under
						// "/images/" on external storage with quality 100.
						ImageUtils.saveImageToSD(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/images/"
										+ newEntries.get(i).col_picturePath,
								Utils.getDrawableFromAssets(LogoActivity.this,
										newEntries.get(i).col_picturePath),
								100);
						LogUtil.e(null, newEntries.get(i).col_pictureAnswer
								+ "===" + newEntries.get(i).col_picturePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			LogUtil.e(null, "不想等的条数为=" + count);
			GetHtmlText.writeInfoToText(list);
		}
	}

	/**
	 * Same comparison as compareIdiomExistFromDB, but the new entries come from PullXMLReader and
	 * the log shows the id, not the path.
	 */
	private void compareIdiomExistFromXML() {
		List<PictureEntry> newEntries = PullXMLReader.readXML(LogoActivity.this);
		PictureManageDB pictureManageDB = new PictureManageDB(LogoActivity.this);
		List<PictureEntry> oldEntries = pictureManageDB.findAllList(null);
		int i, j, count = 0;
		if (newEntries != null && newEntries.size() > 0 && oldEntries != null
				&& oldEntries.size() > 0) {
			LogUtil.e(null, "newEntries 条数=" + newEntries.size()
					+ " oldEntries条数=" + oldEntries.size());
			List<PictureEntry> list = new ArrayList<PictureEntry>();
			for (i = 0; i < newEntries.size(); i++) {
				for (j = 0; j < oldEntries.size(); j++) {
					if (newEntries.get(i).col_pictureAnswer
							.equals(oldEntries.get(j).col_pictureAnswer)) {
						break;
					}
				}
				if (j >= oldEntries.size()) {
					count++;
					LogUtil.e(null, newEntries.get(i).col_pictureAnswer + "不相等");
					try {
						list.add(newEntries.get(i));
						ImageUtils.saveImageToSD(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/images/"
										+ newEntries.get(i).col_picturePath,
								Utils.getDrawableFromAssets(LogoActivity.this,
										newEntries.get(i).col_picturePath),
								100);
						LogUtil.e(null, newEntries.get(i).col_pictureAnswer
								+ "===" + newEntries.get(i).col_id);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			LogUtil.e(null, "不想等的条数为=" + count);
			GetHtmlText.writeInfoToText(list);
		}
	}

	/**
	 * Checks a fixed list of idioms against the stored answers and only logs and collects the
	 * missing ones; the collected list is not used afterwards.
	 */
	private void compareIdiom() {
		String[] newIdiom = { "鸦雀无声", "杯弓蛇影", "愚公移山", "指手画脚", "心知肚明",
				"指鹿为马", "掌上明珠", "以卵击石", "齐心协力", "卧薪尝胆", "接二连三", "贪得无厌", "话中有话",
				"顺手牵羊", "举一反三", "锦上添花", "守口如瓶", "背水一战", "心荡神迷", "惊弓之鸟", "狗仗人势",
				"见财起意", "海底捞针", "胸有成竹", "掩耳盗铃", "头重脚轻", "七上八下", "杀鸡取卵", "四面楚歌",
				"三心二意", "坐井观天", "丢车保帅", "石沉大海", "首尾相应", "九牛二虎" };
		PictureManageDB pictureManageDB = new PictureManageDB(LogoActivity.this);
		List<PictureEntry> oldEntries = pictureManageDB.findAllList(null);
		int i, j, count = 0;
		if (newIdiom != null && newIdiom.length > 0 && oldEntries != null
				&& oldEntries.size() > 0) {
			LogUtil.e(null, "newIdiom 条数=" + newIdiom.length + " oldEntries条数="
					+ oldEntries.size());
			List<String> list = new ArrayList<String>();
			for (i = 0; i < newIdiom.length; i++) {
				for (j = 0; j < oldEntries.size(); j++) {
					if (newIdiom[i].equals(oldEntries.get(j).col_pictureAnswer)) {
						break;
					}
				}
				if (j >= oldEntries.size()) {
					count++;
					LogUtil.e(null, newIdiom[i] + "不相等");
					try {
						list.add(newIdiom[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			LogUtil.e(null, "不想等的条数为=" + count);
		}
	}

	/**
	 * 解密某文件夹下所有_temp文件,并保存为jpg图片
	 */
	public void DecryptImage(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				DecryptImage(files[i].getAbsolutePath());
			} else {
				// Only "_temp" files are decrypted; each is saved beside itself as
				// "<name>_temp.jpg" at JPEG quality 90.
				if (files[i].getAbsolutePath().endsWith("_temp")) {
					try {

						byte[] imageBytes = En_DecrypUtils.fileDecrypt(files[i]
								.getAbsolutePath());
						// A null result from fileDecrypt skips the file; any other failure is
						// caught per file, so the remaining files are still processed.
						if (imageBytes != null) {
							ImageUtils.saveImageToSD(files[i].getAbsolutePath()
									+ ".jpg", BitmapFactory.decodeByteArray(
									imageBytes, 0, imageBytes.length), 90,
									Bitmap.CompressFormat.JPEG);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initData() {
		// Database work runs off the UI thread; only handler touches views afterwards.
		Thread readThread = new Thread(new Runnable() {

			@Override
			public void run() {
				PictureManageDB mPictureManageDB = new PictureManageDB(
						LogoActivity.this);
				int user_current_version = preferenceUtil.getVersion();
				// A stored version of 0 means a fresh install, where there are no old rows to
				// delete.
				if (user_current_version != 0) {// 如果是新安装的,就不需要删除旧数据了
					mPictureManageDB.deleteAll(null);
				}
				String[] idiom = GetHtmlText.BaseDecodeForContent(
						LogoActivity.this).split("&");
				List<PictureEntry> values = new ArrayList<PictureEntry>();
				for (int i = 0; i < idiom.length; i++) {
					PictureEntry info = new PictureEntry();
					// A valid record has exactly five "::" fields: answer, description, picture
					// path, type and pass flag. Any other count is logged by its first field and
					// skipped, e.g. "a::b::c" is dropped.
					String[] idiom_info = idiom[i].split("::");
					if (idiom_info.length != 5) {
						LogUtil.e(null, idiom_info[0] + "");
						continue;
					}
					info.col_pictureAnswer = idiom_info[0];
					info.col_pictureDesc = idiom_info[1];
					info.col_picturePath = idiom_info[2];
					info.col_pictureType = idiom_info[3];
					info.col_isPass = idiom_info[4];
					values.add(info);
				}
				mPictureManageDB.insert(values);
				// Saved only after the insert, so the next onCreate skips the rebuild;
				// setLastVersion stores the package versionName.
				preferenceUtil.setVersion(currentVersion);
				preferenceUtil.setLastVersion(getCurrentVersion());

				// Sent only with INIT_FINISH_SUCCESS here, so the success branch just lets the
				// dialog close.
				Message msg = handler.obtainMessage(INIT_FINISH);
				msg.arg1 = INIT_FINISH_SUCCESS;
				handler.sendMessage(msg);
			}
		});
		readThread.start();
	}

	private void addNewPic(PictureManageDB mPictureManageDB) {
		addNewPic(mPictureManageDB, "pdata2.dat");
	}

	/**
	 * Appends entries decoded from the named asset file without deleting old rows. Each record
	 * must split into at least five "::" fields; unlike initData there is no length check.
	 */
	private void addNewPic(PictureManageDB mPictureManageDB, String fileName) {
		String[] idiom = GetHtmlText.BaseDecodeForContent(LogoActivity.this,
				fileName).split("&");
		List<PictureEntry> values = new ArrayList<PictureEntry>();
		for (int i = 0; i < idiom.length; i++) {
			PictureEntry info = new PictureEntry();
			String[] idiom_info = idiom[i].split("::");
			info.col_pictureAnswer = idiom_info[0];
			info.col_pictureDesc = idiom_info[1];
			info.col_picturePath = idiom_info[2];
			info.col_pictureType = idiom_info[3];
			info.col_isPass = idiom_info[4];
			values.add(info);
		}
		mPictureManageDB.insert(values);
	}

	/**
	 * Created while the activity is built on the UI thread, so its messages are handled there,
	 * which lets the worker thread close the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, before the switch on what.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case INIT_FINISH:
				if (msg.arg1 == INIT_FINISH_SUCCESS) {

				} else {
					new AlertDialog.Builder(LogoActivity.this)
							.setTitle("提示")
							.setMessage("数据初始化失败!")
							.setNeutralButton("重启程序",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Returns the package versionName, or an empty string if the package lookup fails.
	 */
	private String getCurrentVersion() {
		PackageManager pm = this.getPackageManager();
		PackageInfo packageInfo = null;
		String currentVersion = "";
		try {
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			currentVersion = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(null, "获取应用版本失败");
		}
		return currentVersion;
	}

	private void playMedia(int soundID) {
		// Sound plays only while the slip button setting is on.
		if (preferenceUtil.getIsSound()) {
			MediaPlayControls.getInstance(this).playSound(soundID, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startGuess:
			playMedia(1);
			Intent intent = new Intent();
			intent.setClass(LogoActivity.this, GuessMainActivity.class);
			startActivity(intent);
			finish();
			// Called right after startActivity and finish so the transition animations apply to
			// this switch.
			overridePendingTransition(R.anim.disappear_top_left_in,
					R.anim.disappear_top_left_out);
			break;
		case R.id.btn_back:
			playMedia(1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Converts whole tens of the reported balance, e.g. 37 points gives 3, so 30 are spent and 30
	 * added locally; 9 or fewer points give 0 and nothing happens.
	 */
	private void exchangeAll() {
		int allExchangeCoin = currentPoint / 10;
		if (allExchangeCoin > 0) {
			// 兑换积分，需要扣除拥有的积分；
			AppConnect.getInstance(this).spendPoints(allExchangeCoin * 10, this);// 实现积分扣除;
			exchange_point(allExchangeCoin * 10);
		}
	}

	// 采用积分
	private void exchange_point(int exchangeCoin) {
		// The stored point string must parse as an integer; Integer.valueOf throws
		// NumberFormatException otherwise.
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint + exchangeCoin));

	}

	@Override
	public void getUpdatePoints(String currencyName, int points) {
		// Reached from the getPoints call in onCreate and possibly after spendPoints, whose
		// notifier is also this activity; a remaining balance under 10 then stops the exchange.
		currentPoint = points;
		LogUtil.e(null, "currentPoint ==" + currentPoint);
		exchangeAll();

	}

	@Override
	public void getUpdatePointsFailed(String error) {

	}

}
