/*
 * Tests PreferenceUtil against the default shared preferences under Robolectric. It covers the
 * defaults of a fresh store, reading back what was set, the encoded storage of the point,
 * clearSharedPreference, and pack flags keyed by pack, by paid or free kind, and by the device's
 * ANDROID_ID.
 */
package com.mirilio.guess.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mirilio.guess.common.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings kept by PreferenceUtil. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit builds a new instance for each test method, and Robolectric resets preferences between
	 * tests, so both tests start from defaults.
	 */
	private final PreferenceUtil preferences = new PreferenceUtil(TestSupport.app());

	@Test
	public void keepsProgressAndFlags() {
		// These are the defaults of an empty store: point and level come back as strings, the last
		// picture id is 1, the version is 0 and sound is on.
		assertEquals("0", preferences.getPoint());
		assertEquals("1", preferences.getLevel());
		assertEquals(1, preferences.getLastPictureId());
		assertEquals(0, preferences.getVersion());
		assertTrue(preferences.getIsSound());

		preferences.setPoint("120");
		preferences.setLevel("7");
		// kept Base64-encoded, read back plain
		assertEquals("MTIw\n", PreferenceManager.getDefaultSharedPreferences(TestSupport.app())
				.getString("point", null));
		assertEquals("120", preferences.getPoint());
		assertEquals("7", preferences.getLevel());

		// The value -1 shows that a negative id is kept as set rather than replaced by the default
		// 1.
		preferences.setLastPictureId(-1);
		preferences.setVersion(5);
		preferences.setIsSound(false);
		preferences.setIs_share(true);
		preferences.setIs_register_to_wx(true);
		assertEquals(-1, preferences.getLastPictureId());
		assertEquals(5, preferences.getVersion());
		assertFalse(preferences.getIsSound());
		assertTrue(preferences.getIs_share());
		assertTrue(preferences.getIs_register_to_wx());

		// After clearing, the point falls back to its default "0".
		preferences.clearSharedPreference();
		assertEquals("0", preferences.getPoint());
	}

	@Test
	public void packFlagsArePerPackPerKindAndPerDevice() {
		// Paid and free download flags are stored apart, so setting the paid flag for pack1 leaves
		// its free flag and pack2 unset.
		preferences.setPayDownloadIdiomId("pack1", true);
		assertTrue(preferences.getPayDownloadIdiomId("pack1"));
		assertFalse(preferences.getDownloadIdiomId("pack1"));
		assertFalse(preferences.getPayDownloadIdiomId("pack2"));
		preferences.setDownloadIdiomId("pack1", true);
		assertTrue(preferences.getDownloadIdiomId("pack1"));

		// another device id reads the flags as unset
		Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		// The same PreferenceUtil object now answers false, so the device id is read on each get,
		// not fixed at construction.
		assertFalse(preferences.getPayDownloadIdiomId("pack1"));
		assertFalse(preferences.getDownloadIdiomId("pack1"));
	}
}
