/*
 * Drives the login screen. A password login first calls api/user/login with a signed parameter
 * map. On Result "1" it saves the returned user fields in sp and calls api/getuserinfo with the
 * returned id and temp password. That second call sends the "com.velvaren.group.loginsucc"
 * broadcast whether it succeeds, returns a failure, fails to parse or fails on the network. This
 * fragment's own ReceiveBroadCast catches that broadcast and finishes the host activity. QQ, Weibo
 * and WeChat logins go through QQSINALogin and ShareUtils instead, and onActivityResult passes
 * their results on to the Weibo SsoHandler and the Tencent SDK.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.activity.CFindLoginPasswordActivity;
import com.velvaren.credit.bean.Uservo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CSetLoginPwdActivity;
import com.velvaren.credit.login.QQSINALogin;
import com.velvaren.credit.parse.UserParse;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.ShareUtils;
import com.velvaren.credit.util.Utils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */

public class CLoginFragment extends CBaseFragment implements View.OnClickListener {

    /**
     * Host activity, taken in onCreate; it is cast to Activity and to CBaseActivity later, so this
     * fragment must be hosted by a CBaseActivity.
     */
    private Context mContext;
    private TextView tvWeixinLogin;
    private TextView tvWeixinPsd;
    private EditText userNameTxt;
    private EditText passWordTxt;
    private RelativeLayout loginBtn;
    private TextView findPasswordBtn;
    private LinearLayout loading;
    /**
     * Built once in onCreate and shared by both the login request and the user-info request.
     */
    private RequestQueue requestQueue;
    private LinearLayout mWechatLinearLayout;// 微信
    private LinearLayout mQQLinearLayout;// qq登陆
    private LinearLayout mSinaLinearLayout;// 新浪登陆
    /**
     * Created and registered only once, because initLogic checks it for null, even if the view is
     * recreated.
     */
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Rebuilt on every click in onClick; onActivityResult reads its loginListener, so it is only
     * set once some view has been clicked.
     */
    public QQSINALogin login;
    private Object mTencent;
    private ShareUtils shareutil;
    private AuthInfo mAuthInfo;
    public SsoHandler mSsoHandler;

    private ImageView ivPwdCanSee;
    /**
     * The parity of this counter decides the password eye toggle: odd shows plain text, even masks
     * it; starting at 1 makes the first tap reveal the password.
     */
    private int clickTotal = 1;
    private SmsObserver mObserver;

    /**
     * True from the start of goLogin until the login response or error arrives; onClick checks it
     * so repeated taps do not queue a second login.
     */
    private boolean loginIng = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        requestQueue = new MyRequestQueue().getRequestQueue(Method.GET, mContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);

        ivPwdCanSee = (ImageView) view.findViewById(R.id.img_pwd_cansee);
        loginBtn = (RelativeLayout) view.findViewById(R.id.loginBtn);
        userNameTxt = (EditText) view.findViewById(R.id.loginUserName);
        passWordTxt = (EditText) view.findViewById(R.id.loginPassWord);

        tvWeixinLogin = (TextView) view.findViewById(R.id.tv_weixin_login);
        tvWeixinPsd = (TextView) view.findViewById(R.id.tv_weixin_psd);

        findPasswordBtn = (TextView) view.findViewById(R.id.findPasswordBtn);
        loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        // ---------------三方登陆
        mQQLinearLayout = (LinearLayout) view
                .findViewById(R.id.lieanr_qqlogin);
        mSinaLinearLayout = (LinearLayout) view
                .findViewById(R.id.lieanr_sinalogin);
        mWechatLinearLayout = (LinearLayout) view
                .findViewById(R.id.lieanr_wechatlogin);

        tvWeixinLogin.setText(Html.fromHtml("<font  color=\"#12bb7f\"> 微信一键登录</font>"));
        tvWeixinPsd.setText(Html.fromHtml("<font  color=\"#999999\">或 </font><font  color=\"#12bb7f\"> 账号密码登录</font>"));

        passWordTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Prefills the user name from storage; a successful login stores the returned Mobile
        // there, so the last logged-in number appears next time.
        userNameTxt.setText(sp.getName());
        // The Tencent instance is created once per fragment instance and kept when only the view
        // is rebuilt.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        }
        setLister();
        initLogic();
        return view;
    }

    private void initLogic() {
        // The null check stops a second registration when onCreateView runs again for the same
        // fragment.
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.velvaren.group.loginsucc");
            mContext.registerReceiver(receiveBroadCast, filter);
        }

        mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The cast requires the context to be an Activity; onActivityResult forwards results to
        // this handler.
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
        shareutil = new ShareUtils(mContext);
    }

    private void setLister() {
        tvWeixinLogin.setOnClickListener(this);
        tvWeixinPsd.setOnClickListener(this);

        loginBtn.setOnClickListener(this);
        findPasswordBtn.setOnClickListener(this);
        mQQLinearLayout.setOnClickListener(this);
        mSinaLinearLayout.setOnClickListener(this);
        mWechatLinearLayout.setOnClickListener(this);
        ivPwdCanSee.setOnClickListener(this);
        userNameTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeCond();

            }
        });
        passWordTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeCond();

            }
        });
        // The eye icon is shown only while the password field has focus, and is hidden and given a
        // transparent background when focus leaves.
        passWordTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivPwdCanSee.setVisibility(View.VISIBLE);
                } else {
                    ivPwdCanSee.setBackgroundColor(getResources().getColor(R.color.transparent));
                    ivPwdCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Shows the loading view and marks a login as running, then sends phone, password, IP, type
     * and timespan. The sign is CipherUtil.generatePassword over phone + password + IP + "2" +
     * timespan + AppConfig.sKey, in that order. These are the same values placed in the map, so
     * changing any field or the order changes the sign.
     */
    private void goLogin() {
        loading.setVisibility(View.VISIBLE);
        loginIng = true;
        // The phone is trimmed but the password is not; the same untrimmed password goes into the
        // map, the sign and sp.
        String phoneNum = userNameTxt.getText().toString().trim();
        final String password = passWordTxt.getText().toString();
        Map<String, String> map = new HashMap<String, String>();
        String timespan = Utils.getTimespan();
        map.put("timespan", timespan);
        map.put("loginame", phoneNum);
        map.put("password", password);
        map.put("ip", Utils.getLocalIpAddress(getActivity()));
        // This "2" is also concatenated into the sign below; the two must stay equal.
        map.put("type", "2");
        map.put(
                "sign",
                CipherUtil.generatePassword((phoneNum + password
                        + Utils.getLocalIpAddress(getActivity()) + "2"
                        + timespan + AppConfig.sKey)));

        MyRequest postRequest = new MyRequest(Method.GET, "api/user/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Cleared before parsing, so a malformed response still allows another
                        // attempt.
                        loginIng = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String Flag = jsonObject.getString("Result");
                            // Result "1" means success. The loading view stays visible here
                            // because getUserInfo hides it when its own response arrives.
                            if (Flag.equals("1")) {
                                Uservo returnUservo = new UserParse()
                                        .parseJSON(result);
                                sp.setName(returnUservo.Mobile);
                                sp.setNickname(returnUservo.Name);
                                sp.setUserId(returnUservo.Id);
                                sp.setTempPasswd(returnUservo.TempPassWord);
                                sp.setPasswd(password);
                                sp.setPhoneNumber(returnUservo.Mobile);
                                // A null IsShowUrl is stored as false.
                                sp.setIsShowClient(returnUservo.IsShowUrl != null ? returnUservo.IsShowUrl : false);//是否展示部分功能
                                // getUserInfo is asynchronous, so setUserState below runs before
                                // its response.
                                getUserInfo(returnUservo.Id,
                                        returnUservo.TempPassWord);
                                // An empty Types is stored as 0; for example "3" is stored as 3.
                                sp.setUserState(Integer.parseInt(TextUtils.isEmpty(returnUservo.Types) ? "0"
                                        : returnUservo.Types));

                            } else {
                                // On failure the server's Msg is shown as a toast and the login
                                // button can be used again.
                                loading.setVisibility(View.GONE);
                                ((CBaseActivity) mContext)
                                        .showShortToast(new JSONObject(result)
                                                .getString("Msg"));

                            }

                        } catch (JSONException e) {
                            loading.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loginIng = false;
                loading.setVisibility(View.GONE);
            }
        }, map, new boolean[]{false});
        requestQueue.add(postRequest);
    }

    /**
     * The sign here is "2" + userId + temppass + timespan + sKey; the leading "2" matches the
     * exchangeid parameter.
     */
    private void getUserInfo(String userId, String temppass) {
        Map<String, String> map = new HashMap<String, String>();
        String timespan = Utils.getTimespan();
        map.put("timespan", timespan);
        map.put("exchangeid", "2");
        map.put("userid", userId);
        map.put("temppass", temppass);
        map.put(
                "sign",
                CipherUtil.generatePassword(("2" + userId + temppass
                        + timespan + AppConfig.sKey)));

        MyRequest postRequest = new MyRequest(Method.GET, "api/getuserinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Hides the loading view that goLogin showed, on every response.
                        loading.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String Flag = jsonObject.getString("Result");
                            // On Result "1" only the bank name, card and code and FirmcardNo are
                            // saved. getString throws JSONException if any of the read keys is
                            // missing, which jumps to the catch block; a missing GesturePwdStatu
                            // defaults to 0.
                            if (Flag.equals("1")) {
                                JSONObject returnuser = new JSONObject(result)
                                        .getJSONObject("ReturnValue");
                                String SigningBankName = returnuser
                                        .getString("SigningBankName");
                                String SigningBankCard = returnuser
                                        .getString("SigningBankCard");
                                String SigningBankCode = returnuser
                                        .getString("SigningBankCode");
                                String FullName = returnuser
                                        .getString("FullName");
                                String TraderId = returnuser.getString("TraderId");
                                String FirmcardNo = returnuser.getString("FirmcardNo");

                                Boolean IsSetGesturePwd = returnuser.getBoolean("IsSetGesturePwd");
                                Integer GesturePwdStatu = returnuser.optInt("GesturePwdStatu", 0);
                                sp.setSignBankName(SigningBankName);
                                sp.setSignBankCard(SigningBankCard);
                                sp.setSignBankId(SigningBankCode);
                                sp.setCredId(FirmcardNo);
                            } else if (!new JSONObject(result)
                                    .getString("errorCode").equals("3006"))
                                ((CBaseActivity) mContext)
                                        .showShortToast(new JSONObject(result)
                                                .getString("Msg"));

                            // Sent for Result "1" and for failures alike. When errorCode is not
                            // "3006" the Msg toast is shown first. The receiver then finishes the
                            // activity, so a failed user-info fetch still closes the login screen.
                            Intent intent = new Intent();
                            intent.setAction("com.velvaren.group.loginsucc");
                            mContext.sendBroadcast(intent);


                        } catch (JSONException e) {
                            // A parse error still broadcasts, so a login that passed
                            // api/user/login still leaves this screen.
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.setAction("com.velvaren.group.loginsucc");
                            mContext.sendBroadcast(intent);
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is handled like a parse error: the loading view is hidden and
                // the same broadcast is sent.
                loading.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.setAction("com.velvaren.group.loginsucc");
                mContext.sendBroadcast(intent);

            }
        }, map, new boolean[]{true});

        requestQueue.add(postRequest);

    }

    /**
     * Runs after every text change in either field and resets the login button background.
     */
    void judgeCond() {
        String phone = userNameTxt.getText().toString();
        String password = passWordTxt.getText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password))
            loginBtn.setBackgroundResource(R.drawable.common_green_sele);
        else
            loginBtn.setBackgroundResource(R.drawable.common_green_sele);
    }

    @Override
    public void onClick(View v) {
        // The first argument is false; the SsoHandler from initLogic is passed so the Weibo
        // callback in onActivityResult reaches the same handler.
        login = new QQSINALogin(false, (Activity) mContext,
                mSsoHandler);
        switch (v.getId()) {

            case R.id.loginBtn:
                // Marks the session as a password login before validation, so this is set even if
                // checkCondition fails.
                sp.setIsOtherLogin(0);
                // goLogin starts only when the fields are valid and no login is already running.
                if (checkCondition() && !loginIng)
                    goLogin();
                else if (!loginIng)
                    loginIng = false;
                break;
            case R.id.findPasswordBtn:
                startActivity(new Intent(mContext,
                        CFindLoginPasswordActivity.class));
                break;
            case R.id.tv_weixin_login:
                shareutil.loginToWeixin();
                break;
            case R.id.tv_weixin_psd:
                startActivity(new Intent(mContext,
                        CSetLoginPwdActivity.class));
                break;
            case R.id.lieanr_qqlogin:
                login.doLogin(1);
                break;
            case R.id.lieanr_sinalogin:
                login.doLogin(2);
                break;
            case R.id.lieanr_wechatlogin:
                shareutil.loginToWeixin();
                break;
            case R.id.img_pwd_cansee:
                // Example: clickTotal 1 is odd, so the text is shown and the counter becomes 2;
                // the next tap masks it and the counter becomes 3.
                if (clickTotal % 2 != 0) {
                    passWordTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPwdCanSee.setImageResource(R.drawable.icon_eye_on);
                } else {
                    passWordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPwdCanSee.setImageResource(R.drawable.icon_eye);
                }
                clickTotal++;
                break;
            default:
                break;
        }
    }

    /**
     * Needs a non-empty user name and a password of at least 6 characters after trimming. For
     * example "  abc  " trims to 3 characters and is rejected. The password itself is sent
     * untrimmed.
     */
    private boolean checkCondition() {
        if (TextUtils.isEmpty(userNameTxt.getText().toString())) {
            ((CBaseActivity) mContext).showShortToast("请输入用户名");
            return false;
        } else if (TextUtils.isEmpty(passWordTxt.getText().toString())
                || passWordTxt.getText().toString().trim().length() < 6) {
            ((CBaseActivity) mContext).showShortToast("请输入正确密码");
            return false;
        }

        return true;
    }

    /**
     * Finishes the host activity on the login-success action sent by getUserInfo; any sender of
     * that action closes this screen.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            getActivity().finish();
        }

    }

    /**
     * Unregisters from getActivity(), which is the same activity that mContext registered on in
     * initLogic.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * Passes every result to the Weibo SSO handler first, then to the Tencent SDK with the
     * listener of the last QQSINALogin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 11101: QQ登录的请求码
        if (requestCode == 11101 || resultCode == Activity.RESULT_OK)
            Tencent.onActivityResultData(requestCode, resultCode, data, login.loginListener);

        super.onActivityResult(requestCode, resultCode, data);
    }
}
