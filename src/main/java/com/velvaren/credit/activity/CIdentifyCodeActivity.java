package com.velvaren.credit.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：认证手机验证码界面
 */

public class CIdentifyCodeActivity extends CBaseActivity implements View.OnClickListener{


    private TextView commonTitle;
    private ImageView leftIcon;
    private EditTextWithClearButon etServiceCode;
    private TextView tvSubmit;
    private RequestQueue requestQueue;
    /**
     * The raw "isFrom" extra, read in processLogic.
     */
    private String fromTpye;
    /**
     * Sent with the request and included in the sign. It stays 0 when isFrom is missing or is none
     * of the three matched values.
     */
    private int type;
    /**
     * Created in processLogic and registered only between onResume and onPause.
     */
    private SmsObserver mObserver;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_identify_code);
        setImmerseLayout(findViewById(R.id.rl_identity_code));
    }

    @Override
    protected void findViewById() {
        // Created here, before processLogic and any submit click, because identityPhone uses it
        // directly.
        requestQueue=new MyRequestQueue().getRequestQueue(Request.Method.GET, CIdentifyCodeActivity.this);
        commonTitle= (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.identify_code);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        etServiceCode=(EditTextWithClearButon)findViewById(R.id.et_service_code);
        tvSubmit= (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        fromTpye = getIntent().getStringExtra("isFrom");
        if(!TextUtils.isEmpty(fromTpye)){
            // Each matched source gives its own type value; the comparison is case-sensitive.
            if(fromTpye.equals("Zfb")){
                type=1024;
            }else if(fromTpye.equals("Jd")){
                type=2048;
            }else if(fromTpye.equals("Tb")){
                type=4096;
            }
        }
        // Handing mHandler to the observer lets it post messages that update the input field on
        // the thread that created the handler.
        mObserver = new SmsObserver(this, mHandler);

    }

    @Override
    public void onResume() {
        super.onResume();
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, mObserver);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, with obj expected to be the code String; other messages
            // are ignored.
            if (msg.what == 1) {
                String code = (String) msg.obj;
                etServiceCode.setText(code);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 调用注销方法
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                String smsCode = etServiceCode.getText().toString().trim();
                // A blank or whitespace-only code is not submitted.
                if(!TextUtils.isEmpty(smsCode)){
                    identityPhone(smsCode);
                }
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }

    private void identityPhone(String smsCode) {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("smsCode", smsCode);
        // With isFrom "Jd" this sends "2048"; with no match it sends "0".
        map.put("type", "" + type);
        map.put("timespan", timespan);
        // The sign input joins userid, temppass, smsCode, type and timespan in parameter order,
        // then AppConfig.sKey; for type 1024 the digits "1024" appear between the code and the
        // timespan.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + smsCode + type + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/CheckMobileSendSms", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                    if(result!=null){
                        try {
                            // A missing Result key or a body that is not valid JSON throws
                            // JSONException, which is only printed.
                            int resultCode = new JSONObject(result).getInt("Result");
                            //1成功
                            if(resultCode==1){
                                // Result code 6 lets the starting activity tell a successful
                                // verification apart in its result callback.
                                setResult(6);
                                finish();
                            }else {
                              showShortToast(new JSONObject(result).getString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user stays on the screen and sees no
                // message.
                MyLog.d("cc", "error: " + error);
            }
        }, map);

        requestQueue.add(postRequest);
    }

}
