/*
 * Lets a signed-in user enter the SMS code sent to their phone and submit it to request a query
 * code, with a resend link that starts a countdown. Both requests sign their parameters with the
 * stored user id, temporary password, a timestamp and the app key, and go on one request queue
 * built in findViewById. A success from SendPhoneMsg opens the result page and closes this one. A
 * success from ReGetPhoneMsg disables the resend link and starts a one-second tick through the
 * handler, which counts the timer field down and re-enables the link at zero. onDestroy clears
 * pending ticks so none run after the page is gone.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请查询码
 */
public class CApplyQueryCodeAty extends CBaseActivity implements View.OnClickListener {
    /**
     * Built once in findViewById and shared by both requests, so it must exist before either click
     * handler runs.
     */
    private RequestQueue requestQueue;
    private Button tvCreditSubmit;
    private EditTextWithClearButon et_tel_code;
    private TextView commonTitle;
    private TextView resend;
    private TextView common_title;
    private TextView tvSendAgain;
    /**
     * Seconds left in the resend countdown; each tick shows the value and then decrements it, and
     * both resendCode and the zero case reset it to 119.
     */
    private int timer = 119;
    private final int REFLESH = 1;
    private Button tv_credit_submit;
    /**
     * Holds the most recently scheduled tick; each new schedule replaces it with a fresh message
     * from the handler.
     */
    private Message message;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_apply_query_code);
    }

    @Override
    protected void findViewById() {
        // The queue is created for GET, the same method both requests use.
        requestQueue=new MyRequestQueue().getRequestQueue(Request.Method.GET, CApplyQueryCodeAty.this);
        commonTitle = (TextView) findViewById(R.id.common_title);
        tvSendAgain = (TextView) findViewById(R.id.resend);
        et_tel_code = (EditTextWithClearButon) findViewById(R.id.et_tel_code);
        commonTitle.setText("输入验证码申请查询码");

        tvCreditSubmit = (Button) findViewById(R.id.tv_credit_submit);
    }

    @Override
    protected void setListener() {
        // These calls read views assigned in findViewById, so setListener must run after it or
        // they fail on null.
        tvSendAgain.setOnClickListener(this);
        tvCreditSubmit.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend:
                // 重新发送
                resendCode();
                break;
            case R.id.tv_credit_submit:
                // submit only checks that the trimmed code is non-empty; when it fails it has
                // already shown a toast, so nothing is sent.
                if (submit()) {
                    postPhoneMsg();
                }
                // 确定
                break;
            default:
                break;
        }
    }

    // 确定
    private void postPhoneMsg() {
        final String code = et_tel_code.getText().toString();
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("code", code);
        map.put("timespan", timespan);//别忘了timespan
        // The sign hashes the same user id, password, code and timestamp that go in the map, in
        // that order, followed by the app key, so a change to any parameter must be matched here.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+code+ timespan + AppConfig.sKey));// 别忘了sign
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/zkhx/SendPhoneMsg", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A null body is ignored without feedback; "0000" in errorCode means success, and
                // any other code shows the server's Msg text.
                if (result != null) {
                    MyLog.d("dd", "result---------" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("errorCode").equals("0000")) {
                            mContext.startActivity(new Intent(mContext, CApplyQueryCodeResultAty.class));
                            // finish takes this page off the back stack, so going back from the
                            // result page does not return to code entry.
                            finish();
                        } else {
                            showShortToast(jsonObject.getString("Msg"));
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connectivity failures get the no-network tip; every other Volley error, such as
                // a timeout or server error, gets the general network tip.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    // 重新发送
    private void resendCode() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);//别忘了timespan
        // There is no code parameter here, so the sign covers only user id, password and timestamp
        // plus the app key.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+timespan + AppConfig.sKey));// 别忘了sign
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/zkhx/ReGetPhoneMsg", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    MyLog.d("dd", "result---------" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("errorCode").equals("0000")) {
                            // Until the first tick one second later, the link shows the
                            // remind_code_120 text and cannot be clicked.
                            tvSendAgain.setText(getResources().getText(R.string.remind_code_120));
                            tvSendAgain.setClickable(false);
                            tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                            // REFLESH is the message the handler switches on. The first
                            // tick runs one second later.
                            handler.removeMessages(REFLESH);
                            timer = 119;
                            message = handler.obtainMessage();
                            message.what = REFLESH;
                            handler.sendMessageDelayed(message, 1000);
                        } else {
                            showShortToast(jsonObject.getString("Msg"));
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    /**
     * Created on the activity's thread without an explicit looper, so ticks run on the UI thread
     * and may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFLESH:
                    // Worked trace: the first tick shows 119 and leaves 118; the tick that shows 1
                    // drops timer to 0 and at once replaces that text, so the link comes back
                    // about 119 seconds after the resend succeeded.
                    tvSendAgain.setText("已发送" + "(" + timer + ")");
                    timer--;
                    if (timer == 0) {
                        tvSendAgain.setText(R.string.regpage_phone_sendagain);
                        tvSendAgain.setClickable(true);
                        tvSendAgain.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                        // Resetting here without rescheduling ends the chain; a new countdown
                        // starts only after another successful resend.
                        timer = 119;
                    } else {
                        message = handler.obtainMessage();
                        message.what = REFLESH;
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Passing null removes every pending tick, so no message runs against the views of a
        // destroyed page or keeps the activity reachable from the message queue.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean submit() {
        // 验证码
        String tel_code = et_tel_code.getText().toString().trim();
        if (TextUtils.isEmpty(tel_code)) {
            Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
