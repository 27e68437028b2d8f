/*
 * Tests the game's data tools under Robolectric: decoding the bundled question bank and a Base64
 * pack file, dumping picture rows to a text file, reading the answer XML, and reading a word table
 * from a database. Each test builds its input on the emulated external storage or in a database,
 * then checks the exact text or entries that come back.
 */
package com.mirilio.guess.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mirilio.guess.common.TestSupport;
import com.mirilio.guess.common.db.pic.PictureEntry;
import com.mirilio.guess.common.db.pic.PictureManageDB;
import com.mirilio.guess.common.db.test.PullXMLReader;
import com.mirilio.guess.common.db.test.TestSQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The data tools GetHtmlText, PullXMLReader and TestSQLHelper. */
@RunWith(RobolectricTestRunner.class)
public class DataToolsTest {

	@Test
	public void decodesTheBankAndWritesUnpassedPictures() throws Exception {
		// The bank is one string of 12 records joined by "&". Each record's fields are joined by
		// "::", with the answer first.
		String[] records = GetHtmlText.BaseDecodeForContent(TestSupport.app()).split("&");
		assertEquals(12, records.length);
		assertEquals("鸦雀无声", records[0].split("::")[0]);

		File encoded = new File(Environment.getExternalStorageDirectory(), "pack.dat");
		FileOutputStream out = new FileOutputStream(encoded);
		// The file holds Base64 text broken into lines. BaseDecodeForSDContent must return one
		// record in the same answer::desc::path::1::isPass layout as the bank.
		out.write("5a6I5Y+j5aaC55O2OjrkuI3or7Q6OnBpY3MvcDA4Ojox\nOjpmYWxzZQ==\n".getBytes());
		out.close();
		assertEquals("守口如瓶::不说::pics/p08::1::false", GetHtmlText.BaseDecodeForSDContent(encoded));

		PictureManageDB table = new PictureManageDB(TestSupport.app());
		PictureEntry entry = new PictureEntry();
		entry.col_pictureAnswer = "海底捞针";
		entry.col_picturePath = "pics/p10";
		entry.col_isPass = "false";
		table.insert(entry);
		// The same entry object is reused, with only the answer and path changed and isPass still
		// "false", so a second row is stored.
		entry.col_pictureAnswer = "掩耳盗铃";
		entry.col_picturePath = "pics/p12";
		table.insert(entry);
		// getDbData writes the stored rows to picNew.text on external storage, joined by "&" like
		// the bank.
		GetHtmlText.getDbData(TestSupport.app());
		String written = GetHtmlText.readFromFile(new File(Environment.getExternalStorageDirectory(), "picNew.text"));
		// highest id first; a missing description is written as AAA
		assertEquals("掩耳盗铃::AAA::pics/p12::1::false&海底捞针::AAA::pics/p10::1::false", written);
	}

	@Test
	public void readsTheAnswerXmlAndAnExternalWordDatabase() {
		// Index 1 is the XML's second answer, and its description must be non-empty.
		List<PictureEntry> answers = PullXMLReader.readXML(TestSupport.app());
		assertEquals(12, answers.size());
		assertEquals("pics/p02", answers.get(1).col_picturePath);
		assertEquals("杯弓蛇影", answers.get(1).col_pictureAnswer);
		assertTrue(answers.get(1).col_pictureDesc.length() > 0);

		TestSQLHelper helper = new TestSQLHelper(TestSupport.app());
		SQLiteDatabase db = helper.open();
		// The test creates the word table itself, with the three columns selectAll maps: answer1
		// to the answer, srcPath to the path and explication to the description.
		db.execSQL("CREATE TABLE word(answer1 VARCHAR, srcPath VARCHAR, explication VARCHAR)");
		ContentValues values = new ContentValues();
		values.put("answer1", "胸有成竹");
		values.put("srcPath", "pics/p11");
		values.put("explication", "早有打算");
		db.insert("word", null, values);
		// open() is called again here, and the row written through the first handle must come back
		// as exactly one entry.
		List<PictureEntry> words = helper.selectAll(helper.open());
		assertEquals(1, words.size());
		assertEquals("胸有成竹", words.get(0).col_pictureAnswer);
		assertEquals("pics/p11", words.get(0).col_picturePath);
		assertEquals("早有打算", words.get(0).col_pictureDesc);
	}
}
