/*
 * Drives the pack list end to end. A local HttpServer serves the zip, savePack stores packs in the
 * Bmob table, and the list is laid out and tapped like a user would. The first confirmation
 * charges beans, unless the pack is already marked paid, and fetches the zip to CACHE_PATH plus
 * objectId plus ".zip". A second confirmation unpacks pdata.dat, adds its records to the picture
 * table and raises the pack's download count. Because the work runs on worker threads, tests wait
 * through TestSupport.waitFor and recognise each stage by toasts, dialogs or the flipper's
 * displayed child.
 */
package com.mirilio.guess.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.mirilio.guess.common.GuessMainActivity;
import com.mirilio.guess.common.R;
import com.mirilio.guess.common.TestSupport;
import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.utils.Constant;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;
import com.mirilio.guess.common.widget.CustomDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The pack list, paying for and fetching a pack's zip, unpacking it into the level table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Bound to port 0 on the loopback address, so each test gets a free port; it is stopped in
	 * tearDown.
	 */
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile byte[] zip;
	/**
	 * Counts every request, including 404 answers.
	 */
	private final AtomicInteger fetches = new AtomicInteger();
	private PreferenceUtil preferences;
	private DownloadActivity activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		preferences = new PreferenceUtil(TestSupport.app());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			fetches.incrementAndGet();
			// Only /pack.zip gets the zip; any other path gets a 404 whose length of -1 means no
			// body is sent.
			byte[] body = exchange.getRequestURI().getPath().equals("/pack.zip") ? zip : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void payFetchUnpackImportCountAndPlay() throws Exception {
		// The bank import runs first, so the table already holds 12 rows and the pack's two rows
		// land at indexes 12 and 13.
		TestSupport.launchAndImport();
		zip = pack();
		// 150 beans against a price of 100 leaves the 50 checked after the first confirmation.
		preferences.setPoint("150");
		String id = savePack("/pack.zip");
		open(new Intent());
		// Child 3 is the list page, as opposed to 1 (query failed) and 2 (no data) in the tests
		// below.
		assertEquals(3, flipper().getDisplayedChild());
		Button download = downloadButton(0);
		assertEquals("下载", download.getText().toString());
		tap(download);
		// Confirming charges the beans at once; the fetch runs afterwards on a worker thread.
		Dialog ask = okLatestDialog();
		assertEquals("50", preferences.getPoint());
		assertEquals("50", header());
		File file = new File(Constant.CACHE_PATH + id + ".zip");
		// A new dialog appears only once the zip is on disk, and its OK starts the unpacking.
		waitForDialogAfter(ask);
		assertTrue(file.isFile());
		okLatestDialog();
		// Success means both the toast and the pack's cloud count rising from 253 to 254.
		TestSupport.waitFor(() -> "数据解析成功!".equals(ShadowToast.getTextOfLatestToast()) && "254".equals(count(0)));
		List<PictureEntry> rows = new PictureManageDB(activity).findAllList(null);
		assertEquals(14, rows.size());
		PictureEntry q01 = rows.get(12);
		assertEquals("画龙点睛", q01.col_pictureAnswer);
		assertEquals("点睛之笔", q01.col_pictureDesc);
		// Record paths are prefixed with the pack's objectId, matching the folder the pictures are
		// read from in the cache.
		assertEquals(id + "/datas/data/images/q01", q01.col_picturePath);
		assertEquals("false", q01.col_isPass);
		assertEquals("一石二鸟", rows.get(13).col_pictureAnswer);
		download = downloadButton(0);
		// After import the row reads as downloaded and its button is disabled.
		assertEquals("已下载", download.getText().toString());
		assertFalse(download.isEnabled());
		// the guess screen shows the new picture from storage
		preferences.setLastPictureId(Integer.parseInt(q01.col_id));
		// Pointing the last picture id at q01 makes the guess screen load the 37x23 PNG unpacked
		// from the zip's q01_temp entry.
		Activity main = Robolectric.buildActivity(GuessMainActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.currentPic)).getDrawable()).getBitmap();
		assertEquals(37, shown.getWidth());
		assertEquals(23, shown.getHeight());
	}

	@Test
	public void paidPackIsFreeAndTooFewBeansFetchNothing() throws Exception {
		Bmob.initialize(TestSupport.app(), "YOUR_BMOB_APP_ID");
		zip = pack();
		preferences.setPoint("50");
		String paid = savePack("/pack.zip");
		String unpaid = savePack("/pack.zip");
		// Row 0 is the paid pack and row 1 the unpaid one; 50 beans are too few for the unpaid
		// one, so its confirmation only toasts and fetches nothing.
		preferences.setPayDownloadIdiomId(paid, true);
		open(new Intent());
		tap(downloadButton(1));
		okLatestDialog();
		assertEquals("开心豆不够多，请先赚取", ShadowToast.getTextOfLatestToast());
		tap(downloadButton(0));
		Dialog ask = okLatestDialog();
		waitForDialogAfter(ask);
		assertTrue(new File(Constant.CACHE_PATH + paid + ".zip").isFile());
		assertFalse(new File(Constant.CACHE_PATH + unpaid + ".zip").exists());
		// A single request proves that the unpaid pack was never fetched and the paid one only
		// once.
		assertEquals(1, fetches.get());
		assertEquals("50", preferences.getPoint());
		assertEquals("50", header());
	}

	@Test
	public void failedQueryRetriesAndEmptyTableShowsNoData() throws Exception {
		// Opened before Bmob.initialize is called in this test, the list shows child 1.
		open(new Intent());
		assertEquals(1, flipper().getDisplayedChild());
		Bmob.initialize(TestSupport.app(), "YOUR_BMOB_APP_ID");
		long now = SystemClock.uptimeMillis();
		// A down event alone on the failure layout retries the query, which now finds an empty
		// table and shows child 2.
		activity.findViewById(R.id.load_fail_layout).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		TestSupport.waitFor(() -> flipper().getDisplayedChild() == 2);
	}

	@Test
	public void failedFetchAsksNothingAndCorruptZipAddsNoRows() throws Exception {
		Bmob.initialize(TestSupport.app(), "YOUR_BMOB_APP_ID");
		// The served bytes are not a zip, so that fetch succeeds but the unpacking must fail.
		zip = "not a zip".getBytes();
		String missing = savePack("/missing.zip");
		String corrupt = savePack("/pack.zip");
		// Both packs are marked paid, so the bean balance plays no part.
		preferences.setPayDownloadIdiomId(missing, true);
		preferences.setPayDownloadIdiomId(corrupt, true);
		open(new Intent());
		tap(downloadButton(0));
		final Dialog ask = okLatestDialog();
		// A failed fetch toasts and shows no second dialog, hence the latest dialog is still the
		// confirmation, and no file is left behind.
		TestSupport.waitFor(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertFalse(new File(Constant.CACHE_PATH + missing + ".zip").exists());
		tap(downloadButton(1));
		// For the corrupt pack the fetch succeeds and the second dialog appears; its OK leads to
		// the parse-failed toast and adds no rows.
		waitForDialogAfter(okLatestDialog());
		okLatestDialog();
		TestSupport.waitFor(() -> "数据解析失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new PictureManageDB(activity).findAllList(null).size());
	}

	@Test
	public void tapOnAnotherPackWhileOneDownloadsLeavesTheImportToTheFirst() throws Exception {
		Bmob.initialize(TestSupport.app(), "YOUR_BMOB_APP_ID");
		zip = pack();
		String first = savePack("/pack.zip");
		String second = savePack("/pack.zip");
		preferences.setPayDownloadIdiomId(first, true);
		preferences.setPayDownloadIdiomId(second, true);
		open(new Intent());
		tap(downloadButton(0));
		okLatestDialog();
		tap(downloadButton(1));
		// The second pack's dialog is dismissed with its negative button while the first download
		// runs; the dialog still showing afterwards is the first pack's unpack prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		TestSupport.waitFor(() -> showing() != null);
		showing().findViewById(R.id.positiveButton).performClick();
		TestSupport.waitFor(() -> "数据解析成功!".equals(ShadowToast.getTextOfLatestToast()) && "254".equals(count(0)));
		// This test did not import the bank, so row 0 is the first pack's q01; the second pack
		// keeps its count of 253 and its download label.
		assertEquals(first + "/datas/data/images/q01", new PictureManageDB(activity).findAllList(null).get(0).col_picturePath);
		assertEquals("253", count(1));
		assertEquals("已下载", downloadButton(0).getText().toString());
		assertEquals("下载", downloadButton(1).getText().toString());
	}

	@Test
	public void recycledRowShowsOnlyItsOwnEntry() throws Exception {
		open(new Intent());
		DownloadEntry pictured = new DownloadEntry();
		// /pic.png answers 404, and the second entry is empty, so reusing the row must clear what
		// row 0 set.
		pictured.picUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
		pictured.downloadCount = "253";
		DownloadAdapter adapter = new DownloadAdapter(activity, Arrays.asList(pictured, new DownloadEntry()));
		ListView parent = (ListView) activity.findViewById(R.id.listview);
		View row = adapter.getView(0, null, parent);
		ImageView image = (ImageView) row.findViewById(R.id.imageview);
		image.setImageBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		// The adapter reuses the given row view, so the count text must be reset to empty and the
		// image to empty_icon instead of keeping row 0's bitmap.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("", ((TextView) row.findViewById(R.id.downloadCount)).getText().toString());
		assertEquals(R.drawable.empty_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backFromPassAllReturnsToTheGame() throws Exception {
		// When the list was opened from the all-passed screen, both the back button and the back
		// key start the guess screen and finish.
		open(new Intent().putExtra("isComeFromPassAll", true));
		activity.findViewById(R.id.back).performClick();
		assertEquals(GuessMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		open(new Intent().putExtra("isComeFromPassAll", true));
		// The second open replaced the activity field, so this checks a fresh screen against the
		// key path.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GuessMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A pack zip: pdata.dat with two records and a trailing line, and the first one's picture (37x23 PNG). */
	private static byte[] pack() throws Exception {
		// Records are separated by "&" and their fields by "::" as answer, description, path, type
		// and pass state; the newline after the last "&" checks that the importer ignores a
		// trailing line.
		String records = "画龙点睛::点睛之笔::datas/data/images/q01::1::false&"
				+ "一石二鸟::一举两得::datas/data/images/q02::1::false&\n";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		out.putNextEntry(new ZipEntry("datas/data/images/pdata.dat"));
		out.write(Base64.getEncoder().encode(records.getBytes("UTF-8")));
		// Only q01 gets a picture, stored under its path plus "_temp" as the app names picture
		// files.
		out.putNextEntry(new ZipEntry("datas/data/images/q01_temp"));
		out.write(png.toByteArray());
		out.close();
		return bytes.toByteArray();
	}

	private String savePack(String path) {
		CIdiom pack = new CIdiom();
		pack.setFirstTitle("成语包");
		pack.setDownloadCount("253");
		// The zip's URL points at the local server, so the path decides whether the fetch gets the
		// zip or a 404.
		pack.setZip(new BmobFile("pack.zip", "http://127.0.0.1:" + server.getAddress().getPort() + path));
		pack.save(TestSupport.app(), new SaveListener() {
			public void onSuccess() {
			}

			public void onFailure(int code, String msg) {
			}
		});
		// The objectId is read straight after save, so the save must have assigned it by the time
		// it returns.
		return pack.getObjectId();
	}

	/** The download count of a pack in the cloud table. */
	private String count(final int row) {
		final String[] count = new String[1];
		new BmobQuery<CIdiom>().findObjects(TestSupport.app(), new FindListener<CIdiom>() {
			public void onSuccess(List<CIdiom> list) {
				// The row indexes the query result in list order; onError leaves the result null.
				count[0] = list.get(row).getDownloadCount();
			}

			public void onError(int code, String msg) {
			}
		});
		return count[0];
	}

	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		// Waits until the flipper leaves child 0, the loading page, whether the query succeeded or
		// failed.
		TestSupport.waitFor(() -> flipper().getDisplayedChild() != 0);
	}

	/** The balance that the pack list's header shows. */
	private String header() {
		return ((TextView) activity.findViewById(R.id.point)).getText().toString();
	}

	private ViewFlipper flipper() {
		return (ViewFlipper) activity.findViewById(R.id.viewFlipper);
	}

	private Button downloadButton(int row) {
		// Idle lets the adapter's data arrive, and the measure and layout create the rows, so row
		// is a child index among the laid-out rows.
		TestSupport.idle();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return (Button) list.getChildAt(row).findViewById(R.id.download);
	}

	/** Taps once the app's double-tap guard (500 ms, its time kept across tests) lets it through. */
	private static void tap(View view) {
		// Each pass advances the main looper's clock by 600 ms, beyond the 500 ms window, before
		// the guard is asked again.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		} while (Utils.isFastDoubleClick());
		view.performClick();
	}

	private static Dialog okLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirmations must be the app's CustomDialog; idle then runs the work its positive
		// button posted.
		assertTrue(dialog instanceof CustomDialog);
		dialog.findViewById(R.id.positiveButton).performClick();
		TestSupport.idle();
		return dialog;
	}

	/** The dialog still showing, if any. */
	private static Dialog showing() {
		// The first dialog in show order that is still showing, or null when none is.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				return dialog;
		return null;
	}

	private static Dialog waitForDialogAfter(final Dialog before) throws Exception {
		// Waits until a dialog newer than before has been shown, then checks that it is still up.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
