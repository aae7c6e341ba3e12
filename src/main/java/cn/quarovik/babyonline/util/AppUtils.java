/*
 * Small static helpers: a short toast, a null-or-empty string check, and duration text in the form
 * mm:ss or h:mm:ss.
 */
package cn.quarovik.babyonline.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Locale;

public class AppUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * 83500 ms gives "01:23"; an hour or more gives "1:02:03".
	 */
	public static String formatDuration(int millis) {
		// Integer division drops the fraction, so 83999 ms still shows 01:23; minutes wrap at 60
		// only in the hour form.
		int seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
