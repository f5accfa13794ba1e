package com.evledex.fighting.tz.tool;

import android.util.Log;

import com.evledex.fighting.tz.data.MyData;

/**
 * Every message goes under the one tag LOG_TAG, with the caller's tag put in front of the
 * text.
 */
public class MyLog {

	private static final String LOG_TAG = "TouZi_ft";
	/**
	 * Fixed at class load from MyData.isDebug, so changing that flag later has no effect.
	 */
	private static final boolean IS_DEBUG = MyData.isDebug;

	/** Info */
	public static void i(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(LOG_TAG, tag + " : " + msg);
		}
	}

	/** Error */
	public static void e(String tag, String msg) {
		if (IS_DEBUG) {
			Log.e(LOG_TAG, tag + " : " + msg);
		}
	}

	/** Verbose */
	public static void v(String tag, String msg) {
		if (IS_DEBUG) {
			Log.v(LOG_TAG, tag + " : " + msg);
		}

	}

	/** Debug */
	public static void d(String tag, String msg) {
		if (IS_DEBUG) {
			Log.d(LOG_TAG, tag + " : " + msg);
		}

	}

	/** Warn */
	public static void w(String tag, String msg) {
		if (IS_DEBUG) {
			Log.w(LOG_TAG, tag + " : " + msg);
		}
	}
}
