/*
 * Handles JPush broadcasts by intent action. Registration, custom messages, rich-push callbacks
 * and connection changes are only logged. A received notification is rebroadcast as a "newMessage"
 * intent. An opened one is rebroadcast as "clickNewMessage" and opens CMessageRemindActivity with
 * the push's extras. printBundle renders the extras for the log line written on each receive.
 */
package com.velvaren.credit.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.activity.CMessageRemindActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private SharePreferenceUtil sp;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		sp = new SharePreferenceUtil(context, "CreditLocalCache");
		Bundle bundle = intent.getExtras();
		// printBundle runs before the action check, so the extras of every broadcast are logged,
		// handled or not.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle
					.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString("cn.jpush.android.MESSAGE"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

			int notifactionId = bundle
					.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				// Implicit broadcast with the action "newMessage", heard by any receiver
				// registered for that action.
				context.sendBroadcast(new Intent("newMessage"));
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Log.d(TAG, "extras - " + extras);

			// 打开自定义的Activity
			Intent i = new Intent(context, CMessageRemindActivity.class);
			// Copies all push extras, including the EXTRA JSON string, onto the activity intent.
			i.putExtras(bundle);
			// NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP reuses
			// an existing CMessageRemindActivity in the task and finishes the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.sendBroadcast(new Intent("clickNewMessage"));
			context.startActivity(i);
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
				.getAction())) {
			// false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					"cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// These two keys hold an int and a boolean, so they are read with typed getters;
			// getString would give null for them.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty EXTRA adds no line. Otherwise each top-level JSON key adds
				// "key:cn.jpush.android.EXTRA, value: [k - v]". On a parse error one error is
				// logged and nothing is added for this key.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				// Any other key is read as a string, which gives null for non-string values.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
