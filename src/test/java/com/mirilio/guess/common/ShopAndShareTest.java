/*
 * Exercises the coin screen, the bean purchase, sharing a puzzle to WeChat and playing a shared
 * puzzle, reaching each screen the way a user does. launchAndImport starts the logo screen and
 * waits for the import, a click opens the next screen, and follow turns the intent the app
 * recorded into a built activity. What the app sends to WeChat lands in the static WXApiImpl.SENT
 * list, which is cleared before each test. Incoming WeChat traffic is replayed by building
 * WXEntryActivity with a serialised request or response. The grid, letters and tap helpers lay out
 * a letter grid and read or press its cells by their text.
 */
package com.mirilio.guess.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.download.DownloadActivity;
import com.mirilio.guess.common.utils.Constant;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.wxapi.PlayShareActivity;
import com.mirilio.guess.common.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.wanpu.pay.PayConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Coin screen, buying beans, sharing a puzzle to WeChat and playing a shared one. */
@RunWith(RobolectricTestRunner.class)
public class ShopAndShareTest {

	/**
	 * SENT is static and keeps messages across tests, so clearing it makes counts such as 1 and 2,
	 * and index 0, refer only to this test's sends.
	 */
	@Before
	public void clearWeChat() {
		WXApiImpl.SENT.clear();
	}

	/** Follows the activity's last startActivity and builds what it started. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start;
		// checking the class name first gives a clear failure instead of building the wrong
		// screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume, and idle then runs work the screen posted to the
		// main looper, so its views are filled when the caller reads them.
		T started = Robolectric.buildActivity(type, next).setup().get();
		TestSupport.idle();
		return started;
	}

	/**
	 * Goes through the real launcher and waits for the first-run import, so the guess screen opens
	 * on the imported bank rather than on an empty table.
	 */
	private static GuessMainActivity guessScreen() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		logo.findViewById(R.id.startGuess).performClick();
		return follow(logo, GuessMainActivity.class);
	}

	/** The coin screen, opened from the guess screen's coin area. */
	private static GetCoinActivity coinScreen() throws Exception {
		GuessMainActivity guess = guessScreen();
		guess.findViewById(R.id.getCoinLinearLayout).performClick();
		return follow(guess, GetCoinActivity.class);
	}

	/** WeChat opening the app's entry activity with a request or response in the extras. */
	private static WXEntryActivity fromWeChat(Bundle bundle) {
		// The bundle holds a request or response written by toBundle, and the entry activity reads
		// it back from the intent's extras.
		Intent intent = new Intent(TestSupport.app(), WXEntryActivity.class).putExtras(bundle);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/** WeChat showing a shared message in the app: what the entry activity starts. */
	private static Intent shown(WXMediaMessage message) {
		ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
		show.message = message;
		Bundle bundle = new Bundle();
		show.toBundle(bundle);
		// For a shown message the entry activity starts PlayShareActivity, and returning that
		// intent lets tests build the play screen with exactly what the app passes on.
		Intent open = shadowOf(fromWeChat(bundle)).getNextStartedActivity();
		assertEquals(PlayShareActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	private static GridView grid(Activity activity) {
		// 21 cells is the letter grid a guess-screen puzzle is shared with, as the extInfo length
		// check in shareSendsPuzzleToFriendAndPageToMoments confirms.
		return grid(activity, 21);
	}

	private static GridView grid(Activity activity, int cells) {
		GridView grid = activity.findViewById(R.id.grid);
		// A GridView creates its cells only during layout, so when the last expected cell is
		// missing the whole window is measured and laid out at 1080x2400; the count check then
		// fails if the grid holds more or fewer cells than asked.
		if (grid.getChildAt(cells - 1) == null) {
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 2400);
		}
		assertEquals(cells, grid.getChildCount());
		return grid;
	}

	private static String letters(GridView grid) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each cell is a TextView holding one letter, so the concatenation is the grid in
			// display order, the same string that forms the third part of a shared extInfo.
			text.append(((TextView) grid.getChildAt(i)).getText());
		}
		return text.toString();
	}

	private static void tap(GridView grid, char letter) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Only the first cell with that letter is pressed, so a repeated letter always hits
			// the earliest cell; performItemClick with position and id both set to i fires the
			// grid's item listener as a real tap would.
			if (((TextView) cell).getText().toString().equals(String.valueOf(letter))) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		throw new AssertionError("no letter " + letter);
	}

	private static void touch(Activity activity, int action, float x, float y) {
		// Down time, event time and meta state are all 0, and x and y are window coordinates
		// because the event goes through the activity's dispatch.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The guess screen's share button, then "to a friend": what went to WeChat. */
	private static SendMessageToWX.Req shareToFriend(GuessMainActivity guess) {
		// The guess screen's share button opens ShareWeixinActivity, whose own view with the same
		// id sends to a friend and then finishes that screen.
		guess.findViewById(R.id.shareToWeixin).performClick();
		ShareWeixinActivity share = follow(guess, ShareWeixinActivity.class);
		share.findViewById(R.id.shareToWeixin).performClick();
		assertTrue(share.isFinishing());
		// Since SENT is cleared before each test, the caller must not have shared earlier in the
		// test, otherwise index 0 would be the older message.
		assertEquals(1, WXApiImpl.SENT.size());
		return (SendMessageToWX.Req) WXApiImpl.SENT.get(0);
	}

	@Test
	public void coinScreenShowsWallBalanceAndOpensPackPayAndPackList() throws Exception {
		// The award goes to the wall before launch; the logo screen moves whole tens, so 57
		// becomes 50 beans and 7 stay, and the coin screen shows the wall's 7.
		AppConnect.getInstance(TestSupport.app()).awardPoints(57, null);
		GetCoinActivity coin = coinScreen();
		// the logo screen moved 50 into the beans, 7 stay on the wall
		assertEquals("开心豆：7", ((TextView) coin.findViewById(R.id.currentPoint)).getText().toString());

		// This button is the 600-bean offer: the pay intent carries the goods name, price 6.0,
		// type 600 as the bean count, and a time string.
		coin.findViewById(R.id.getCoin_one).performClick();
		Intent pay = shadowOf(coin).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("购买600开心豆", pay.getStringExtra("goodsName"));
		assertEquals(6.0f, pay.getFloatExtra("price", 0), 0);
		assertEquals(600, pay.getIntExtra("type", 0));
		// The pattern takes a four-digit year and any digit count for the other fields, so both
		// zero-padded and unpadded times pass.
		assertTrue(pay.getStringExtra("time").matches("\\d{4}-\\d+-\\d+ \\d+:\\d+:\\d+"));

		coin.findViewById(R.id.getMoreIdiom).performClick();
		Intent list = shadowOf(coin).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), list.getComponent().getClassName());

		coin.findViewById(R.id.btn_back).performClick();
		assertTrue(coin.isFinishing());
	}

	@Test
	public void buyBeansAddsThemOnlyWhenPaid() throws Exception {
		// No points are awarded here, so the bean balance starts at "0" and any change comes from
		// the payment alone.
		GetCoinActivity coin = coinScreen();
		coin.findViewById(R.id.getCoin_one).performClick();
		PayActivity pay = follow(coin, PayActivity.class);
		assertEquals("购买600开心豆", ((TextView) pay.findViewById(R.id.goodsName)).getText().toString());
		assertEquals("6.0", ((TextView) pay.findViewById(R.id.price)).getText().toString());
		assertEquals(pay.getIntent().getStringExtra("time"),
				((TextView) pay.findViewById(R.id.time)).getText().toString());
		PreferenceUtil preferences = new PreferenceUtil(pay);
		assertEquals("0", preferences.getPoint());

		// Before payment the submit button only shows the unfinished-payment toast; the balance
		// stays "0" and the screen stays open.
		pay.findViewById(R.id.submitBtn).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0", preferences.getPoint());
		assertFalse(pay.isFinishing());

		// Once PayConnect reports this activity as paid, the same button adds the 600 from the
		// intent's type to "0" and finishes the screen.
		PayConnect.setPaidForTest(pay, true);
		pay.findViewById(R.id.submitBtn).performClick();
		assertEquals("600", preferences.getPoint());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void shareSendsPuzzleToFriendAndPageToMoments() throws Exception {
		GuessMainActivity guess = guessScreen();
		// The letters are read before sharing because the share embeds them in extInfo, and the
		// comparison needs the same order.
		String grid = letters(grid(guess));
		assertEquals(21, grid.length());
		SendMessageToWX.Req sent = shareToFriend(guess);
		// Scene 0 sends to a single chat; the Moments share further down uses scene 1.
		assertEquals(0, sent.scene);
		WXAppExtendObject app = (WXAppExtendObject) sent.message.mediaObject;
		// extInfo joins answer, picture path and grid letters with "::", which the receiving side
		// splits apart again, as the shared-puzzle test does.
		assertEquals("鸦雀无声::pics/p01::" + grid, app.extInfo);
		// For a bundled picture, fileData is the raw content of the asset at the picture path plus
		// "_temp".
		assertArrayEquals(TestSupport.app().getAssets().open("pics/p01_temp").readAllBytes(), app.fileData);
		// The thumbnail is scaled to 150x150, whatever size the source picture has.
		Bitmap thumb = BitmapFactory.decodeByteArray(sent.message.thumbData, 0, sent.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());

		// to Moments: the app's web page, scene 1
		guess.findViewById(R.id.shareToWeixin).performClick();
		// The Moments button is taken as the second child of the panel by position, not by id.
		ShareWeixinActivity again = follow(guess, ShareWeixinActivity.class);
		((ViewGroup) again.findViewById(R.id.exit_layout2)).getChildAt(1).performClick();
		assertTrue(again.isFinishing());
		assertEquals(2, WXApiImpl.SENT.size());
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXApiImpl.SENT.get(1);
		assertEquals(1, moments.scene);
		// Only the URL scheme and a non-empty thumbnail are checked, not the page itself.
		assertTrue(((WXWebpageObject) moments.message.mediaObject).webpageUrl.startsWith("http"));
		assertTrue(moments.message.thumbData.length > 0);
	}

	@Test
	public void shareOfADownloadedPictureSendsItsFileAndPlays() throws Exception {
		// The bank is imported first, then one pack picture is inserted, and its row id becomes
		// the last picture id so the guess screen opens on it.
		Activity logo = TestSupport.launchAndImport().get();
		// a pack's picture as the pack import keeps it: path under the pack's folder, file in CACHE_PATH
		PictureEntry pack = new PictureEntry();
		// The path has the pack folder layout that the pack import gives its rows.
		pack.col_pictureAnswer = "画龙点睛";
		pack.col_picturePath = "pack/datas/data/images/q01";
		pack.col_isPass = PictureManageDB.PICTURE_STATE_UNPASS;
		new PreferenceUtil(logo).setLastPictureId((int) new PictureManageDB(logo).insert(pack));
		// Pack pictures are read from CACHE_PATH plus the path plus "_temp" rather than from
		// assets, so a 37x23 PNG is written there to compare the shared bytes with.
		File file = new File(Constant.CACHE_PATH + pack.col_picturePath + "_temp");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		logo.findViewById(R.id.startGuess).performClick();
		GuessMainActivity guess = follow(logo, GuessMainActivity.class);
		String grid = letters(grid(guess));
		SendMessageToWX.Req sent = shareToFriend(guess);
		WXAppExtendObject app = (WXAppExtendObject) sent.message.mediaObject;
		assertEquals("画龙点睛::" + pack.col_picturePath + "::" + grid, app.extInfo);
		// fileData is the cache file's bytes, while the thumbnail is still scaled from the 37x23
		// picture to 150x150.
		assertArrayEquals(Files.readAllBytes(file.toPath()), app.fileData);
		Bitmap thumb = BitmapFactory.decodeByteArray(sent.message.thumbData, 0, sent.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		// Replaying the sent message through the show path checks that a pack-path share also
		// opens a playable 21-cell grid.
		PlayShareActivity play = Robolectric.buildActivity(PlayShareActivity.class, shown(sent.message)).setup().get();
		assertFalse(play.isFinishing());
		assertEquals(21, grid(play).getChildCount());
	}

	@Test
	public void weChatAnswerToShareShowsResultToast() {
		// Each pair is a WeChat error code and the string resource of the toast it should produce;
		// -3 is checked to give the unknown-result text.
		int[][] cases = { { 0, R.string.errcode_success }, { -2, R.string.errcode_cancel },
				{ -4, R.string.errcode_deny }, { -3, R.string.errcode_unknown } };
		for (int[] c : cases) {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = c[0];
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			WXEntryActivity entry = fromWeChat(bundle);
			// A response to a share only toasts and finishes; the null next activity shows that
			// nothing else is started.
			assertEquals(TestSupport.app().getString(c[1]), ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
			assertNull(shadowOf(entry).getNextStartedActivity());
		}
	}

	@Test
	public void sharedPuzzleFromWeChatPlaysGoesOnBlinksAndLeavesOnDoubleBack() throws Exception {
		SendMessageToWX.Req sent = shareToFriend(guessScreen());
		String extInfo = ((WXAppExtendObject) sent.message.mediaObject).extInfo;
		// Index 2 of the "::" split is the grid letters, used below to check the play grid and to
		// pick wrong letters.
		String gridLetters = extInfo.split("::")[2];
		ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
		show.message = sent.message;
		Bundle bundle = new Bundle();
		show.toBundle(bundle);
		WXEntryActivity entry = fromWeChat(bundle);
		assertTrue(entry.isFinishing());
		Intent open = shadowOf(entry).getNextStartedActivity();
		assertEquals(PlayShareActivity.class.getName(), open.getComponent().getClassName());
		// The entry activity forwards extInfo, title and thumbnail under the showmsg_ keys without
		// changing them.
		assertEquals(extInfo, open.getStringExtra("showmsg_message"));
		assertEquals(sent.message.title, open.getStringExtra("showmsg_title"));
		assertArrayEquals(sent.message.thumbData, open.getByteArrayExtra("showmsg_thumb_data"));

		PlayShareActivity play = Robolectric.buildActivity(PlayShareActivity.class, open).setup().get();
		TestSupport.idle();
		// The play screen shows the decoded thumbnail, hence the same 150-pixel width as the sent
		// thumbData.
		Bitmap shown = ((BitmapDrawable) ((ImageView) play.findViewById(R.id.currentPic)).getDrawable()).getBitmap();
		assertEquals(150, shown.getWidth());
		GridView grid = grid(play);
		char[] expected = gridLetters.toCharArray();
		char[] actual = letters(grid).toCharArray();
		// Both arrays are sorted, so only the set of letters with their counts is compared and the
		// play screen may order them differently.
		Arrays.sort(expected);
		Arrays.sort(actual);
		assertArrayEquals(expected, actual);
		// Tapping the answer's four letters in order fills the row and brings up the success
		// dialog; its OK button finishes the screen and starts the guess screen.
		for (char letter : "鸦雀无声".toCharArray()) {
			tap(grid, letter);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(play.isFinishing());
		assertEquals(GuessMainActivity.class.getName(),
				shadowOf(play).getNextStartedActivity().getComponent().getClassName());

		// a wrong full row turns red and offers nothing
		PlayShareActivity wrong = Robolectric.buildActivity(PlayShareActivity.class, open).setup().get();
		// A fresh play screen built from the same intent starts with an empty answer row.
		TestSupport.idle();
		grid = grid(wrong);
		int dialogs = ShadowDialog.getShownDialogs().size();
		int tapped = 0;
		// The first four grid letters that are not in the answer fill the four-slot row, so the
		// row is full but wrong.
		for (char letter : gridLetters.toCharArray()) {
			if (tapped < 4 && "鸦雀无声".indexOf(letter) < 0) {
				tap(grid, letter);
				tapped++;
			}
		}
		ViewGroup row = wrong.findViewById(R.id.resultLinearLayout);
		for (int i = 0; i < row.getChildCount(); i++) {
			assertEquals(wrong.getColor(R.color.red), ((TextView) row.getChildAt(i)).getCurrentTextColor());
		}
		// An unchanged count of shown dialogs proves that the wrong row opened no dialog.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// There is no idle or sleep between the two presses, so the second one falls inside the
		// double-back window and finishes the screen.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		wrong.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		wrong.dispatchKeyEvent(back);
		assertTrue(wrong.isFinishing());
	}

	@Test
	public void sharedMessageWithoutThumbnailEndsWithToast() {
		// The message has no thumbData, so the play screen has no picture to show and ends with
		// the read-error toast.
		WXAppExtendObject app = new WXAppExtendObject();
		app.extInfo = "鸦雀无声::pics/p01::鸦雀无声";
		WXMediaMessage message = new WXMediaMessage(app);
		message.title = "好友求助";
		PlayShareActivity play = Robolectric.buildActivity(PlayShareActivity.class, shown(message)).setup().get();
		// The toast is the read-error message, and the play screen finishes right away.
		assertEquals("读取分享数据错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
	}

	@Test
	public void sharedPuzzleWithFewerThan21LettersPlays() throws Exception {
		WXAppExtendObject app = new WXAppExtendObject();
		// A grid of only four letters, the answer in reverse order, shows that the play screen
		// does not require 21 cells.
		app.extInfo = "鸦雀无声::pics/p01::声无雀鸦";
		WXMediaMessage message = new WXMediaMessage(app);
		message.title = "好友求助";
		message.thumbData = TestSupport.app().getAssets().open("pics/p01_temp").readAllBytes();
		PlayShareActivity play = Robolectric.buildActivity(PlayShareActivity.class, shown(message)).setup().get();
		// grid(play, 4) lays the screen out and then asserts exactly four cells.
		GridView grid = grid(play, 4);
		for (char letter : "鸦雀无声".toCharArray()) {
			tap(grid, letter);
		}
		// The four taps reach the same success dialog, whose message asks whether to keep
		// guessing.
		assertEquals("答案正确是否继续猜歌?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void coinScreenShareHasNoPuzzleToSendAndClosesOnOutsideTap() throws Exception {
		GetCoinActivity coin = coinScreen();
		// Opened from the coin screen, the share screen has no puzzle, so its friend button is
		// hidden.
		coin.findViewById(R.id.getCoin_share).performClick();
		ShareWeixinActivity share = follow(coin, ShareWeixinActivity.class);
		View friend = share.findViewById(R.id.shareToWeixin);
		assertEquals(View.GONE, friend.getVisibility());
		// performClick ignores visibility and still runs the listener, which shows the
		// share-failed toast, sends nothing and keeps the screen open.
		friend.performClick();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(WXApiImpl.SENT.isEmpty());
		assertFalse(share.isFinishing());

		// a tap on the panel only hints, a tap above it closes the screen
		int[] at = new int[2];
		// The panel's position in the window sets the touch points; the y above 10 check leaves
		// room for the outside tap 5 pixels above it.
		View panel = share.findViewById(R.id.exit_layout2);
		panel.getLocationInWindow(at);
		assertTrue(at[1] > 10);
		// A down and up 5 pixels inside the panel only produce the hint toast, which appears once
		// idle runs the posted work.
		touch(share, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		touch(share, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
		TestSupport.idle();
		assertEquals("提示：点击窗口外部关闭窗口！", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		// A single down 5 pixels above the panel is enough to finish the share screen, with no up
		// event needed.
		touch(share, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] - 5);
		assertTrue(share.isFinishing());
	}
}
