/*
 * Logging front end whose e and d methods have empty bodies, so every call through them writes
 * nothing, though arguments such as concatenated strings are still built by the caller.
 */
package com.mirilio.guess.common.utils;

import java.io.PrintStream;

public class LogUtil {

	public final static boolean DEBUG = false;

	static final String TAG = LogUtil.class.getSimpleName();
	static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";
	static PrintStream logStream;
	static boolean initialized = false;
	private static final String LOG_TAG_STRING = "GUESS";
	private static String getTag(){
		return "";
	}
	
	public static void e(String tag,String msg){
	}
	
	public static void e(String tag,String msg, Throwable thrown){
	}
	
	public static void d(String tag,String msg){
	}
	
}
