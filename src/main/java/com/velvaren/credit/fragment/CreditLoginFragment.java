/*
 * Runs the login step of a credit-report flow hosted by CCreditReportActivity. A captcha image is
 * fetched through a Volley queue whenever the fragment becomes visible or the image is tapped. On
 * the next button, account, password and captcha are checked, then a signed GET runs on a
 * background thread and the raw response string goes to a main-thread Handler. The Handler reads
 * errorCode and either opens a follow-up activity, finishes the host, or toasts the server's Msg.
 * Both requests sign the stored user id and temp password plus a timespan and AppConfig.sKey, and
 * the login request also sends SecretToken and Date headers.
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
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CAnswerQuestionsAty;
import com.velvaren.credit.activity.CApplyQueryCodeAty;
import com.velvaren.credit.activity.CApplyQueryCodeResultAty;
import com.velvaren.credit.activity.CCreditReportActivity;
import com.velvaren.credit.activity.CEnquiryCreditReportaAty;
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
 * 征信页面登录接口
 */
public class CreditLoginFragment extends CBaseFragment implements View.OnClickListener{

    private EditTextWithClearButon tvCreditLoginAccount;
    private EditTextWithClearButon tvCreditLoginPsd;
    private EditTextWithClearButon etVerificationCode;
    private Button tvCreditNext;
    /**
     * Set by a cast in onCreate, so this fragment must be attached to a CCreditReportActivity or
     * the cast throws ClassCastException; it is used as the Context and for displayImage and
     * finish.
     */
    private CCreditReportActivity mContext;
    private ImageView ivVerificationCode;
    /**
     * Created in onCreateView; getCreditCaptcha does nothing while this is still null.
     */
    private RequestQueue requestQueue;
    private UserBasicInfo userBasicInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (CCreditReportActivity) getActivity();
    }


    /**
     * Puts the user info in the arguments under the key "userBasicInfo", which onCreateView reads
     * back with the same key, so the value is kept when Android recreates the fragment.
     */
    public static CreditLoginFragment newInstance(UserBasicInfo userBasicInfo) {
        CreditLoginFragment creditLoginFragment = new CreditLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userBasicInfo", userBasicInfo);
        creditLoginFragment.setArguments(bundle);
        return creditLoginFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_login, null);
        //获取请求队列
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,mContext);
        if (getArguments() != null) {
            userBasicInfo = (UserBasicInfo) getArguments().getSerializable("userBasicInfo");
        }
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_credit_next:
                if (submit()) {
                    // creditLogin blocks on HttpURLConnection, which Android forbids on the main
                    // thread, so it runs on a new thread; the result goes back through handler so
                    // that UI work happens on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = creditLogin();
                            MyLog.d("dd", "creditLogin-------"+result);
                            Message message = new Message();
                            // what = 1 is the only case handleMessage acts on.
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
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
     * Built with no Looper while the fragment is constructed on the main thread, so handleMessage
     * runs there and may start activities and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String sub = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        // When creditLogin returned its plain failure text instead of JSON, this
                        // constructor throws and the catch shows the net_tip toast; a missing
                        // errorCode key ends the same way.
                        JSONObject jsonObject = new JSONObject(sub);
                        String errorCode = jsonObject.getString("errorCode");
                        // 23006 and 0000 open CEnquiryCreditReportaAty; 23007 passes the whole
                        // response as "content" to CAnswerQuestionsAty; 23009 opens
                        // CApplyQueryCodeResultAty and finishes the host; 23022 opens
                        // CApplyQueryCodeAty; any code not listed is ignored with no feedback.
                        switch (errorCode) {
                            case "23006":
                            case "0000":
                                startActivity(new Intent(mContext, CEnquiryCreditReportaAty.class));
                                break;
                            case "23007":
                                startActivity(new Intent(mContext, CAnswerQuestionsAty.class). putExtra("content", sub));
                                break;
                            case "23009":
                                mContext.startActivity(new Intent(mContext, CApplyQueryCodeResultAty.class));
                                mContext.finish();
                                break;
                            case "20003":
                            case "20002":
                            case "23018":
                            case "23010":
                            case "23014":
                            case "10002":
                            case "10005":
                            case "23008":
                            case "23023":
                            case "10000":
                                // If Msg is absent, getString throws and the catch shows net_tip
                                // instead.
                                showShortToast(jsonObject.getString("Msg"));
                                break;
                            case "23022":
                                startActivity(new Intent(mContext, CApplyQueryCodeAty.class));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 征信页面登录接口
     */
    private String creditLogin() {
        // Called only from the worker thread; it returns either the response body or the fixed
        // failure text, and handleMessage tells them apart by trying to parse JSON.
        String timespan = Utils.getTimespan();
        String username = tvCreditLoginAccount.getText().toString();
        String pwd = tvCreditLoginPsd.getText().toString();
        String captcha = etVerificationCode.getText().toString();
        // The sign covers the raw username, password and captcha in exactly this order, followed
        // by timespan and sKey; reordering them or encoding any part changes the sign.
        String sign = CipherUtil.generatePassword(sp.getUserId() +
                sp.getTempPasswd() +
                username +
                pwd +
                captcha +
                timespan +
                AppConfig.sKey);
        // Only username and pwd are URL-encoded, while userid, temppass, captcha and timespan are
        // appended exactly as they are.
        String urlss = AppConfig.baseurl + "api/xindai/zkhx/Login?sign=" + sign +
                "&userid=" + sp.getUserId() +
                "&temppass=" + sp.getTempPasswd() +
                "&username=" + MyRequest.encodeUrlParamValue(username) +
                "&pwd=" + MyRequest.encodeUrlParamValue(pwd) +
                "&captcha=" + captcha +
                "&timespan=" + timespan;
        String back;
        try {
            java.net.URL url = new java.net.URL(urlss);
            // The encoded password is swapped for *** before logging, so the logged path never
            // holds it.
            Log.d("dd", "path : " + urlss.replace("&pwd=" + MyRequest.encodeUrlParamValue(pwd), "&pwd=***"));

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 30 000 ms; going past it throws into the catch below and
            // returns the failure text.
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            String date = Utils.getHttpDate();
            // The token is built over the URL with the encoded pwd put back as raw pwd and,
            // through dealUrl, the encoded username put back as raw, so it covers the unencoded
            // values while the request sends the encoded ones; the same date string goes into the
            // token and into the Date header.
            conn.addRequestProperty("SecretToken", MyRequest.createAuth(dealUrl(urlss
                    .replace("&pwd=" + MyRequest.encodeUrlParamValue(pwd), "&pwd=" + pwd)), date));
            conn.addRequestProperty("Date", date);

            int code = conn.getResponseCode();
            Log.d("dd", "code : " + code);
            // Any status other than 200, and any exception including a timeout, give the same
            // failure string, so callers cannot tell these cases apart.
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

    private void initView(View view) {
        tvCreditLoginAccount = (EditTextWithClearButon) view.findViewById(R.id.tv_credit_login_account);
        tvCreditLoginPsd = (EditTextWithClearButon) view.findViewById(R.id.tv_credit_login_psd);
        etVerificationCode = (EditTextWithClearButon) view.findViewById(R.id.et_verification_code);
        tvCreditNext = (Button) view.findViewById(R.id.tv_credit_next);
        ivVerificationCode = (ImageView) view.findViewById(R.id.iv_verification_code);

        tvCreditNext.setOnClickListener(this);
        ivVerificationCode.setOnClickListener(this);
    }

    /**
     * Checks account, then password, then captcha, and toasts for the first one that is empty. The
     * trim happens only here, so creditLogin still sends the untrimmed text: " abc " passes and is
     * sent with its spaces.
     */
    private boolean submit() {
        String tvCreditLoginAccountStr = tvCreditLoginAccount.getText().toString().trim();
        if (TextUtils.isEmpty(tvCreditLoginAccountStr)) {
            Toast.makeText(getContext(), "请输入账号", Toast.LENGTH_SHORT).show();
            return false;
        }
        String tvCreditLoginPsdStr = tvCreditLoginPsd.getText().toString().trim();
        if (TextUtils.isEmpty(tvCreditLoginPsdStr)) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        String etVerificationCodeStr = etVerificationCode.getText().toString().trim();
        if (TextUtils.isEmpty(etVerificationCodeStr)) {
            Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getCreditCaptcha(){
        if (requestQueue != null) {
            // The same timespan value goes into both the sign and the timespan parameter, so the
            // sign covers the value that is actually sent.
            final String timespan = Utils.getTimespan();
            // sign 由 userid + temppass + timespan + skey 生成
            String sign = CipherUtil.generatePassword(sp.getUserId()
                    + sp.getTempPasswd()  + timespan + AppConfig.sKey);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", sp.getUserId());
            params.put("temppass", sp.getTempPasswd());
            params.put("timespan", timespan);
            params.put("sign", sign);
            // Volley delivers these listeners on the main thread, so the image and toasts can be
            // updated directly; on errorCode 0000, ReturnValue goes to the host's displayImage for
            // the captcha view, and malformed JSON is dropped silently.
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
                            // Network and no-connection errors get no_net_tip; any other
                            // VolleyError, such as a timeout or a server error, gets net_tip.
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
    //处理错误url
    private String dealUrl(String url){
        // The +10 skips the 10 characters of "&username=", so the slice is the encoded username up
        // to "&pwd=", which creditLogin always places after it; every occurrence of that slice in
        // the URL is replaced by the raw account text.
        String substring = url.substring(url.indexOf("&username=")+10, url.indexOf("&pwd="));
        return url.replace(substring, tvCreditLoginAccount.getText().toString());
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        MyLog.d("dd", "CreditLoginFragment---onVisible---");
        // Fetches a new captcha each time the fragment becomes visible, replacing any earlier
        // image.
        getCreditCaptcha();
    }
}
