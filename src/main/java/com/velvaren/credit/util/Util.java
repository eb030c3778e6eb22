package com.velvaren.credit.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toasts for the QQ SDK callbacks, which may arrive off the UI thread.
 */
public class Util {

	/**
	 * Shows msg as a short toast on the activity's UI thread; nothing when activity is null.
	 */
	public static void toastMessage(final Activity activity, final String msg) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same toast, and msg is also logged at logLevel: "i", "w", "v", "e" or (any other) "d".
	 */
	public static void toastMessage(Activity activity, String msg, String logLevel) {
		String tag = "Util";
		if ("i".equals(logLevel)) {
			MyLog.i(tag, msg);
		} else if ("w".equals(logLevel)) {
			MyLog.w(tag, msg);
		} else if ("v".equals(logLevel)) {
			MyLog.v(tag, msg);
		} else if ("e".equals(logLevel)) {
			MyLog.e(tag, msg);
		} else {
			MyLog.d(tag, msg);
		}
		toastMessage(activity, msg);
	}
}
