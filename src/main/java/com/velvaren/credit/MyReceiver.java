/*
 * Receives push-service broadcasts, logs their extras, and branches on the intent's action string.
 * Custom messages go to MainActivity. That one intent both starts the activity and is sent as a
 * broadcast. A tapped notification opens CMessageRemindActivity with all of the original extras
 * copied over. Registration, notification arrival, rich-push callback and connection changes are
 * only logged. printBundle turns every extra into log text and expands the JSON held under the
 * EXTRA key. Exceptions thrown while handling are caught and logged, not propagated.
 */
package com.velvaren.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvaren.credit.activity.CMessageRemindActivity;
import com.velvaren.credit.util.MyLog;
import com.example.mpchartlib.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before any action check. If the intent has no extras, bundle is
            // null and keySet throws here, so the catch block logs the action and no branch runs.
            MyLog.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                MyLog.d(TAG, "[MyReceiver] 接收Registration Id : " +regId);
                        
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt yields 0 when the notification id extra is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // 打开消息提醒页面
                Intent i = new Intent(context, CMessageRemindActivity.class);
                // The new intent gets every extra of the notification, so the reminder activity
                // sees the same keys the push service delivered.
                i.putExtras(bundle);
                // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP
                // reuses an existing instance in the task by finishing the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                         
            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the connection-change extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                MyLog.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                MyLog.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            // Swallowing the exception keeps one bad broadcast from propagating out of onReceive;
            // only the log records it.
            MyLog.e(TAG, "[MyReceiver] onReceive error - " + intent.getAction() + ": " + e);
        	
        }
      
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // NOTIFICATION_ID and CONNECTION_CHANGE are read with their own typed getters, because
        // reading an int or boolean entry with getString does not give its value.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if(key.equals("cn.jpush.android.EXTRA")){
                // An empty or missing EXTRA string adds nothing to the output and skips to the
                // next key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    MyLog.i(TAG, "This message has no Extra data");
                    continue;
                }
                
                try {
                    // Each top-level JSON field becomes its own line. For example, {"a":1} appends
                    // "\nkey:cn.jpush.android.EXTRA, value: [a - 1]", with optString turning the
                    // number into "1".
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged. No line is added for EXTRA and the loop
                    // carries on with the other keys.
                    MyLog.e(TAG, "Get message extra JSON error!");
                }
                
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    //send msg to MainActivity
    private void processCustomMessage(Context context, Bundle bundle) {
        // If the message extra is absent this is null, and putExtra stores that null under
        // key_message.
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        Intent msgIntent = new Intent(context, MainActivity.class);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        msgIntent.putExtra("key_message", message);
        context.startActivity(msgIntent);
        // The same intent, including key_message and the NEW_TASK flag, is reused as the broadcast
        // after the activity start.
        context.sendBroadcast(msgIntent);
    }
}
