package com.mirilio.guess.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import cn.waps.AppConnect;

import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.utils.LoadingProgressDialog;
import com.mirilio.guess.common.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Launch and first-run import; the points wall's whole tens move into the beans. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensLogoAndImportsTheBank() throws Exception {
		AppConnect.getInstance(TestSupport.app()).awardPoints(57, null);
		Activity logo = TestSupport.launchAndImport().get();
		assertTrue(logo instanceof LogoActivity);
		// the loading dialog was shown for the import and is gone once it is done
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingProgressDialog);
		PreferenceUtil preferences = new PreferenceUtil(logo);
		List<PictureEntry> rows = new PictureManageDB(logo).findAllList(null);
		assertEquals(12, rows.size());
		assertEquals("鸦雀无声", rows.get(0).col_pictureAnswer);
		assertEquals("pics/p01", rows.get(0).col_picturePath);
		assertEquals("false", rows.get(0).col_isPass);
		assertEquals("1.5", preferences.getlastVersion());
		assertFalse(loading.isShowing());
		// 57 on the wall: 50 moved into the beans, 7 stay there
		assertEquals("50", preferences.getPoint());
		assertEquals(7, TestSupport.wallBalance());
	}
}
