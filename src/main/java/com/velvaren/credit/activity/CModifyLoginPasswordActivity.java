/*
 * Lets a logged-in user change the login password by entering the old password and then the new
 * one twice. Each of the three fields has an eye icon that switches it between masked and plain
 * text, and each icon is visible only while its field has focus. Pressing the confirm control runs
 * checkPsd on the three inputs. Only if that passes does modifyLoginPsd send a signed GET to
 * api/user/editpass carrying the stored user id and temporary password. A Result of "1" closes the
 * screen; otherwise the server's Msg is shown, and a separate control opens
 * CFindLoginPasswordActivity.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登陆密码
 */
public class CModifyLoginPasswordActivity extends CBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView commonTitle;
    private ImageView leftIcon;

    private LinearLayout linearOldpwdInput;
    private LinearLayout linearNewpwdInput;
    private LinearLayout linearNewpwdInput1;

    private EditText loginOldPassWord;
    private EditText loginNewPassWord;
    private EditText loginNewPassWord1;

    private ImageView imgOldpwdCansee;
    private ImageView imgNewpwdCansee;
    private ImageView imgNewpwdCansee1;

    private TextView findPasswordBtn;
    private RelativeLayout modifySucessBtn;

    /**
     * Per-field click counters whose parity decides the next toggle: an odd value means the next
     * click reveals the text, so starting at 1 makes the first click reveal it.
     */
    private int clickTotalold = 1;
    private int clickTotalnew = 1;
    private int clickTotalnew1 = 1;
    /**
     * Created in findViewById and used by modifyLoginPsd to send the change request.
     */
    private RequestQueue requestQueue;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_modifylogin_psd);
        setImmerseLayout(findViewById(R.id.mp_title_layout));
    }

    @Override
    protected void findViewById() {
        // 实例化volley
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);

        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.modify_loginpasd_title);

        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        linearOldpwdInput = (LinearLayout) findViewById(R.id.linear_oldpwd_input);
        linearNewpwdInput = (LinearLayout) findViewById(R.id.linear_newpwd_input);
        linearNewpwdInput1 = (LinearLayout) findViewById(R.id.linear_newpwd_input1);

        loginOldPassWord = (EditText) findViewById(R.id.loginOldPassWord);
        loginNewPassWord = (EditText) findViewById(R.id.loginNewPassWord);
        loginNewPassWord1 = (EditText) findViewById(R.id.loginNewPassWord1);

        findPasswordBtn = (TextView) findViewById(R.id.findPasswordBtn);

        imgOldpwdCansee = (ImageView) findViewById(R.id.img_oldpwd_cansee);
        imgNewpwdCansee = (ImageView) findViewById(R.id.img_newpwd_cansee);
        imgNewpwdCansee1 = (ImageView) findViewById(R.id.img_newpwd_cansee1);

        modifySucessBtn = (RelativeLayout) findViewById(R.id.modifySucessBtn);
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        findPasswordBtn.setOnClickListener(this);
        modifySucessBtn.setOnClickListener(this);
        imgOldpwdCansee.setOnClickListener(this);
        imgNewpwdCansee.setOnClickListener(this);
        imgNewpwdCansee1.setOnClickListener(this);

        //设置EditText获取焦点监听
        loginOldPassWord.setOnFocusChangeListener(this);
        loginNewPassWord.setOnFocusChangeListener(this);
        loginNewPassWord1.setOnFocusChangeListener(this);

    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;

            case R.id.img_oldpwd_cansee:
                // The counter only grows and only its parity matters: click 1 (odd) shows plain
                // text with icon_eye_on, click 2 (even) masks again with icon_eye, and so on; the
                // three fields toggle independently.
                if (clickTotalold % 2 != 0) {
                    loginOldPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgOldpwdCansee.setImageResource(R.drawable.icon_eye_on);
                } else {
                    loginOldPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgOldpwdCansee.setImageResource(R.drawable.icon_eye);
                }

                clickTotalold++;
                break;
            case R.id.img_newpwd_cansee:
                if (clickTotalnew % 2 != 0) {
                    loginNewPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgNewpwdCansee.setImageResource(R.drawable.icon_eye_on);
                } else {
                    loginNewPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgNewpwdCansee.setImageResource(R.drawable.icon_eye);
                }

                clickTotalnew++;
                break;
            case R.id.img_newpwd_cansee1:
                if (clickTotalnew1 % 2 != 0) {
                    loginNewPassWord1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgNewpwdCansee1.setImageResource(R.drawable.icon_eye_on);
                } else {
                    loginNewPassWord1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgNewpwdCansee1.setImageResource(R.drawable.icon_eye);
                }

                clickTotalnew1++;
                break;
            case R.id.findPasswordBtn:
                startActivity(new Intent(CModifyLoginPasswordActivity.this, CFindLoginPasswordActivity.class));
                break;
            case R.id.modifySucessBtn://修改完毕
                // The raw field text is read at click time with no trimming, so leading or
                // trailing spaces count toward the length rules.
                String oldloginPsd = loginOldPassWord.getText().toString();
                String newloginPsd = loginNewPassWord.getText().toString();
                String newSureloginPsd = loginNewPassWord1.getText().toString();

                // The request is sent only when every check passes; modifyLoginPsd re-reads the
                // first two fields itself rather than taking these values.
                boolean checkPsd = checkPsd(oldloginPsd, newloginPsd, newSureloginPsd);
                if (checkPsd) {
                    modifyLoginPsd();
                }
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.loginOldPassWord:
                // On gaining focus the icon appears; on losing it the icon gets a transparent
                // background and turns INVISIBLE, which keeps its layout space, while the field's
                // current masked or plain state is left as it was.
                if (hasFocus) {
                    imgOldpwdCansee.setVisibility(View.VISIBLE);
                } else {
                    imgOldpwdCansee.setBackgroundColor(getResources().getColor(R.color.transparent));
                    imgOldpwdCansee.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.loginNewPassWord:
                if (hasFocus) {
                    imgNewpwdCansee.setVisibility(View.VISIBLE);
                } else {
                    imgNewpwdCansee.setBackgroundColor(getResources().getColor(R.color.transparent));
                    imgNewpwdCansee.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.loginNewPassWord1:
                if (hasFocus) {
                    imgNewpwdCansee1.setVisibility(View.VISIBLE);
                } else {
                    imgNewpwdCansee1.setBackgroundColor(getResources().getColor(R.color.transparent));
                    imgNewpwdCansee1.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * 判断密码是否合格
     *
     * @param oldloginPsd     旧的登入密码
     * @param newloginPsd     新的登陆密码
     * @param newSureloginPsd 新的登陆密码重复确认
     */
    private boolean checkPsd(String oldloginPsd, String newloginPsd, String newSureloginPsd) {
        // Stays false unless every check below passes, and only the first failing check shows a
        // toast.
        boolean flag = false;
        // Each field must be non-empty and 6 to 20 characters long inclusive, tested in the order
        // old, new, confirm; e.g. a 5-character old password stops at this branch even if the
        // other fields are also wrong; the character content is not examined here.
        if (TextUtils.isEmpty(oldloginPsd) || oldloginPsd.length() < 6 || oldloginPsd.length() > 20) {
            showShortToast("旧的登陆密码不合法,请输入6~20位数字、字母或下划线组成登录密码");
        } else if (TextUtils.isEmpty(newloginPsd) || newloginPsd.length() < 6 || newloginPsd.length() > 20) {
            showShortToast("新的登陆密码不合法,请输入6~20位数字、字母或下划线组成登录密码");
        } else if (TextUtils.isEmpty(newSureloginPsd) || newSureloginPsd.length() < 6 || newSureloginPsd.length() > 20) {
            showShortToast("新的登陆确认密码不合法,请输入6~20位数字、字母或下划线组成登录密码");
        } else if (!newloginPsd.equals(newSureloginPsd)) {
            showShortToast("新登陆密码不一致,请重新设置");
        } else {
            flag = true;
        }
        return flag;

    }

    /**
     * 接口修改登陆密码
     */
    private void modifyLoginPsd() {
        // These are the same values checkPsd just validated, because both run within one click on
        // the UI thread.
        String oldloginPass = loginOldPassWord.getText().toString();
        String newloginPass = loginNewPassWord.getText().toString();

        // One timestamp is used for both the map entry and the sign so the two agree.
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("oldpass", oldloginPass);
        map.put("newpass", newloginPass);
        map.put("timespan", timespan);
        // The signed string concatenates userid, temppass, oldpass, newpass and timespan in map
        // order and appends AppConfig.sKey; changing any parameter requires changing this line to
        // match.
        String sign = CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + oldloginPass + newloginPass + timespan + AppConfig.sKey);
        map.put("sign", sign);

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/editpass", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Success shows a toast and closes the screen, returning to the previous
                    // activity.
                    if (json.getString("Result").equals("1")) {
                        showShortToast("修改登陆密码成功");
                        finish();
                    } else {
                        // Failure shows the server's Msg text; a response lacking Result or Msg
                        // throws JSONException, which is only printed, so the user sees no
                        // message.
                        showShortToast(json.getString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whatever its type, shows the same ask-to-check-network
                // toast, and the screen stays open for another try.
                showShortToast("修改登陆密码失败,请检查网络后重试");
            }
        }, map);
        requestQueue.add(postRequest);
    }
}
