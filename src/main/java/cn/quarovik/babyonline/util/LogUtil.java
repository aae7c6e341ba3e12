/*
 * Writes info-level messages to logcat under one fixed tag for the whole app.
 */
package cn.quarovik.babyonline.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "babyonline";

	public static void info(String message) {
		Log.i(TAG, message);
	}
}
