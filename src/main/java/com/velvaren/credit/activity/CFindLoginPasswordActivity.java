/*
 * Lets a user reset a forgotten login password by phone. It collects the phone number, an SMS
 * verification code and a new password typed twice, requests the code from api/user/getcode and
 * submits the reset to api/user/findpass through the Volley request queue. A successful code
 * request starts a once-per-second countdown on handler, which keeps the resend button disabled
 * until the count ends. While the activity is resumed, a SmsObserver watches the SMS content
 * provider and posts received codes to mHandler, which fills in the code field. Every click first
 * copies all four inputs into the phoneTxt, code, pwd and pwdsure fields.
 */
package com.velvaren.credit.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.service.SmsObserver;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CFindLoginPasswordActivity extends CBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView commonTitle;
    private ImageView leftIcon;
    private ImageView imgNewloginpwdCansee;
    private ImageView imgIdfyNewloginpwdCansee;
    private RequestQueue requestQueue;
    private RelativeLayout findLoginPsdBtn;
    private TextView loginFdphone;
    private EditText  etFindPhone;
    private EditText  modifyIdentifyingCode;
    private TextView modifyResend;
    private EditText loginNewPWd;
    private EditText idfyLoginNewPWd;
    /**
     * Click counters for the two eye icons. An odd value means the next click reveals the password
     * and an even one masks it again, so both fields start masked at 1.
     */
    private int clickTotalold = 1;
    private int clickTotalnew = 1;
    private String  phoneTxt;
    private String  code;
    private String  pwd;
    private String  pwdsure;

    /**
     * Message code for one countdown tick on handler.
     */
    private final int REFLESH = 1;
    private SmsObserver mObserver;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_findloginpsd);
        setImmerseLayout(findViewById(R.id.fl_title_layout));
    }

    @Override
    protected void findViewById() {
        // The queue is built once here and reused by both network requests below.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.find_loginpasd_title);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        etFindPhone = (EditText) findViewById(R.id.et_find_phone);
        modifyIdentifyingCode = (EditText) findViewById(R.id.modify_identifying_code);
        loginNewPWd = (EditText) findViewById(R.id.new_loginpassword);
        idfyLoginNewPWd = (EditText) findViewById(R.id.idfy_loginNewPWd);
        loginFdphone = (TextView) findViewById(R.id.tv_login_fd_oldphone);

        modifyResend = (TextView) findViewById(R.id.modify_resend);
        imgNewloginpwdCansee = (ImageView) findViewById(R.id.img_newloginpwd_cansee);
        imgIdfyNewloginpwdCansee = (ImageView) findViewById(R.id.img_idfy_newloginpwd_cansee);
        findLoginPsdBtn = (RelativeLayout) findViewById(R.id.find_LoginPsdBtn);
        //判断是否已经登陆手机号
        if (sp.getPhoneNumber() != null && !TextUtils.isEmpty(sp.getPhoneNumber()) && sp.getPhoneNumber().length() > 8) {
            loginFdphone.setVisibility(View.VISIBLE);
            etFindPhone.setVisibility(View.GONE);
            String  showbk = sp.getPhoneNumber().substring(0, 3) + "****" + sp.getPhoneNumber().substring(sp.getPhoneNumber().length() - 4);
            loginFdphone.setText(showbk);
            etFindPhone.setText(sp.getPhoneNumber());
        } else {
            // No usable stored number, so the user types one on a numeric keyboard.
            etFindPhone.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            loginFdphone.setVisibility(View.GONE);
            etFindPhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        modifyResend.setOnClickListener(this);
        findLoginPsdBtn.setOnClickListener(this);
        imgNewloginpwdCansee.setOnClickListener(this);
        imgIdfyNewloginpwdCansee.setOnClickListener(this);
        loginNewPWd.setOnFocusChangeListener(this);
        idfyLoginNewPWd.setOnFocusChangeListener(this);

        // Only null or empty counts here, unlike the length check in findViewById. A stored number
        // of 1 to 8 characters therefore shows the input field without forcing the keyboard up.
        if (sp.getPhoneNumber() == null || TextUtils.isEmpty(sp.getPhoneNumber())) {
            etFindPhone.setFocusable(true);
            etFindPhone.setFocusableInTouchMode(true);
            etFindPhone.requestFocus();
            // 强制弹出
            InputMethodManager imm =  (InputMethodManager)getSystemService(CFindLoginPasswordActivity.this.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etFindPhone, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void processLogic() {
        // The observer must exist before onResume registers it, and it reports received codes
        // through mHandler.
        mObserver = new SmsObserver(CFindLoginPasswordActivity.this, mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches the whole SMS provider tree (notifyForDescendants is true). onPause unregisters
        // it, which keeps registration balanced across each resume/pause cycle.
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, mObserver);
    }

    @Override
    public void onClick(View v) {
        // These are read before the switch so that every branch, including checkInput, works on
        // the current trimmed text.
        phoneTxt = etFindPhone.getText().toString().trim();
        code = modifyIdentifyingCode.getText().toString().trim();
        pwd = loginNewPWd.getText().toString().trim();
        pwdsure = idfyLoginNewPWd.getText().toString().trim();
        switch (v.getId()) {
        case R.id.left_icon:
            // 回退
            finish();
            break;
        case R.id.modify_resend:
            if (phoneTxt == null || phoneTxt.equals("")) {
                showLongToast(R.string.regpage_phone_format);
            } else if (!phoneTxt.matches("^[1]\\d{10}$")) {
                showLongToast(R.string.regpage_txtremider_phone);
            } else {
                // Resend is disabled at once so a second tap cannot start a parallel request while
                // this one is pending.
                modifyResend.setClickable(false);
                modifyResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
                getNetAuthCode();
            }
            break;
        case R.id.img_newloginpwd_cansee:
            // Trace: 1 is odd, so the first tap shows plain text and the counter becomes 2; the
            // next tap is even and masks the field again.
            if (clickTotalold % 2 != 0) {
                loginNewPWd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imgNewloginpwdCansee.setImageResource(R.drawable.icon_eye_on);
            } else {
                loginNewPWd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgNewloginpwdCansee.setImageResource(R.drawable.icon_eye);
            }
            clickTotalold++;
            break;
        case R.id.img_idfy_newloginpwd_cansee:
            if (clickTotalnew % 2 != 0) {
                idfyLoginNewPWd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imgIdfyNewloginpwdCansee.setImageResource(R.drawable.icon_eye_on);
            } else {
                idfyLoginNewPWd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgIdfyNewloginpwdCansee.setImageResource(R.drawable.icon_eye);
            }
            clickTotalnew++;
            break;
        case R.id.find_LoginPsdBtn:
            // Only a fully valid form reaches the network; otherwise checkInput has already shown
            // the reason.
            boolean checkPsd = checkInput(phoneTxt, code, pwd, pwdsure);
            if (checkPsd) {
                findLoginPsd();// 找回密码
            }
            break;
        default:
            break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast and returning false;
     * the result is true only when all pass. The code is checked only for emptiness, and the
     * passwords only for length 6 to 20 and equality. For example, abc12 fails on length, and
     * abc123 against abc124 fails on mismatch.
     */
    private boolean checkInput(String phoneNum, String code, String newloginPsd, String newSureloginPsd) {
        boolean flag = false;
        if (phoneNum == null || phoneNum.equals("")) {
            showLongToast(R.string.regpage_phone_format);
        } else if (!phoneNum.matches("^[1]\\d{10}$")) {
            showLongToast(R.string.regpage_txtremider_phone);
        } else if (code.equals("")) {
            showLongToast(R.string.regpage_txt_getcode);
        } else if (TextUtils.isEmpty(newloginPsd) || (newloginPsd.length() < 6) || (newloginPsd.length() > 20)) {
            showShortToast("新的登陆密码不合法,请输入6~20位数字、字母或下划线组成登录密码");
        } else if (TextUtils.isEmpty(newSureloginPsd) || (newSureloginPsd.length() < 6) || (newSureloginPsd.length() > 20)) {
            showShortToast("新的登陆确认密码不合法,请输入6~20位数字、字母或下划线组成登录密码");
        } else if (!newloginPsd.equals(newSureloginPsd)) {
            showShortToast("新登陆密码不一致,请重新设置");
        } else {
            flag = true;
        }
        return flag;
    }

    // 获取验证码
    private void getNetAuthCode() {
        modifyResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
        modifyResend.setClickable(false);
        final String phoneNum = etFindPhone.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();

        // The same timespan goes into both the map and the sign input, so it is read only once.
        String timespan = Utils.getTimespan();
        map.put("timespan", timespan);
        map.put("mobile", phoneNum);
        map.put("type", "0");
        map.put("userid", sp.getUserId());
        map.put("codeType", AppConstant.codeType[1]);
        // The sign input concatenates userid, mobile, the literal 0 (matching type), the code type
        // and timespan, then AppConfig.sKey, in that order. Changing any parameter value above
        // without changing this string makes the two disagree.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + phoneNum + "0" + AppConstant.codeType[1] + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/getcode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("Result");
                    if (result.equals("1")) {// 获取验证码成功
                        // On Result 1 the resend button stays disabled and the first countdown
                        // tick is posted one second later; handler re-enables the button when the
                        // count ends.
                        modifyResend.setText(getResources().getText(R.string.remind_code));
                        modifyResend.setClickable(false);
                        modifyResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
                        message = handler.obtainMessage();
                        message.what = REFLESH;
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        // Any other Result shows the server's Msg and re-enables resend so the
                        // user can retry.
                        showShortToast(jsonObject.getString("Msg"));
                        modifyResend.setBackgroundColor(getResources().getColor(R.color.app_bg));
                        modifyResend.setClickable(true);
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing Result key lands here. Resend becomes
                    // clickable again but keeps the disabled background color.
                    e.printStackTrace();
                    showShortToast("获取验证码失败,请重试");
                    modifyResend.setClickable(true);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors re-enable resend without starting the countdown.
                showShortToast("获取验证码失败,请重试");
                modifyResend.setClickable(true);
            }
        }, map);
        requestQueue.add(postRequest);
    }

    // 找回登陆密码
    private void findLoginPsd() {
        String mobile = etFindPhone.getText().toString().trim();
        String code = modifyIdentifyingCode.getText().toString().trim();
        String newpwd = loginNewPWd.getText().toString().trim();
        // Type is "0", as in the code request; it is both sent and signed.
        String type = "0";
        String timespan = Utils.getTimespan();

        Map<String, String> map = new HashMap<String, String>();
        map.put("name", mobile);
        map.put("code", code);
        map.put("newpass", newpwd);
        map.put("type", type);
        map.put("timespan", timespan);
        // The sign input order is mobile, code, new password, type and timespan, then
        // AppConfig.sKey. The confirmation password is not sent, because checkInput has already
        // required it to equal the new one.
        map.put("sign", CipherUtil.generatePassword(mobile + code + newpwd + type + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/findpass", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("Result");
                    // Only Result 1 closes the screen; other results leave the inputs in place for
                    // correction.
                    if (result.equals("1")) {
                        Log.d("cc", "text : " + response);
                        showShortToast("找回登陆密码成功");
                        finish();
                    } else {
                        showShortToast(jsonObject.getString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("找回登陆密码失败,请重试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("找回登陆密码失败,请重试");
            }
        }, map);
        requestQueue.add(postRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume.
        getContentResolver().unregisterContentObserver(mObserver);
        // This is the same condition under which setListener forced the keyboard up, so the
        // keyboard is hidden again on leaving.
        if (sp.getPhoneNumber() == null || TextUtils.isEmpty(sp.getPhoneNumber())) {
            InputMethodManager imm =  (InputMethodManager)getSystemService(CFindLoginPasswordActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etFindPhone.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown ticks so handler does not update modifyResend after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each eye icon is shown only while its own password field has focus. INVISIBLE keeps the
        // icon's space in the layout, so the row does not shift.
        switch (v.getId()) {
        case R.id.new_loginpassword:
            if (hasFocus) {
                imgNewloginpwdCansee.setVisibility(View.VISIBLE);
            } else {
                imgNewloginpwdCansee.setBackgroundColor(getResources().getColor(R.color.transparent));
                imgNewloginpwdCansee.setVisibility(View.INVISIBLE);
            }
            break;
        case R.id.idfy_loginNewPWd:
            if (hasFocus) {
                imgIdfyNewloginpwdCansee.setVisibility(View.VISIBLE);
            } else {
                imgIdfyNewloginpwdCansee.setBackgroundColor(getResources().getColor(R.color.transparent));
                imgIdfyNewloginpwdCansee.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The last countdown message posted, replaced on each tick.
     */
    private Message message;
    /**
     * Seconds shown on the resend button; reset to 59 when the countdown ends.
     */
    private int timer = 59;

    // 验证码重发倒计时
    private Handler handler = new Handler() {
        // Each tick shows timer, then decrements it, and posts the next tick one second later if
        // timer is not yet 0. Trace: the button shows 59, 58 and so on down to 1. After showing 1,
        // timer becomes 0, so the button gets the resend text and becomes clickable with the gray
        // background, and timer returns to 59 for the next request.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFLESH:
            	modifyResend.setText("已发送(" + timer + ")");
                timer--;
                if (timer != 0) {
                    message = handler.obtainMessage();
                    message.what = REFLESH;
                    handler.sendMessageDelayed(message, 1000);
                } else {
                	modifyResend.setText(R.string.regpage_phone_sendagain);
                	modifyResend.setClickable(true);
                	modifyResend.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                    timer = 59;
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    // 短信读取到的验证码自动填入
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carries a code. msg.obj is cast to String, so the sender must put a
            // String there.
            if (msg.what == 1) {
                String code = (String) msg.obj;
                modifyIdentifyingCode.setText(code);
            }
        }

    };

}
