/*
 * Collects a real name, an ID number and a captcha for a registration step of the credit-report
 * flow in CCreditReportActivity, filling in the name and ID from the UserBasicInfo argument when
 * one is given. The captcha image is loaded through Volley when the view is created, when the
 * fragment becomes visible and when the image is tapped. On the next button, after checks for
 * empty fields, a background thread sends a signed GET, reads Result from the JSON reply and posts
 * to a main-thread Handler. Result "1" opens CCreditRegisterActivity; anything else toasts the
 * server's Msg or the failure text.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CCreditRegisterActivity;
import com.velvaren.credit.activity.CCreditReportActivity;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 征信姓名登记接口
 */

public class CreditRegisterFragment extends CBaseFragment implements View.OnClickListener{
    private TextView etCreditRealname;
    private TextView etCreditRegisterId;
    private EditTextWithClearButon etVerificationCode;
    private Button tvCreditNext;
    private CCreditReportActivity mContext;
    private ImageView ivVerificationCode;
    private RequestQueue requestQueue;
    /**
     * Read from the arguments in onCreateView and used only to fill in the name and ID fields.
     */
    UserBasicInfo userBasicInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a CCreditReportActivity host; mContext is used as the Context and for
        // displayImage.
        mContext = (CCreditReportActivity) getActivity();
    }


    public static CreditRegisterFragment newInstance(UserBasicInfo userBasicInfo) {
        CreditRegisterFragment creditRegisterFragment = new CreditRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userBasicInfo", userBasicInfo);
        creditRegisterFragment.setArguments(bundle);
        return creditRegisterFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_register, null);
        if (getArguments() != null) {
            userBasicInfo = (UserBasicInfo) getArguments().getSerializable("userBasicInfo");
        }
        initView(view);
        // The fields are filled in only when an argument was supplied; otherwise the user types
        // the name and ID.
        if(userBasicInfo!=null) {
            etCreditRealname.setText(userBasicInfo.getReturnValue().getRealityName());
            etCreditRegisterId.setText(userBasicInfo.getReturnValue().getIdCard());
        }
        // initView above has already created requestQueue, so this first captcha load is not
        // skipped by its null check.
        getCreditCaptcha();
        return view;
    }

    private void getCreditCaptcha(){
        // Skipped while the queue is null, which is the case before initView has run.
        if (requestQueue != null) {
            final String timespan = Utils.getTimespan();
            // sign 由 userid + temppass + timespan + skey 生成
            String sign = CipherUtil.generatePassword(sp.getUserId()
                    + sp.getTempPasswd()  + timespan + AppConfig.sKey);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", sp.getUserId());
            params.put("temppass", sp.getTempPasswd());
            params.put("timespan", timespan);
            params.put("sign", sign);
            MyRequest myRequest = new MyRequest(Request.Method.GET,
                    "api/xindai/zkhx/GetCreditCaptcha",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                MyLog.d("dd", "result---------"+ response);
                                try {
                                /*
                                 * { "errorCode": "0000", "Msg": "成功", "ReturnValue": ""
                                 * }
                                 */
                                    JSONObject jsonObject = new JSONObject(response);
                                    String errorCode = jsonObject.getString("errorCode");
                                    if (errorCode.equals("0000")) {
                                        String ReturnValue = jsonObject.getString("ReturnValue");

                                        mContext.displayImage(ReturnValue, ivVerificationCode);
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
                            if (error instanceof NetworkError
                                    || error instanceof NoConnectionError) {
                                Toast.makeText(mContext,
                                        R.string.no_net_tip, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(mContext, R.string.net_tip,
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                    }, params);

            requestQueue.add(myRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_credit_next:
                if (submit()) {
                    // submitNameID does blocking network I/O, so it runs off the main thread; this
                    // thread also parses the JSON and posts only a what code and a message string.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String text = submitNameID();
                            MyLog.d("dd", "text--------"+text);
                            try{
                                // If submitNameID returned the failure text, parsing throws and
                                // the catch posts what=1 with that same text; a missing Result or
                                // Msg key ends the same way.
                                JSONObject jsonObject = new JSONObject(text);
                                String result = jsonObject.getString("Result");
                                // Only the exact string "1" counts as success; Result "0", for
                                // example, posts the server's Msg for a toast.
                                if(result.equals("1")){
                                    handler.sendEmptyMessage(0);
                                }else {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = new JSONObject(text).getString("Msg");
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.obtainMessage(1, "网络访问失败").sendToTarget();
                            }

                        }
                    });
                    thread.start();
                }
                break;
            case R.id.iv_verification_code:
                getCreditCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread: what 0 opens CCreditRegisterActivity and what 1 shows a toast. The
     * toast is shown only while the fragment is attached, because the worker thread may finish
     * after it has been detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startActivity(new Intent(mContext,CCreditRegisterActivity.class));
                    break;
                case 1:
                    String msg1 = (String) msg.obj;
                    if (getActivity() != null) {
                        showShortToast(msg1);
                    }
                    break;
            }
        }
    };

    /**
     * 身份证校验接口
     */
    private String submitNameID() {
        // Works like the login request: it returns the body on HTTP 200 and the fixed failure text
        // on any other status or exception.
        String timespan = Utils.getTimespan();
        String name = etCreditRealname.getText().toString();
        String IdNo = etCreditRegisterId.getText().toString();
        String captcha = etVerificationCode.getText().toString();
        // The sign covers the raw name, IdNo and captcha in this order, then timespan and sKey;
        // only name is URL-encoded in the query below.
        String sign = CipherUtil.generatePassword(sp.getUserId() +
                sp.getTempPasswd() +
                name +
                IdNo +
                captcha +
                timespan +
                AppConfig.sKey);
        String urlss = AppConfig.baseurl + "api/xindai/zkhx/AddNameAndIdNO?sign=" + sign +
                "&userid=" + sp.getUserId() +
                "&temppass=" + sp.getTempPasswd() +
                "&name=" + MyRequest.encodeUrlParamValue(name) +
                "&IdNo=" + IdNo +
                "&captcha=" + captcha +
                "&timespan=" + timespan;
        String back;
        try {
            java.net.URL url = new java.net.URL(urlss);
            Log.d("dd", "path : " +urlss);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            String date = Utils.getHttpDate();
            // dealUrl puts the encoded name back as the raw name, so the token covers the
            // unencoded name while the request sends the encoded one; the same date goes into the
            // Date header.
            conn.addRequestProperty("SecretToken", MyRequest.createAuth(dealUrl(urlss), date));
            conn.addRequestProperty("Date", date);

            int code = conn.getResponseCode();
            Log.d("dd", "code : " + code);
            if (code == 200) {
                InputStream inStream = conn.getInputStream();
                back = MyRequest.streamToString(inStream);
            } else {
                back = "网络访问失败";
            }
        } catch (Exception e) {
            e.printStackTrace();

            back = "网络访问失败";
        }
        return back;
    }

    /**
     * The request queue is created here, before the views, because onCreateView calls
     * getCreditCaptcha right after initView and needs it to be non-null.
     */
    private void initView(View view) {
        //获取请求队列
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,mContext);
        etCreditRealname = (TextView) view.findViewById(R.id.et_credit_realname);
        etCreditRegisterId = (TextView) view.findViewById(R.id.et_credit_register_id);
        etVerificationCode = (EditTextWithClearButon) view.findViewById(R.id.et_verification_code);
        ivVerificationCode = (ImageView) view.findViewById(R.id.iv_verification_code);
        tvCreditNext = (Button) view.findViewById(R.id.tv_credit_next);

        tvCreditNext.setOnClickListener(this);
        ivVerificationCode.setOnClickListener(this);
    }

    /**
     * Checks name, then ID number, then captcha, and toasts for the first one that is empty. The
     * trim happens only here, so submitNameID sends the untrimmed field text.
     */
    private boolean submit() {
        String etCreditRealnameStr = etCreditRealname.getText().toString().trim();
        if (TextUtils.isEmpty(etCreditRealnameStr)) {
            Toast.makeText(getContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        String etCreditRegisterIdStr = etCreditRegisterId.getText().toString().trim();
        if (TextUtils.isEmpty(etCreditRegisterIdStr)) {
            Toast.makeText(getContext(), "请输入与姓名匹配的身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }
        String etVerificationCodeStr = etVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(etVerificationCodeStr)) {
            Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //处理错误url
    private String dealUrl(String url){
        // The +6 skips the 6 characters of "&name=", so the slice is the encoded name up to
        // "&IdNo="; every occurrence of that slice is replaced by the raw name text.
        String substring = url.substring(url.indexOf("&name=")+6, url.indexOf("&IdNo="));
        return url.replace(substring, etCreditRealname.getText().toString());
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        MyLog.d("dd", "CreditRegisterFragment---onVisible---");
        // Requests a fresh captcha image each time the fragment becomes visible.
        getCreditCaptcha();
    }
}
