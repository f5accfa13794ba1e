package com.evledex.fighting.tz.tool;

import android.util.Log;

import com.evledex.fighting.tz.data.MyData;

/**
 * Every message goes under the one tag LOG_VERSION, with the caller's tag put in front of the
 * text.
 */
public class MyLog {

	private static final String LOG_VERSION = "TouZi_ft";
	/**
	 * Fixed at class load from MyData.isDebug, so changing that flag later has no effect.
	 */
	private static final boolean IS_DEBUG = MyData.isDebug;

	/** Info */
	public static void i(String string1, String string2) {
		if (IS_DEBUG) {
			Log.i(LOG_VERSION, string1 + " : " + string2);
		}
	}

	/** Error */
	public static void e(String string1, String string2) {
		if (IS_DEBUG) {
			Log.e(LOG_VERSION, string1 + " : " + string2);
		}
	}

	/** Verbose */
	public static void v(String string1, String string2) {
		if (IS_DEBUG) {
			Log.v(LOG_VERSION, string1 + " : " + string2);
		}

	}

	/** Debug */
	public static void d(String string1, String string2) {
		if (IS_DEBUG) {
			Log.d(LOG_VERSION, string1 + " : " + string2);
		}

	}

	/** Warn */
	public static void w(String string1, String string2) {
		if (IS_DEBUG) {
			Log.w(LOG_VERSION, string1 + " : " + string2);
		}
	}
}
