/*
 * Robolectric tests that drive the logo and guess screens as a player would. They cover the sound
 * switch, starting, filling the answer row from the letter grid, moving to the next picture, paid
 * hints, the exit dialog and the pass-all screen, and they check screens, stored preferences and
 * the picture table. Each test begins with TestSupport.launchAndImport and the start helper, which
 * clicks start on the logo and builds the guess screen from the fired intent. A later group pins
 * rules such as grid contents, hint behaviour and how wall points turn into beans. press moves the
 * clock past the 500 ms double-click guard before each hint button.
 */
package com.mirilio.guess.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.download.DownloadActivity;
import com.mirilio.guess.common.utils.PreferenceUtil;
import com.mirilio.guess.common.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Sound switch, start, guessing, next picture, hints, exit dialog, pass-all screen. */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {

	/**
	 * Preferences and the picture table use the same application context as the screens, so tests
	 * see what the screens stored.
	 */
	private final Context app = TestSupport.app();
	private final PreferenceUtil prefs = new PreferenceUtil(app);
	private final PictureManageDB db = new PictureManageDB(app);

	@Test
	public void soundSwitchStoresTheChoice() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		View on = logo.findViewById(R.id.on);
		// Each tap on the sound switch flips the stored sound setting, which starts on.
		on.performClick();
		assertFalse(prefs.getIsSound());
		on.performClick();
		assertTrue(prefs.getIsSound());
	}

	@Test
	public void startOpensTheGuessScreenAndBackClosesTheLogo() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		GuessMainActivity guess = start(logo);
		assertTrue(logo.isFinishing());
		assertNotNull(guess.findViewById(R.id.grid));
		// A second launch checks the logo's back button on its own.
		Activity again = TestSupport.launch().get();
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void guessingAPicture() throws Exception {
		GuessMainActivity g = start(TestSupport.launchAndImport().get());
		PictureEntry pic = db.get(String.valueOf(prefs.getLastPictureId()));
		String answer = pic.col_pictureAnswer;
		assertNotNull(((ImageView) g.findViewById(R.id.currentPic)).getDrawable());
		GridView grid = g.findViewById(R.id.grid);
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		// The grid shows 21 letters, and the row has one empty cell per answer letter.
		assertEquals(21, grid.getChildCount());
		assertEquals(answer.length(), row.getChildCount());
		for (int i = 0; i < row.getChildCount(); i++)
			assertEquals("", text(row.getChildAt(i)));
		// a full wrong row turns red; a tap on a filled cell gives its letter back
		ArrayList<Integer> wrong = new ArrayList<Integer>();
		// Taps grid letters that are not in the answer until the row is full, and remembers their
		// positions; i is the grid index, passed as both position and id.
		for (int i = 0; wrong.size() < answer.length(); i++)
			if (!answer.contains(((TextView) grid.getChildAt(i)).getText())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				wrong.add(i);
			}
		int red = g.getResources().getColor(R.color.red);
		for (int i = 0; i < row.getChildCount(); i++)
			assertEquals(red, ((TextView) row.getChildAt(i)).getCurrentTextColor());
		// Each filled cell came from a grid cell that is now hidden. Tapping the row cell empties
		// it and shows that grid cell again, in the same order as the taps.
		for (int i = 0; i < row.getChildCount(); i++) {
			assertEquals(View.GONE, grid.getChildAt(wrong.get(i)).getVisibility());
			((TextView) row.getChildAt(i)).performClick();
			assertEquals("", text(row.getChildAt(i)));
			assertEquals(View.VISIBLE, grid.getChildAt(wrong.get(i)).getVisibility());
		}
		// the right row
		for (char c : answer.toCharArray())
			tap(g, c);
		// A right answer marks the picture passed, raises beans from 0 to 10 and the level to 2,
		// and opens GointoNextActivity with the answer and description as extras.
		assertEquals("true", db.get(pic.col_id).col_isPass);
		assertEquals("10", prefs.getPoint());
		assertEquals("2", prefs.getLevel());
		Intent next = shadowOf(g).getNextStartedActivity();
		assertEquals(GointoNextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(answer, next.getStringExtra("explain"));
		assertEquals(pic.col_pictureDesc, next.getStringExtra("result_explain"));
	}

	@Test
	public void nextPictureUntilAllArePassed() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		// leave two unpassed: the current one (id 1) and id 2
		for (PictureEntry e : db.findAllList(null))
			if (Integer.valueOf(e.col_id) > 2) {
				e.col_isPass = "true";
				db.updatePictureState(e);
			}
		GuessMainActivity g = start(logo);
		ImageView pic = g.findViewById(R.id.currentPic);
		for (String id : new String[] { "1", "2" }) {
			// the picture (for 2: after the flip) with empty cells and its letters in the grid (tap finds them)
			PictureEntry entry = db.get(id);
			assertEquals(id, String.valueOf(prefs.getLastPictureId()));
			// The shown bitmap must equal the asset at the picture path + _temp.
			assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap()
					.sameAs(Utils.getDrawableFromAssets(app, entry.col_picturePath + "_temp")));
			LinearLayout row = g.findViewById(R.id.resultLinearLayout);
			assertEquals(entry.col_pictureAnswer.length(), row.getChildCount());
			for (int i = 0; i < row.getChildCount(); i++)
				assertEquals("", text(row.getChildAt(i)));
			for (char c : entry.col_pictureAnswer.toCharArray())
				tap(g, c);
			// Passing a picture starts GointoNextActivity; the request is replayed below to build
			// that screen.
			Intent request = shadowOf(g).getNextStartedActivity();
			if (id.equals("2")) // the last one passed, the app closed before "next": a launch shows pass-all
				assertNotNull(button(start(TestSupport.launch().get()), "下载更多"));
			Activity next = Robolectric.buildActivity(GointoNextActivity.class, request).setup().get();
			// The next screen shows the level one above the passed id, for example 2 after id 1.
			assertEquals(String.valueOf(Integer.valueOf(id) + 1), text(next.findViewById(R.id.current_level)));
			assertTrue(text(next.findViewById(R.id.explain)).startsWith(entry.col_pictureAnswer));
			assertEquals(entry.col_pictureDesc, text(next.findViewById(R.id.result_explain)));
			next.findViewById(R.id.next_picture).performClick();
			assertTrue(next.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
			// Handing RESULT_OK back to the guess screen is what moves it on to the next picture.
			shadowOf(g).receiveResult(request, Activity.RESULT_OK, null);
			TestSupport.idle(); // runs the 3D flip, which swaps the picture halfway
		}
		// none left: the pass-all screen, now and on the next start
		assertNull(g.findViewById(R.id.grid));
		assertNotNull(button(g, "下载更多"));
		// With no unpassed picture left, the stored last picture id becomes -1, which later
		// launches read as pass-all.
		assertEquals(-1, prefs.getLastPictureId());
		GuessMainActivity again = start(TestSupport.launch().get());
		assertNull(again.findViewById(R.id.grid));
		assertNotNull(button(again, "下载更多"));
	}

	@Test
	public void hintAndFillPayAndReveal() throws Exception {
		GuessMainActivity g = start(TestSupport.launchAndImport().get());
		PictureEntry pic = db.get(String.valueOf(prefs.getLastPictureId()));
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		prefs.setPoint("200");
		// One hint costs 40 beans, so 200 becomes 160, and only the first cell is filled.
		press(g, R.id.prompt).findViewById(R.id.btn_ok).performClick();
		assertEquals(pic.col_pictureAnswer.substring(0, 1), text(row.getChildAt(0)));
		assertEquals("", text(row.getChildAt(1)));
		assertEquals("160", prefs.getPoint());
		// The bean label updates after queued work runs, so the test idles before reading it.
		TestSupport.idle();
		assertEquals("160", text(g.findViewById(R.id.point)));
		assertNull(shadowOf(g).getNextStartedActivity());
		// Fill writes every cell and passes the picture; after it and the pass it triggers, 160
		// beans become 90.
		press(g, R.id.clear).findViewById(R.id.btn_ok).performClick();
		for (int i = 0; i < row.getChildCount(); i++)
			assertEquals(pic.col_pictureAnswer.charAt(i) + "", text(row.getChildAt(i)));
		assertEquals(GointoNextActivity.class.getName(),
				shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", db.get(pic.col_id).col_isPass);
		assertEquals("90", prefs.getPoint());
	}

	@Test
	public void withoutBeansHintAndFillOfferTheCoinScreen() throws Exception {
		GuessMainActivity g = start(TestSupport.launchAndImport().get());
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		for (int id : new int[] { R.id.prompt, R.id.clear }) {
			// With 0 beans each confirmed hint opens GetCoinActivity instead and leaves the row
			// and beans unchanged.
			press(g, id).findViewById(R.id.btn_ok).performClick();
			assertEquals(GetCoinActivity.class.getName(),
					shadowOf(g).getNextStartedActivity().getComponent().getClassName());
			assertEquals("", text(row.getChildAt(0)));
			assertEquals("0", prefs.getPoint());
		}
	}

	@Test
	public void channelThatHidesPaidEntriesGivesAFreeHint() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		// google is the one channel in Utils' hidden list, and with it the guess screen hides the
		// coin, share and cost views.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "google");
		GuessMainActivity g = start(logo);
		for (int id : new int[] { R.id.getCoinLinearLayout, R.id.shareToWeixin, R.id.promptCost,
				R.id.clear, R.id.clearCost })
			assertEquals(View.GONE, g.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.prompt).getVisibility());
		// The prompt opens no confirm dialog, because the latest dialog stays the same. Even so,
		// the first letter is revealed and no beans are taken.
		Dialog latest = ShadowDialog.getLatestDialog();
		assertSame(latest, press(g, R.id.prompt));
		String answer = db.get(String.valueOf(prefs.getLastPictureId())).col_pictureAnswer;
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		assertEquals(answer.substring(0, 1), text(row.getChildAt(0)));
		assertEquals("0", prefs.getPoint());
	}

	@Test
	public void backKeyAndBackButtonAskBeforeClosing() throws Exception {
		GuessMainActivity g = start(TestSupport.launchAndImport().get());
		// The back key is consumed and shows a confirm dialog. Cancel keeps the screen; ok on the
		// dialog from the back button closes it.
		assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(g.isFinishing());
		button(g, "返回").performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	public void passAllScreenDownloadsWhenOnlineAndExits() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		for (PictureEntry e : db.findAllList(null)) {
			e.col_isPass = "true";
			db.updatePictureState(e);
		}
		// -1 is the pass-all mark, which makes the guess screen show no grid.
		prefs.setLastPictureId(-1);
		GuessMainActivity online = start(logo);
		assertNull(online.findViewById(R.id.grid));
		button(online, "下载更多").performClick();
		Intent download = shadowOf(online).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		// Download opens with isComeFromPassAll set, and the pass-all screen finishes.
		assertTrue(download.getBooleanExtra("isComeFromPassAll", false));
		assertTrue(online.isFinishing());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the download button only shows a toast and the screen stays
		// open.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = start(TestSupport.launch().get());
		button(offline, "下载更多").performClick();
		assertNull(shadowOf(offline).getNextStartedActivity());
		assertEquals("请打开网络!", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.isFinishing());
		button(offline, "退出").performClick();
		assertTrue(offline.isFinishing());
	}

	// ---- faults in the rules of the game ----

	@Test
	public void gridHoldsTheAnswerAndSeventeenOtherAnswersLetters() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		Set<String> others = new HashSet<String>();
		String answer = db.get("1").col_pictureAnswer;
		// Collects the letters of every other answer; grid letters beyond the answer's own must
		// come from this set.
		for (PictureEntry e : db.findAllList(null))
			if (!e.col_pictureAnswer.equals(answer))
				for (char c : e.col_pictureAnswer.toCharArray())
					others.add(c + "");
		// Three launches check the rule on three separately built grids.
		for (int round = 0; round < 3; round++) {
			GridView grid = start(round == 0 ? logo : TestSupport.launch().get()).findViewById(R.id.grid);
			Set<String> letters = new HashSet<String>();
			for (int i = 0; i < grid.getChildCount(); i++)
				letters.add(text(grid.getChildAt(i)));
			assertEquals(21, grid.getChildCount());
			// 21 distinct letters means no repeats; every answer letter must be present, and the
			// rest come from other answers.
			assertEquals(21, letters.size());
			for (char c : answer.toCharArray())
				assertTrue(letters.remove(c + ""));
			assertTrue(others.containsAll(letters));
		}
	}

	@Test
	public void hintFixesTheFirstWrongCellAndGivesLaterWrongLettersBack() throws Exception {
		GuessMainActivity g = start(TestSupport.launchAndImport().get());
		String answer = db.get(String.valueOf(prefs.getLastPictureId())).col_pictureAnswer;
		String first = answer.substring(0, 1);
		GridView grid = g.findViewById(R.id.grid);
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		// row: a wrong letter, the answer's first letter in the second cell, the answer's last letter
		int x = 0;
		while (answer.contains(((TextView) grid.getChildAt(x)).getText()))
			x++;
		grid.performItemClick(grid.getChildAt(x), x, x);
		tap(g, answer.charAt(0));
		// charAt(3) is the last letter, so the answer is taken to be four letters long.
		tap(g, answer.charAt(3));
		prefs.setPoint("40");
		press(g, R.id.prompt).findViewById(R.id.btn_ok).performClick();
		// The hint writes the first letter into cell 0 and empties every later cell. The wrong
		// letter and the last letter go back to the grid, and only the revealed letter's cell
		// stays hidden, so 21 − 1 = 20 are visible.
		assertEquals(first, text(row.getChildAt(0)));
		assertEquals("", text(row.getChildAt(1)));
		assertEquals("", text(row.getChildAt(2)));
		// every letter is either in the row or in the grid, never in both
		int visible = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
				visible++;
				assertFalse("revealed letter also left in the grid", first.equals(text(grid.getChildAt(i))));
			}
		assertEquals(20, visible);
		assertEquals(View.VISIBLE, grid.getChildAt(x).getVisibility());
		// and the revealed letter can be given back
		((TextView) row.getChildAt(0)).performClick();
		assertEquals("", text(row.getChildAt(0)));
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
	}

	@Test
	public void guessScreenMovesTheWallsWholeTensIntoTheBeans() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		// 57 wall points are awarded before start. The screen moves the whole tens, 50, into the
		// beans and leaves 7 on the wall.
		AppConnect.getInstance(app).awardPoints(57, null);
		GuessMainActivity g = start(logo);
		assertEquals("50", prefs.getPoint());
		assertEquals("50", text(g.findViewById(R.id.point)));
		assertEquals(7, TestSupport.wallBalance());
	}

	@Test
	public void tooFewLettersLeaveTheGridEmptyAndNoUnpassedPictureShowsTheDataError() throws Exception {
		Activity logo = TestSupport.launchAndImport().get();
		// two pictures give 4 other letters, not 17: no grid, yet a hint reveals and gives back
		db.deleteAll("id > 2");
		GuessMainActivity g = start(logo);
		assertEquals(0, ((GridView) g.findViewById(R.id.grid)).getChildCount());
		prefs.setPoint("40");
		// 40 beans pay for one hint even without a grid, and the row cell can still be emptied
		// afterwards.
		press(g, R.id.prompt).findViewById(R.id.btn_ok).performClick();
		LinearLayout row = g.findViewById(R.id.resultLinearLayout);
		assertEquals(db.get("1").col_pictureAnswer.substring(0, 1), text(row.getChildAt(0)));
		row.getChildAt(0).performClick();
		assertEquals("", text(row.getChildAt(0)));
		// none unpassed while the stored id is not the pass-all mark: the data error, no hint
		db.deleteAll(null);
		prefs.setPoint("80");
		GuessMainActivity empty = start(TestSupport.launch().get());
		assertEquals("数据错误异常！", ShadowToast.getTextOfLatestToast());
		Dialog latest = ShadowDialog.getLatestDialog();
		// assertSame on the latest dialog shows that neither press opened a new one.
		assertSame(latest, press(empty, R.id.prompt));
		assertSame(latest, press(empty, R.id.clear));
	}

	// ---- steps ----

	/** Clicks the logo's start button and builds the guess screen it opens. */
	private static GuessMainActivity start(Activity logo) {
		// Reads the intent the click fired and builds the guess screen from it; idle then runs the
		// work the screen queued during setup.
		logo.findViewById(R.id.startGuess).performClick();
		Intent intent = shadowOf(logo).getNextStartedActivity();
		GuessMainActivity g = Robolectric.buildActivity(GuessMainActivity.class, intent).setup().get();
		TestSupport.idle();
		return g;
	}

	/** Taps the first visible grid letter c. */
	private static void tap(Activity g, char c) {
		GridView grid = g.findViewById(R.id.grid);
		// Only visible cells count, because used letters stay in the grid as hidden cells; the
		// test fails if no cell matches.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).getVisibility() == View.VISIBLE && text(grid.getChildAt(i)).equals(c + "")) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		fail("no letter " + c);
	}

	/** Clicks a hint button more than 500 ms after any earlier click; returns the latest dialog. */
	private static Dialog press(Activity g, int id) {
		// Calling the guard once and then moving the clock a second ahead puts any earlier click
		// more than 500 ms back, so the button's own check accepts the click.
		Utils.isFastDoubleClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		g.findViewById(id).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static View button(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Finds views by their visible text and returns the first match, or null.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
