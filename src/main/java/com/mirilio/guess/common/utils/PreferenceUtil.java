/*
 * Wraps the app's default SharedPreferences in typed getters and setters for game progress and
 * settings, and each setter writes one key and commits it at once. Points and level are stored as
 * Base64 text and decoded on read, while flags and version numbers are stored as plain values.
 * Per-item download and purchase flags are keyed by the item id, the result of Utils.getDeviceID
 * and a one-letter suffix.
 */
package com.mirilio.guess.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

public class PreferenceUtil {
	
	
	private Context context;
	
	private SharedPreferences preferences;
	
	private final String POINT = "point";
	
	private final String CURRENT_LEVEL = "current_level";
			
	private final String LAST_PICTURE_ID = "";
	
	private final String USER_CURRENT_VERSION = "version";
	
	private final String IS_REGISTER_TO_WX = "is_register_to_wx";

	private final String ISSHARE = "isShare" ;
	
	private final String ISSOUND = "isSound";
	
	private final String LASTVERSION = "lastVersion";

	public PreferenceUtil(Context context){
		this.context = context;
		// Every instance opens the same default preferences file, so instances made from different
		// Contexts read and write the same keys.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * clear data
	 */
	public void clearSharedPreference(){
		SharedPreferences.Editor editor = preferences.edit();
		// clear() drops every key in the default preferences file, including the per-item download
		// and purchase flags and any keys other code wrote there.
		editor.clear();
		// commit() writes synchronously on the calling thread; its success result is ignored here
		// and in every setter below.
		editor.commit();
	}
	
	
	public int getLastPictureId(){
		return preferences.getInt(LAST_PICTURE_ID, 1);
	}
	
	/**
	 * LastPictureId
	 * @param pictureId
	 */
	public void setLastPictureId(int pictureId){
		preferences.edit().putInt(LAST_PICTURE_ID, pictureId).commit();
	}
	
	/**
	 * @param versionName
	 */
	public void setLastVersion(String versionName){
		preferences.edit().putString(LASTVERSION, versionName).commit();
	}
	
	public String getlastVersion(){
		return preferences.getString(LASTVERSION, "");
	}
	
	/**
	 * set user point
	 * @param point
	 */
	public void setPoint(final String point){
		// getBytes uses the platform default charset, and Base64.DEFAULT appends a line break to
		// the encoded text; getPoint reverses both steps.
		byte[] pt = Base64.encode(point.getBytes(), Base64.DEFAULT);	
		preferences.edit().putString(POINT, new String(pt)).commit();
	}
	
	/**
	 * get user's point
	 */
	public String getPoint(){
		String pt = preferences.getString(POINT, "0");
		// The default "0" is returned unchanged because it was never encoded, and a stored
		// non-empty value never equals "0" because its Base64 form is at least four characters
		// long.
		return "0".equals(pt) ? "0" : new String(Base64.decode(pt, Base64.DEFAULT));
	}
	
	/**
	 * set Level(strata)
	 * @param level
	 */
	public void setLevel(final String level){
		byte[] le = Base64.encode(level.getBytes(), Base64.DEFAULT);	
		preferences.edit().putString(CURRENT_LEVEL, new String(le)).commit();
	}
	
	/**
	 * get Level(strata)
	 */
	public String getLevel(){
		// Uses the same scheme as getPoint, with "1" as the default, so a fresh install reads
		// level "1".
		String le = preferences.getString(CURRENT_LEVEL, "1");
		return "1".equals(le) ? "1" : new String(Base64.decode(le, Base64.DEFAULT));
	}
	
	public void setVersion(int version) {
		preferences.edit().putInt(USER_CURRENT_VERSION,version).commit();
	}
	
	public int getVersion() {
		return preferences.getInt(USER_CURRENT_VERSION, 0);
	}
	
	public void setIs_register_to_wx(Boolean is_register) {
		preferences.edit().putBoolean(IS_REGISTER_TO_WX, is_register).commit();
	}
	
	public boolean getIs_register_to_wx() {
		return preferences.getBoolean(IS_REGISTER_TO_WX, false);
	}
	
	
	public void setIs_share(Boolean isShare) {
		 preferences.edit().putBoolean(ISSHARE, isShare).commit();
	}
	
	public boolean getIs_share() {
		return preferences.getBoolean(ISSHARE, false);
	}
	
	public boolean getIsSound(){
		return preferences.getBoolean(ISSOUND, true);
	}
	
	public void setIsSound(Boolean sound){
		preferences.edit().putBoolean(ISSOUND, sound).commit();
	}

	/**
	 * save download idiom id
	 * @param isDownLoad
	 */
	public void setDownloadIdiomId(String id, boolean isDownLoad) {
		// For id "7" the key is "7", then the device id, then "D"; the purchase methods use "P",
		// so the two flags for one id never share a key.
		String idiomKey = id + Utils.getDeviceID(context) + "D";
		preferences.edit().putBoolean(idiomKey, isDownLoad).commit();
	}
	
	/**
	 * @param id
	 */
	public boolean getDownloadIdiomId(String id) {
		String idiomKey = id + Utils.getDeviceID(context) + "D";
		return preferences.getBoolean(idiomKey, false);
	}
	
	

	/**
	 * 标记是否购买
	 * @param isDownLoad
	 */
	public void setPayDownloadIdiomId(String id, boolean isDownLoad) {
		String idiomKey = id + Utils.getDeviceID(context) + "P";
		preferences.edit().putBoolean(idiomKey, isDownLoad).commit();
	}
	
	/**
	 * 是否已经购买
	 * @param id
	 */
	public boolean getPayDownloadIdiomId(String id) {
		String idiomKey = id + Utils.getDeviceID(context) + "P";
		return preferences.getBoolean(idiomKey, false);
	}

}
