package com.velvaren.credit.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.velvaren.credit.util.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store (register it on content://sms). When it changes, the newest received
 * message is read, and a verification code in its body (the first run of 4 to 6 digits) goes to
 * the handler as what = 1 with the code String in obj. Each message is handed over once only.
 * Needs the READ_SMS permission; without it nothing is sent.
 */
public class SmsObserver extends ContentObserver {
	private static final String TAG = "SmsObserver";
	/** what of the message that carries the code. */
	private static final int MSG_RECEIVED_CODE = 1;
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/** A run of 4 to 6 digits that is not part of a longer number. */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private Context mContext;
	private Handler mHandler;
	/** _id of the last message handed over, so one SMS is not read twice. */
	private long lastSmsId = -1;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SMS_INBOX,
					new String[] { "_id", "address", "body", "date" }, null, null, "date desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String body = cursor.getString(cursor.getColumnIndex("body"));
			if (id == lastSmsId || body == null) {
				return;
			}
			String code = findCode(body);
			if (code != null) {
				lastSmsId = id;
				Message msg = mHandler.obtainMessage(MSG_RECEIVED_CODE, code);
				mHandler.sendMessage(msg);
			}
		} catch (SecurityException e) {
			MyLog.w(TAG, "no permission to read SMS");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The first run of 4 to 6 digits in body, or null.
	 */
	private static String findCode(String body) {
		Matcher matcher = CODE_PATTERN.matcher(body);
		return matcher.find() ? matcher.group(1) : null;
	}
}
