/*
 * Checks PictureManageDB on its own: batch and single inserts, lookup by id string, the order of
 * unpassed rows, state updates, replace, deletes and the random pick. The asserted ids start at 1,
 * so each test expects an empty table.
 */
package com.mirilio.guess.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirilio.guess.common.TestSupport;
import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picture table over DataBaseUtil and SQLHelper. */
@RunWith(RobolectricTestRunner.class)
public class PictureTableTest {

	private final PictureManageDB table = new PictureManageDB(TestSupport.app());

	private static PictureEntry entry(String answer, String isPass) {
		PictureEntry entry = new PictureEntry();
		entry.col_pictureAnswer = answer;
		entry.col_pictureDesc = answer + "的解释";
		entry.col_picturePath = "pics/" + answer;
		// Each helper entry derives its description and path from the answer, which makes rows
		// easy to tell apart in the checks.
		entry.col_pictureType = PictureManageDB.PICTURE_TYPE;
		entry.col_isPass = isPass;
		return entry;
	}

	@Test
	public void keepsFindsUpdatesAndDeletesPictures() {
		// A batch insert returns a boolean, while a single insert returns the new row id, which is
		// 4 after three rows.
		assertTrue(table.insert(Arrays.asList(entry("一", "false"), entry("二", "true"), entry("三", "false"))));
		long id = table.insert(entry("四", "false"));
		assertEquals(4, id);
		assertEquals("四", table.get("4").col_pictureAnswer);
		assertEquals("pics/四", table.get("4").col_picturePath);

		// all unpassed, highest id first
		List<String> unpassed = new ArrayList<String>();
		// Rows 4, 3 and 1 are expected highest id first; row 2 was inserted as passed and is left
		// out.
		for (PictureEntry e : table.getAllUnpassPicture()) {
			unpassed.add(e.col_id);
		}
		assertEquals(Arrays.asList("4", "3", "1"), unpassed);

		PictureEntry passed = table.get("3");
		passed.col_isPass = PictureManageDB.PICTURE_STATE_ISPASS;
		assertTrue(table.updatePictureState(passed));
		assertEquals("true", table.get("3").col_isPass);
		assertEquals("false", table.get("1").col_isPass);

		// replace: an entry without an id is added, one with an existing id updates that row
		assertTrue(table.replace(entry("五", "false")));
		// The entry added by replace got id 5, so the count is 5, and replacing the re-read row 5
		// updates it in place instead of adding a row.
		assertEquals(5, table.findAllList(null).size());
		PictureEntry changed = table.get("5");
		changed.col_pictureDesc = "新的解释";
		table.replace(changed);
		assertEquals(5, table.getCount());
		assertEquals("新的解释", table.get("5").col_pictureDesc);
		changed.col_picturePath = "pics/新";
		// A list replace can mix both cases: row 5 is updated and "六" becomes row 6, giving a
		// count of 6.
		table.replace(Arrays.asList(changed, entry("六", "false")));
		assertEquals(6, table.getCount());
		assertEquals("pics/新", table.get("5").col_picturePath);
		assertEquals("六", table.get("6").col_pictureAnswer);

		assertTrue(table.delete("4"));
		assertNull(table.get("4"));
		// An array of ids deletes several rows at once: 6 rows minus 4, 1 and 2 leave 3.
		assertTrue(table.delete(new String[] { "1", "2" }));
		assertEquals(3, table.getCount());
		// deleteAll(null) empties the table.
		table.deleteAll(null);
		assertEquals(0, table.findAllList(null).size());
	}

	@Test
	public void randomPicksAtMostTwentyAndNoneOfAnEmptyTable() {
		// On an empty table both queries return null, not an empty list, so callers must check for
		// null.
		assertNull(table.getRandomPicture());
		assertNull(table.getAllUnpassPicture());
		List<PictureEntry> many = new ArrayList<PictureEntry>();
		for (int i = 0; i < 25; i++) {
			many.add(entry("字" + i, "true"));
		}
		table.insert(many);
		// With 25 rows the random pick is capped at 20, and because all rows are passed the
		// unpassed query is again null.
		assertEquals(20, table.getRandomPicture().size());
		assertNull(table.getAllUnpassPicture());
	}
}
