/*
 * Credit-default query screen: processLogic fills the name and ID number from the UserBasicInfo
 * passed as the intent extra userBasicInfo. The query button sends a signed request to
 * api/xindai/QueryUserShiXin through the queue created in findViewById. A Result of 1 shows a
 * success toast, sets result code 25 and closes the screen; any other Result shows the server's
 * Msg. The agreement text opens the service notice in CommonWebViewActivity.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  失信被执行人查询
 */

public class CLoseCreditActivity extends CBaseActivity implements View.OnClickListener{
    private Context context;
    private ImageView leftIcon;
    private TextView commonTitle;
    private TextView tvAgreement;
    private TextView  tvQueryPassword;
    private TextView tvLoseName;
    private TextView tvLoseCode;
    private UserBasicInfo userBasicInfo;
    private RequestQueue requestQueue;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_lose_query);
        setImmerseLayout(findViewById(R.id.ll_lose_query));
        context = this;
    }

    @Override
    protected void findViewById() {
        // queryUserShiXin adds its request to this queue, so the queue must be set before the
        // query button can be clicked.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.lose_credit);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        tvLoseName = (TextView) findViewById(R.id.tv_lose_name);
        tvLoseCode = (TextView) findViewById(R.id.tv_lose_code);

        tvQueryPassword = (TextView) findViewById(R.id.tv_query_lose);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement_lose);

        tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font>" +
                "<font color=\"#12bb7f\">《服务告知书》</font>"));
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvQueryPassword.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        userBasicInfo = (UserBasicInfo) getIntent().getSerializableExtra("userBasicInfo");
        // Without the extra, both TextViews keep their layout text. The query does not read these
        // fields; it identifies the user only by the stored user id and temporary password.
        if(userBasicInfo!=null){
            tvLoseName.setText(userBasicInfo.getReturnValue().getRealityName());
            tvLoseCode.setText(userBasicInfo.getReturnValue().getIdCard());
        }
    }

    private void queryUserShiXin(){
        // The timespan is read once, so the same value goes into the timespan parameter and into
        // the signed string. That string is userid, temppass, timespan and AppConfig.sKey
        // concatenated in that order.
        final String timespan = Utils.getTimespan();
        Map<String,String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("timespan",timespan);
        map.put("sign",CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+timespan+AppConfig.sKey));

        // Despite the variable name, the request uses Request.Method.GET, and the map carries the
        // four signed parameters.
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/QueryUserShiXin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                            // Result 1 is the only success value checked, and setResult(25)
                            // reports it to the caller before finish. A response that is not JSON,
                            // or that lacks Result or Msg, ends in the catch below with only a
                            // stack trace and no toast.
                            if(jsonObject.getInt("Result")==1){
                                // 失信查询提交成功
                                CLoseCreditActivity.this.showShortToast("失信报告查询提交成功");
                                CLoseCreditActivity.this.setResult(25);
                                CLoseCreditActivity.this.finish();
                            }else{
                                CLoseCreditActivity.this.showShortToast(new JSONObject(response).getString("Msg"));
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and a message is shown; the screen stays open.
                MyLog.d("cc","error: "+error);
                CLoseCreditActivity.this.showShortToast("失信报告查询提交失败，请稍后重试");
            }
        }, map);
        requestQueue.add(postRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                CLoseCreditActivity.this.finish();
                break;
            case R.id.tv_query_lose:
                queryUserShiXin(); //提交查询
                break;
            // Opens the service notice page in CommonWebViewActivity with sharing turned off; the
            // query button does not depend on this link having been opened.
            case R.id.tv_agreement_lose:
                Intent intent = new Intent(mContext,CommonWebViewActivity.class);
                intent.putExtra("url", AppConstant.serviceUrl);
                intent.putExtra("title","服务告知书");
                intent.putExtra("isShare",false);
                startActivity(intent);
                break;
        }
    }
}
