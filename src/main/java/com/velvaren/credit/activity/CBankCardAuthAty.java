/*
 * Verifies a bank card in the user's name: it shows the real name and ID number passed in by the
 * caller, takes a card number and phone, and requires the service notice box to be ticked. Once
 * submit's checks pass, toAuth sends a signed request to Bank4Element. A Result of "1" returns
 * result code 25 to the caller and closes the page; any other answer shows the server's message.
 * The agreement link opens the service notice in a web view page.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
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
 * 银行卡实名认证
 */
public class CBankCardAuthAty extends CBaseActivity implements View.OnClickListener {
    private TextView commonTitle;
    private TextView tvBankauthName;
    private TextView tvBankauthId;
    private EditTextWithClearButon etBankauthBank;
    private EditTextWithClearButon etBankauthPhone;
    private Button tvCommint;
    private RequestQueue requestQueue;
    /**
     * Set from the starting intent in processLogic; only its real name and ID number are read
     * here.
     */
    UserBasicInfo userBasicInfo;
    private CheckBox tvRegReadexplain;
    private TextView tvAgreement;
    private LinearLayout llAgreement;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bank_card_auth);
        setImmerseLayout(findViewById(R.id.ll_bind_bank));
        // The queue is made here, before the views are found, and toAuth uses it for every submit.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, mContext);

    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("银行卡实名认证");
        tvBankauthName = (TextView) findViewById(R.id.tv_bankauth_name);
        tvBankauthId = (TextView) findViewById(R.id.tv_bankauth_id);
        etBankauthBank = (EditTextWithClearButon) findViewById(R.id.et_bankauth_bank);
        etBankauthPhone = (EditTextWithClearButon) findViewById(R.id.et_bankauth_phone);
        tvCommint = (Button) findViewById(R.id.tv_commint);
        tvRegReadexplain = (CheckBox) findViewById(R.id.tv_reg_readexplain);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement_auth);
        llAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
        // Html.fromHtml renders the prefix in gray and the notice title in green inside one
        // TextView, and the whole text acts as the link to the notice.
        String text1 = "<font color=\"" + "#999999" + "\">" + "我已阅读并同意 "
                + "</font>";
        String text2 = "<font color=\"" + "#12bb7f" + "\">" + "《服务告知书》" + "</font>";
        String text = text1 + text2;
        tvAgreement.setText(Html.fromHtml(text));
    }

    @Override
    protected void setListener() {
        tvCommint.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

    }

    @Override
    protected void processLogic() {
        // The starting intent must carry a UserBasicInfo under "userBasicInfo" whose return value
        // is set; if the extra is missing, the next line throws.
        userBasicInfo = (UserBasicInfo) this.getIntent().getSerializableExtra
                ("userBasicInfo");
        tvBankauthName.setText(userBasicInfo.getReturnValue().getRealityName
                ());
        tvBankauthId.setText(userBasicInfo.getReturnValue().getIdCard());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commint:
                if (submit()) {
                    toAuth();
                }
                break;
            case R.id.tv_agreement_auth:
                // Opens the shared web view page on the service notice URL with a fixed title and
                // the isShare flag off.
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", AppConstant.serviceUrl);
                intent.putExtra("title", "服务告知书");
                intent.putExtra("isShare", false);
                startActivity(intent);
                break;
        }
    }

    private boolean submit() {
        // 银行卡号
        String bank = etBankauthBank.getText().toString().trim();
        // Checks stop at the first failure, in the order card number, phone, agreement box, each
        // with its own toast; only emptiness is tested, not format.
        if (TextUtils.isEmpty(bank)) {
            Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
            return false;
        }
        String phone = etBankauthPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!tvRegReadexplain.isChecked()) {
            Toast.makeText(this, "您未勾选服务协议", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void toAuth() {
        String bank = etBankauthBank.getText().toString();
        String phone = etBankauthPhone.getText().toString();
        // 签名与参数须使用同一个时间戳
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("timespan", timespan);
        map.put("mobile", phone);
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("mobile", phone);
        map.put("bankNo", bank);
        // The sign joins user id, temporary password, phone, card number and timestamp, then the
        // app key, from the same values put in the map, so changing a parameter means changing
        // both places.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + phone + bank + timespan + AppConfig.sKey));// 别忘了sign
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/tzsj/Bank4Element", new Response.Listener<String>() {

            @Override
            public void onResponse(String text) {
                MyLog.d("dd", "text--------" + text);
                try {
                    // Success here is the Result field equal to "1", not the errorCode "0000"
                    // check used on the query code page; any other value shows the server's Msg.
                    if (new JSONObject(text).getString("Result").equals("1")) {
                        Toast.makeText(mContext, "验证通过", Toast.LENGTH_SHORT).show();
                        // Result code 25 tells the starting activity that the card passed, since
                        // this page closes right after.
                        setResult(25);
                        finish();
                    } else {
                        Toast.makeText(mContext, new JSONObject(text).getString("Msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON or lacks Result or Msg lands here and is shown as a
                    // failed verification.
                    MyLog.d("dd", "parse error--------" + e.getMessage());
                    Toast.makeText(mContext, "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        requestQueue.add(postRequest);

    }

}
