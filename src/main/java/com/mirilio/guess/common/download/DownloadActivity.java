/*
 * Lists downloadable idiom packs fetched by a Bmob query, lets the user pay points (kept through
 * PreferenceUtil) to download a pack as a zip, unzips it under Constant.CACHE_PATH, and imports
 * its records into the local picture database. Worker threads and the download and unzip tasks
 * reach the UI only through mHandler, where the message what picks the branch and arg1 carries the
 * sub-state. The chain runs like this: checkData and parse fill downloadList, and an item click
 * sets currentDownload and objectId. A confirm dialog then starts DownLoaderTask, and
 * doZipExtractorWork starts ZipExtractorTask. zipState posts parseZip, and the handler bumps the
 * server download count and runs scannerDataToDb.
 */
package com.mirilio.guess.common.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.mirilio.guess.common.GuessMainActivity;
import com.mirilio.guess.common.R;
import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.media.MediaPlayControls;
import com.mirilio.guess.common.utils.Constant;
import com.mirilio.guess.common.utils.GetHtmlText;
import com.mirilio.guess.common.utils.LogUtil;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;
import com.mirilio.guess.common.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own ZipState listener, so ZipExtractorTask reports back through zipState.
 * currentDownload is shared by the click handler, the unzip step and the worker threads.
 */
public class DownloadActivity extends Activity implements View.OnClickListener,ZipExtractorTask.ZipState{

	private ListView listview;
	private Button back;
	private TextView title;
	private ViewFlipper viewFlipper;
	private RelativeLayout load_fail_layout;
	private TextView point;
	
	/**
	 * Message what value for list-loading results. The three constants below travel in arg1 and
	 * pick which ViewFlipper child is shown.
	 */
	private final int checkData = 1;//数据的状态为检测状态
	private final int checkData_fail = 2;//数据的状态为失败状态
	private final int checkData_nodata = 3;//数据的状态为无数据状态
	private final int checkData_success = 4;//数据的状态为成功状态
	
	/**
	 * Checked against the stored point balance before a first paid download, then deducted by
	 * spendPoint.
	 */
	public final static int downloadSpendPoint = 100;//下载资源花费的开心豆
	
	/**
	 * Message what for unzip results. parseZip_fail and parseZip_success are its arg1 values, and
	 * scannerDataToDb also reuses parseZip_fail when nothing was imported.
	 */
	public final int parseZip = 5;
	public final static int parseZip_fail = 6;
	public final static int parseZip_success = 7;
	
	/**
	 * What values handled in mHandler: parseData_success shows the import-success toast, and
	 * REFRESH_POINT re-reads the balance into the point label.
	 */
	private final int parseData_success = 8;
	private final int REFRESH_POINT = 9;
	
	/**
	 * Holds the last download confirmation dialog. showUnzipDialog builds its own dialog and does
	 * not store it here.
	 */
	private Dialog dialog;
	private PreferenceUtil preferenceUtil;
	/**
	 * objectId of the last clicked pack. onItemClick sets it, and showSpendDialog uses it as the
	 * key for the paid flag.
	 */
	private String objectId;
	
	/**
	 * Read from the intent extra in onCreate. When true, leaving the screen opens
	 * GuessMainActivity instead of only finishing.
	 */
	private boolean isComeFromPassAll = false;
	
	/**
	 * Refilled by parse on each successful non-empty query: it is created once, then cleared
	 * before the new rows are added.
	 */
	private  List<DownloadEntry> downloadList;
	private DownloadAdapter downloadAdapter;
	/**
	 * The pack the current operation refers to. zipState, update and scannerDataToDb read it after
	 * the async tasks finish.
	 */
	private DownloadEntry currentDownload;
	
	private void insert(int temp){
		final CIdiom cidiom = new CIdiom();
		cidiom.setDownloadCount("253" + temp);
		cidiom.setFirstTitle("100/200");
		cidiom.setNeedCoinString("100积分");
		cidiom.setUploadTime(new BmobDate(new Date()));
		cidiom.save(this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				LogUtil.e(null, "onSuccess");
			}
			
			@Override
			public void onFailure(int code, String msg) {
				LogUtil.e(null, "onFailure");
			}
		});
	}
	
	//创建应用程序缓存目录
	private void createCacheDir(){
		// mkdirs also creates any missing parent folders, and its result is not checked.
		File destDir = new File(Constant.CACHE_PATH); 
		if (!destDir.exists()) { 
			destDir.mkdirs(); 
		}
	}
	
	/**
	 * Returns true and makes sure the cache directory exists when external storage is mounted.
	 * Otherwise it returns false and shows an alert whose OK button finishes the activity.
	 */
	private boolean checkExternalStorage(){
		boolean isMounted = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//如果有SD卡
			createCacheDir();
			isMounted = true;
		}else{
			new AlertDialog.Builder(this)
			.setTitle("提示:")
			.setMessage("非常抱歉！\n您不能正常使用该功能，可能是以下原因所导致。\n⑴未检测到你手机里的存储卡设备。\n⑵软件经过其他人所修改导致安装文件时出错。")
			.setIcon(R.drawable.ic_launcher_soundrecorder)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton)          
				{                  
					finish();
				}              
			})
			.show();
		}
		return isMounted;
	}
	
	/**
	 * Confirmation for packs already marked paid. Confirming starts the download without touching
	 * the points.
	 */
	private void showDownLoadDialog(final String downloadPath,final String fileName){
		CustomDialog.Builder customBuilder = new
				CustomDialog.Builder(this);
		customBuilder.setTitle("下载提示")
		.setMessage("确定下载当前资源?")
		.setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				LogUtil.e(null, "确定dialog");
				dialog.dismiss();
				doDownLoadWork(downloadPath, fileName);
				
			}
		}).setNegativeButton("取消",new
				android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				LogUtil.e(null, "取消dialog");
				dialog.dismiss();
			}
		});
		dialog = customBuilder.create();
		dialog.show();
	}
	
	/**
	 * Confirmation for packs not yet marked paid. The balance check runs only when the user
	 * confirms.
	 */
	private void showSpendDialog(final String downloadPath,final String fileName){
		CustomDialog.Builder customBuilder = new
				CustomDialog.Builder(this);
		customBuilder.setTitle("下载提示")
		.setMessage("确定花费100开心豆下载当前资源?")
		.setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				//判断开心豆是否足够
				if (Integer.valueOf(preferenceUtil.getPoint()) >= downloadSpendPoint) {
					//判断当前资源是否已经下载过，如果下载过，不再消费100开心豆
					if (!preferenceUtil.getPayDownloadIdiomId(objectId)) {
						// Deducts first, then marks the pack paid under objectId, so a later
						// download of the same pack is not charged again. For example, a balance
						// of 250 becomes 150.
						spendPoint(downloadSpendPoint);
						preferenceUtil.setPayDownloadIdiomId(objectId, true);
					}
					// Runs once the balance is at least 100, whether or not a charge was made.
					// With a balance of 99, the toast shows instead and nothing downloads.
					doDownLoadWork(downloadPath, fileName);
				} else {
					Toast.makeText(DownloadActivity.this, "开心豆不够多，请先赚取", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("取消",new
				android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		dialog = customBuilder.create();
		dialog.show();
	}
	
	
	/**
	 * Asks before unzipping fileName from the cache directory. Confirming calls
	 * doZipExtractorWork.
	 */
	public void showUnzipDialog(final String fileName){
		
		CustomDialog.Builder customBuilder = new
				CustomDialog.Builder(this);
		customBuilder.setTitle("解压提示")
		.setMessage("是否解压？")
		.setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				LogUtil.e(null, "确定dialog");
				dialog.dismiss();
				
				doZipExtractorWork(fileName);
			}
		})
		
		.setNegativeButton("取消",new
				android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				LogUtil.e(null, "取消dialog");
				dialog.dismiss();
			}
		});
		customBuilder.create().show();
	}
	
	
	
	private String downloadfileZipDir;
	public void doZipExtractorWork(String fileName){
		// Strips ".zip" to get the folder name, so "abc.zip" becomes "abc". This value also
		// prefixes every imported picture path in scannerDataToDb.
		downloadfileZipDir = fileName.replace(".zip", "");
		// The pack being unpacked (its file is objectId + ".zip"): a tap on another row while this
		// one downloaded has moved currentDownload on.
		for (DownloadEntry entry : downloadList) {
			if (downloadfileZipDir.equals(entry.objectId)) {
				currentDownload = entry;
			}
		}
		// Extracts CACHE_PATH + fileName into CACHE_PATH + the folder name. Because this activity
		// is the ZipState listener, the result comes back through zipState.
		ZipExtractorTask task = new ZipExtractorTask(this, Constant.CACHE_PATH + fileName, Constant.CACHE_PATH + downloadfileZipDir,this,true);
        task.execute();
	}
	
	private void doDownLoadWork(final String downloadPath,final String fileName){
		DownLoaderTask task = new DownLoaderTask(downloadPath,fileName,this);
		task.execute();
	}
	
	
	/**
	 * Runs on its own thread because it reads and decodes the data file and writes to the
	 * database. All UI work goes back through mHandler.
	 */
	private void scannerDataToDb(final String destFile){
		Thread scanThread = new Thread(new Runnable(){
			@Override
			public void run(){
				boolean imported = false;
				// Searches only under destFile/datas/data/images, for example CACHE_PATH +
				// "abc/datas/data/images".
				File destfile = new File(destFile + "/datas/data/images");
				dataFilePath = "";
				getDataFilePath(destfile);
				LogUtil.e(null,"dataFilePath = "+dataFilePath);
				if(!TextUtils.isEmpty(dataFilePath)){
					String text = GetHtmlText.BaseDecodeForSDContent(new File(dataFilePath));
					
					if(!TextUtils.isEmpty(text)){
						// Records are split on "&", and each record's fields are then split on
						// "::".
						String[] texts = text.split("&");
						PictureManageDB pictureManageDB = new PictureManageDB(DownloadActivity.this);
						List<PictureEntry> values = new ArrayList<PictureEntry>();
						for(int i = 0;i<texts.length;i++){
							PictureEntry pictureEntry = new PictureEntry();
							// Each record must hold at least five "::" separated fields (answer,
							// desc, image, type, isPass), e.g. "a::b::1.png::0::0". A record with
							// fewer, such as a trailing line, is skipped.
							String[] idiomInfo = texts[i].split("::");
							if (idiomInfo.length < 5) {
								continue;
							}
							pictureEntry.col_pictureAnswer = idiomInfo[0];
							pictureEntry.col_pictureDesc = idiomInfo[1];
							// The path is stored relative to the cache, so folder abc and image
							// 1.png give "abc/1.png".
							pictureEntry.col_picturePath = downloadfileZipDir + "/" + idiomInfo[2];
							pictureEntry.col_pictureType = idiomInfo[3];
							pictureEntry.col_isPass = idiomInfo[4];
							values.add(pictureEntry);
						}
						// The insert result decides which toast the handler shows at the end.
						imported = pictureManageDB.insert(values);
						// preferenceUtil is normally set in onCreate. This guard creates one if it
						// is missing when the thread runs.
						if(preferenceUtil == null){
							preferenceUtil = new PreferenceUtil(DownloadActivity.this);
						}
						
						//缓存下载到本地的成语id
						if (!TextUtils.isEmpty(currentDownload.objectId)) {
							preferenceUtil.setDownloadIdiomId(currentDownload.objectId, true);
							// Rebuilds the list adapter from downloadList. This only happens
							// when the pack has an objectId.
							sendCheckDataMessage(checkData_success);
						}
					}
				}
				// The success toast only when records were imported, else the failure toast.
				Message message = imported ? mHandler.obtainMessage(parseData_success)
						: mHandler.obtainMessage(parseZip, parseZip_fail, 0);
				mHandler.sendMessage(message);
			}
		});
		scanThread.start();
	}
	
	
	private String dataFilePath = "";
	/**
	 * Walks the tree depth first, and the last file whose name contains "pdata.dat" wins.
	 * scannerDataToDb clears dataFilePath before each scan, so a scan that finds nothing leaves it
	 * empty.
	 */
	private void getDataFilePath(File mFile){
		if(mFile.exists()){
			if (mFile.isFile()) {
				if (mFile.getName().contains("pdata.dat")) {
					dataFilePath = mFile.getPath();
				}
			}else if (mFile.isDirectory()) {
				File[] files = mFile.listFiles();
				// listFiles returns null on an I/O error, and such a folder is skipped.
				if(files != null){
					for(int i=0;i<files.length;i++){
						getDataFilePath(files[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Subtracts from the stored string balance, then posts REFRESH_POINT so the label updates on
	 * the UI thread. The balance check is done by the caller beforehand.
	 */
	private void spendPoint(int point) {
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint - point));
		refreshPoint();
	}
	
	private void refreshPoint() {
		Message message = mHandler.obtainMessage(REFRESH_POINT);
		mHandler.sendMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		preferenceUtil = new PreferenceUtil(this);
		isComeFromPassAll = getIntent().getBooleanExtra("isComeFromPassAll", false);
		initView();
		checkExternalStorage();
		checkData();
	}
	
	
	
	
	/**
	 * 奖赏积分
	 */
	private void rewardPoint() {
		int currentPoint = Integer.valueOf(preferenceUtil.getPoint());
		preferenceUtil.setPoint(String.valueOf(currentPoint));
	}
	
	/**
	 * Raises the server-side download count by one, so "2531" becomes "2532". It returns early
	 * when there is no current pack or no count, because Integer.valueOf fails on an empty string.
	 */
	private void update(){
		if (currentDownload == null || TextUtils.isEmpty(currentDownload.downloadCount)) {
			return;
		}
		Thread updateThread = new Thread(new Runnable(){
			@Override
			public void run(){
				int currentDownloadCount = Integer.valueOf(currentDownload.downloadCount) + 1;
				String newDownloadCount = String.valueOf(currentDownloadCount);
				CIdiom cidiom = new CIdiom();
				cidiom.setDownloadCount(newDownloadCount);
				// Only downloadCount is set on the new object, and update applies it to the record
				// with the pack's objectId.
				cidiom.update(DownloadActivity.this, currentDownload.objectId,new UpdateListener() {

					@Override
					public void onSuccess() {
						LogUtil.e(null, "更新下载次数成功");
					}

					@Override
					public void onFailure(int code, String msg) {
						LogUtil.e(null, "更新下载次数失败");
					}
				});
			}
		});
		updateThread.start();
	}
	
	/**
	 * Loads the balance label and wires the back button. It also makes the failure layout retry: a
	 * touch switches to child 0 and calls checkData again.
	 */
	private void initView() {
		preferenceUtil = new PreferenceUtil(this);
		point = (TextView) findViewById(R.id.point);
		point.setText(preferenceUtil.getPoint());
		
		listview = (ListView) findViewById(R.id.listview);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("成语题库下载");
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		load_fail_layout = (RelativeLayout) findViewById(R.id.load_fail_layout);
		load_fail_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewFlipper.setDisplayedChild(0);
				checkData();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled. It plays sound 1 when sound is on and then leaves the
		// same way as the hardware back key.
		switch (v.getId()) {
		case R.id.back:
			playMedia(1);
			if (isComeFromPassAll) {
				goToGuessMainActivity();
			} else {
				finish();
				overridePendingTransition(R.anim.appear_top_left_in, R.anim.appear_top_left_out);
			}
			break;
		}
	}
	
	/**
	 * 播放媒体
	 */
	private void playMedia(int soundID) {
		// Plays nothing when the user has turned sound off.
		if (preferenceUtil.getIsSound()) {
			MediaPlayControls.getInstance(this).playSound(soundID, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, and other keys get the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (isComeFromPassAll) {
				goToGuessMainActivity();
			} else {
				finish(); 
				overridePendingTransition(R.anim.appear_top_left_in, R.anim.appear_top_left_out);
			}
		} else result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * Starts GuessMainActivity and finishes this activity, so it does not stay behind on the back
	 * stack.
	 */
	private void goToGuessMainActivity() {
		Intent intent = new Intent();
		intent.setClass(DownloadActivity.this, GuessMainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.appear_top_left_in, R.anim.appear_top_left_out);
	}
	

	/**
	 * Used by DownloadAdapter. onCreate initialises it with the default configuration before any
	 * adapter is built.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Created along with the activity on the main thread, so messages posted from the query, scan
	 * and update threads are handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The checkData arg1 values map to ViewFlipper children: fail to 1, no data to 2,
			// success to 3. Child 0 is shown while a retry is loading.
			if (msg.what == checkData) {
				switch(msg.arg1){
				case checkData_fail:
					viewFlipper.setDisplayedChild(1);
					break;
				case checkData_nodata:
					viewFlipper.setDisplayedChild(2);
					break;
				case checkData_success:
					// A new adapter is built on every success, including the one sent after an
					// import, so the list is redrawn from downloadList each time.
					downloadAdapter = new DownloadAdapter(DownloadActivity.this,downloadList,imageLoader);
					listview.setAdapter(downloadAdapter);
					downloadAdapter.setOnItemClickListener(onItemClickListener);
					downloadAdapter.notifyDataSetChanged();
					viewFlipper.setDisplayedChild(3);
					break;
				}
			} else if (msg.what == parseZip) {
				// On success, obj holds the extracted folder path set by zipState. Both the count
				// update and the import start here.
				if (msg.arg1 == DownloadActivity.parseZip_success) {
					update();
					scannerDataToDb((String)msg.obj);
				} else {
					Toast.makeText(DownloadActivity.this, "数据解析失败!", Toast.LENGTH_LONG).show();
				}
				
			} else if (msg.what == parseData_success) {
				Toast.makeText(DownloadActivity.this, "数据解析成功!", Toast.LENGTH_LONG).show();
			} else if (msg.what == REFRESH_POINT) {
				point.setText(preferenceUtil.getPoint());
			}
		}
	};
	
	/**
	 * Posts the checkData message with the given state in arg1.
	 */
	private void sendCheckDataMessage(int type){
		Message msg = mHandler.obtainMessage(checkData);
		msg.arg1 = type;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * A null list means failure and an empty one means no data. Otherwise each record becomes a
	 * DownloadEntry, and picUrl stays unset when the record has no picture.
	 */
	private void parse(List<CIdiom> list){
		if(list != null){
			if(list.size() != 0){
				if(downloadList == null){
					downloadList = new ArrayList<DownloadEntry>();
				}else{
					downloadList.clear();
				}
				for (CIdiom idiom : list) {
					DownloadEntry downloadEntry = new DownloadEntry();
					BmobFile pic = idiom.getPic();
					if (pic != null) {
						downloadEntry.picUrl = pic.getFileUrl();
					}
					downloadEntry.firstTitle = idiom.getFirstTitle();
					downloadEntry.needCoin = idiom.getNeedCoinString();
					downloadEntry.zipUrl = idiom.getZip().getFileUrl();
					downloadEntry.objectId = idiom.getObjectId();
					downloadEntry.downloadCount = idiom.getDownloadCount();
					downloadList.add(downloadEntry);
				}
				sendCheckDataMessage(checkData_success);
			}else{
				sendCheckDataMessage(checkData_nodata);
			}
		}else{
			sendCheckDataMessage(checkData_fail);
		}
	}
	
	
	/**
	 * With no network it goes straight to the failure view. Otherwise it starts the Bmob query
	 * from a new thread, and the callbacks end either in parse or in the failure message.
	 */
	private void checkData() {
		if(!Utils.isNetConnected(this)){
			Toast.makeText(this, "请检查网络!", Toast.LENGTH_LONG).show();
			sendCheckDataMessage(checkData_fail);
		} else{
			
			Thread queryThread = new Thread(new Runnable(){
				@Override
				public void run(){
					BmobQuery<CIdiom> query = new BmobQuery<CIdiom>();
					query.findObjects(DownloadActivity.this, new FindListener<CIdiom>() {
						@Override
						public void onSuccess(List<CIdiom> list) {
							LogUtil.e(null, "查询成功：共" + list.size() + "条数据。");
							for (CIdiom idiom : list) {
								LogUtil.e(null, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ ");
								LogUtil.e(null, "getCreatedAt = " + idiom.getCreatedAt());
								LogUtil.e(null, "getDownloadCount = " + idiom.getDownloadCount());
								LogUtil.e(null, "getFirstTitle = " + idiom.getFirstTitle());
								LogUtil.e(null, "getNeedCoinString = " + idiom.getNeedCoinString());
								LogUtil.e(null, "getObjectId = " + idiom.getObjectId());
								LogUtil.e(null, "getUpdatedAt = " + idiom.getUpdatedAt());
								LogUtil.e(null, "getUploadTime = " + idiom.getUploadTime());
							}
							
							parse(list);
						}
						
						@Override
						public void onError(int code, String msg) {
							LogUtil.e(null, "查询失败：" + msg);
							sendCheckDataMessage(checkData_fail);
						}
					});

				}
			});
			queryThread.start();
		}
	}
	
	
	
	private void showGetCoin(){
		AlertDialog exit = new AlertDialog.Builder(DownloadActivity.this)
		.setTitle(R.string.alert_dialog_goto_get_coin)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.alert_dialog_cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		exit.show();
	}
	
	private DownloadAdapter.OnItemClickListener onItemClickListener = new DownloadAdapter.OnItemClickListener(){

		@Override
		public void onItemClick(View view, int position) {
			if (!Utils.isNetConnected(DownloadActivity.this)) {
				Toast.makeText(DownloadActivity.this, "请检查网络!", Toast.LENGTH_LONG).show();
			} else {
				// Set before the double-click check. doZipExtractorWork sets it again to the
				// pack being unpacked, which zipState and update read after the task completes.
				currentDownload = downloadList.get(position);
				// Fast double taps are ignored, but currentDownload has already moved to the
				// tapped row.
				if (!Utils.isFastDoubleClick()) {
					String downloadPath = currentDownload.zipUrl;
					String fileName = currentDownload.objectId + ".zip";
					objectId = currentDownload.objectId;
					//判断当前资源是否已经付费过，如果付费过，直接下载，不需要花费开心豆
					boolean needSpendPoint = preferenceUtil.getPayDownloadIdiomId(objectId);
					// A true value means the pack was already paid for, so the plain download
					// dialog is shown. False leads to the spend dialog.
					if (needSpendPoint) {
						//已经消费过
						showDownLoadDialog(downloadPath,fileName);
					} else {
						//没有消费过
						showSpendDialog(downloadPath,fileName);
					}
				}
			}
		}
		
	};

	@Override
	public void zipState(boolean success) {
		Message msg = mHandler.obtainMessage(parseZip);
		if (success) {
			msg.arg1 = parseZip_success;
			msg.obj = Constant.CACHE_PATH + currentDownload.objectId;
		} else {
			msg.arg1 = parseZip_fail;
		}
		mHandler.sendMessage(msg);
	}

	
}
