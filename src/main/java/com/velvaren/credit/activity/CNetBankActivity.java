/*
 * Collects a bank login account and query password, starts a server-side bank login task with
 * them, and polls that task until it asks for a verification code, succeeds or fails. On start the
 * bank list is fetched, the first bank is preselected and its login methods are fetched, and the
 * first method fills the labels, hints, validation regexes and task parameters. Action sheets let
 * the user switch bank or login method; both rewrite the same shared fields that the query button
 * later reads. After the task is created, a delayed Runnable polls its status and re-posts itself
 * while the task is running. Every request carries a sign value computed by
 * CipherUtil.generatePassword from the other parameter values, concatenated in a fixed order,
 * followed by AppConfig.sKey.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.CreditWayBean;
import com.velvaren.credit.bean.JhComBean;
import com.velvaren.credit.bean.NetCardBean;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.dialog.ActionSheetDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every view registered in setListener and tells them apart by view id.
 */
public class CNetBankActivity extends CBaseActivity implements View.OnClickListener{

   //各种布局
   private RelativeLayout rlChooseBank;
   private RelativeLayout rlLoginWay;
   private RelativeLayout rlAccount;

   //返回键
   private ImageView leftIcon;
   private TextView commonTitle;//标题
   private TextView tvChooseBank;//银行
    private TextView tvLoginWay;//登录方式
    private TextView tvIdentityCard;//账号
    private TextView tvAgreementAuth;//服务告知书
    private EditTextWithClearButon etIdentityCard;//登录帐号
    private EditTextWithClearButon etQueryPwd;//登录密码

    private TextView tvQueryBill;//查询账单

    private Context context;
    private RequestQueue requestQueue;

    private NetCardBean creditCardBean;
    /**
     * Replaced wholesale by each successful bank-list response; the bank action sheet indexes into
     * whatever list is current when an item is tapped.
     */
    private List<NetCardBean.ReturnValueBean> banks=new ArrayList<>();

    /**
     * Abbreviation of the currently selected bank; it is sent as "bank" when the task is created
     * and lets getBankLoginElement ignore a response for a bank that is no longer selected.
     */
    private String bankCode;

    private CreditWayBean creditWayBean;
    /**
     * Login methods of the selected bank; reassigned by getBankLoginElement and read by the
     * login-way action sheet.
     */
    private List<CreditWayBean.ReturnValueBean.LoginTypesBean> ways=new ArrayList<>();

    /**
     * These three values come from the chosen login method and are passed to CreateBankLoginTask
     * as parameters and as part of its sign.
     */
    private String loginTarget;//待选项
    private String loginType;//待选项
    private int cmdId;
    private JhComBean jhComBean;
    /**
     * Pending statusQuery posts are queued on this handler, and onDestroy removes them from the
     * same instance.
     */
    private Handler handler = new Handler();
    /** Queries the task's status again; posted with a delay, so that the screen does not wait. */
    private Runnable statusQuery = new Runnable() {
        @Override
        public void run() {
            getJHComStatus();
        }
    };
    /**
     * When this or passwordRegex is null or empty, checkCondition skips that pattern check and
     * only requires non-empty input.
     */
    private String usernameRegex;//选择银行后用来校验用户名
    private String passwordRegex;//选择银行后用来校验密码
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_net_bank);
        setImmerseLayout(findViewById(R.id.ll_credit_bill));
        context=this;
    }

    @Override
    protected void findViewById() {
        // One queue serves every request this screen makes.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.credit_order);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        rlChooseBank= (RelativeLayout) findViewById(R.id.rl_choose_bank);
        rlLoginWay= (RelativeLayout) findViewById(R.id.rl_login_way);
        rlAccount= (RelativeLayout) findViewById(R.id.rl_account);
        etIdentityCard= (EditTextWithClearButon) findViewById(R.id.et_identity_card);
        etQueryPwd= (EditTextWithClearButon) findViewById(R.id.et_query_pwd);

        tvChooseBank= (TextView) findViewById(R.id.tv_choose_bank);
        tvLoginWay= (TextView) findViewById(R.id.tv_login_way);
        tvIdentityCard= (TextView) findViewById(R.id.tv_identity_card);

        tvQueryBill= (TextView) findViewById(R.id.tv_query_bill);
        tvAgreementAuth= (TextView) findViewById(R.id.tv_agreement_tip);
        // The grey part is plain text and the green part names the service notice; the whole
        // TextView is clickable and opens the notice.
        tvAgreementAuth.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        rlChooseBank.setOnClickListener(this);
        rlLoginWay.setOnClickListener(this);
        tvQueryBill.setOnClickListener(this);
        tvAgreementAuth.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // Starts the chain: the bank list response triggers the login-element request for the
        // first bank.
        getBankList();
    }

    /**校验条件
     */
    private boolean checkCondition(String userName,String passWord) {
        // Checks run in order and stop at the first failure, which shows its toast and returns
        // false. String.matches needs the whole input to match, so with a regex of \d+ the account
        // "12ab" gives the account-mismatch toast.
        boolean isCheckSuccess = false;
        if (TextUtils.isEmpty(userName)) {
            showShortToast("请输入账号");
        } else if (!TextUtils.isEmpty(usernameRegex)&&!userName.matches(usernameRegex)){
            showShortToast("账号不匹配，请重新输入");
        }else if (TextUtils.isEmpty(passWord)) {
            showShortToast("请输入查询密码");
        } else if (!TextUtils.isEmpty(passwordRegex)&&!passWord.matches(passwordRegex)){
            showShortToast("查询密码不匹配，请重新输入");
        } else if (TextUtils.isEmpty(tvChooseBank.getText().toString())) {
            showShortToast("请选择银行");
        } else if (TextUtils.isEmpty(tvLoginWay.getText().toString())) {
            showShortToast("请选择登录方式");
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }


    private void getBankList(){
        // The timespan is sent as a parameter and also folded into the sign, so each signed
        // request is tied to the moment it was built.
        String timespan = Utils.getTimespan();
        Map<String, String> maps = new HashMap<>();
        maps.put("userid", sp.getUserId());
        maps.put("temppass", sp.getTempPasswd());
        maps.put("timespan", timespan);
        // Sign input order is userid, temppass, timespan, then the key.
        maps.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));
        MyRequest request = new MyRequest(Request.Method.GET, "api/xindai/jhsj/GetBankList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // A Result of 1 means success; any other value shows the server's Msg.
                            creditCardBean=new Gson().fromJson(response, new TypeToken<NetCardBean>() {}.getType());
                            if (creditCardBean.getResult() == 1) {
                                if (banks.size()>0){
                                    banks.clear();
                                }
                                // The list object itself is replaced by the one parsed from the
                                // response, so clearing the old list beforehand does not affect
                                // the new data.
                                banks=creditCardBean.getReturnValue();
                                //给默认控件赋初始值
                                bankCode=banks.get(0).getAbbr();
                                tvChooseBank.setText(banks.get(0).getName());
                                getBankLoginElement(banks.get(0).getAbbr());
                            } else {
                                showShortToast(creditCardBean.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, maps);
        requestQueue.add(request);
    }

    private void getBankLoginElement(final String bankAbbr){
        String timespan = Utils.getTimespan();
        Map<String, String> maps = new HashMap<>();
        maps.put("userid", sp.getUserId());
        maps.put("temppass", sp.getTempPasswd());
        maps.put("bankAbbr",bankAbbr);
        maps.put("timespan", timespan);
        // Here bankAbbr sits between temppass and timespan in the sign input.
        maps.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + bankAbbr + timespan + AppConfig.sKey));
        MyRequest request = new MyRequest(Request.Method.GET, "api/xindai/jhsj/GetBankLoginElement",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            creditWayBean=new Gson().fromJson(response, new TypeToken<CreditWayBean>() {}.getType());
                            if (creditWayBean.getResult() == 1) {
                                if (ways.size()>0){
                                   ways.clear();
                                }
                                // ways is replaced before the bank check below, so the login-way
                                // sheet always lists the methods from the latest response.
                                ways=creditWayBean.getReturnValue().getLogin_types();
                                // The first method is applied only if this response belongs to the
                                // bank still selected. For example, if the user picks bank B while
                                // bank A's request is still in flight, A's reply does not
                                // overwrite the fields.
                                if (bankAbbr.equals(bankCode)){
                                    rlAccount.setVisibility(View.VISIBLE);
                                    // The login-way label and the account label both show the
                                    // method's username description.
                                    tvLoginWay.setText(ways.get(0).getUsername_desc());
                                    tvIdentityCard.setText(ways.get(0).getUsername_desc());
                                    etIdentityCard.setHint(ways.get(0).getUsername_tips());
                                    etQueryPwd.setHint(ways.get(0).getPassword_tips());
                                    loginTarget = ways.get(0).getLogin_target();
                                    loginType = ways.get(0).getLogin_type();
                                    cmdId = ways.get(0).getCmd_id();
                                    usernameRegex= ways.get(0).getUsername_regex();
                                    passwordRegex = ways.get(0).getPassword_regex();
                                }
                            } else {
                                showShortToast(creditWayBean.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, maps);
        requestQueue.add(request);
    }

    private void createBankLoginTask(final String acc, final String pwd){
        String timespan = Utils.getTimespan();
        Map<String, String> maps = new HashMap<>();
        maps.put("userid", sp.getUserId());
        maps.put("temppass", sp.getTempPasswd());
        maps.put("bank", bankCode);
        maps.put("account",acc);
        maps.put("password", pwd);
        maps.put("login_target",loginTarget);//来源
        maps.put("login_type", loginType);//卡信息
        maps.put("cmd_id", cmdId + "");//卡信息类型
        maps.put("timespan", timespan);
        // Sign input order is userid, temppass, bank, account, password, login_target, login_type,
        // cmd_id, timespan, then the key.
        maps.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() +bankCode + acc + pwd + loginTarget + loginType + cmdId + timespan + AppConfig.sKey));

        MyRequest request = new MyRequest(Request.Method.GET, "api/xindai/jhsj/CreateBankLoginTask",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Polling starts one second later only when Result is 1 and errorCode
                            // is "0000". With Result 1 and any other errorCode nothing happens,
                            // and with any other Result the server's Msg is shown.
                            if (new JSONObject(response).getInt("Result") == 1) {
                                if (new JSONObject(response).getString("errorCode").equals("0000")) {
                                    handler.postDelayed(statusQuery, 1000);
                                }
                            } else {
                                showShortToast(new JSONObject(response).getString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, maps);
        requestQueue.add(request);
    }

    //获取聚合平台状态
    private void getJHComStatus(){
        String timespan = Utils.getTimespan();
        Map<String, String> maps = new HashMap<>();
        maps.put("userid", sp.getUserId());
        maps.put("temppass", sp.getTempPasswd());
        // The same fixed taskType string appears in the sign input below, so the two must stay
        // equal.
        maps.put("taskType", "131072");
        maps.put("timespan",timespan );
        maps.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + "131072" + timespan + AppConfig.sKey));

        MyRequest request = new MyRequest(Request.Method.GET, "api/xindai/jhsj/QueryNormalTaskStatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyLog.d("dd", "getJHComStatus---------" + response);
                        if (response != null) {
                            jhComBean=new Gson().fromJson(response, new TypeToken<JhComBean>() {}.getType());
                            if (jhComBean.getResult()==1) {
                                // Phase LOGIN is split by phase_status. Phases RECEIVE and DONE
                                // both end the screen with result 28, and any other phase neither
                                // ends the screen nor schedules another poll.
                                if (jhComBean.getReturnValue().getPhase().equals("LOGIN")) {//登录--授权
                                    if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")) {//输入信息
                                        // An SMS code opens the code-entry screen with an empty
                                        // image URL; any other input type needs the image URL in
                                        // input.value, and without it only an error toast appears.
                                        if (jhComBean.getReturnValue().getInput().getType().equals("sms")) {//输入短信验证码
                                            showShortToast(jhComBean.getReturnValue().getDescription());
                                            Intent intent=new Intent(CNetBankActivity.this, CIdentifyCodeJHActivity.class);
                                            intent.putExtra("isFrom","WY");
                                            intent.putExtra("imgUrl","");
                                            // The reply comes back through onActivityResult, which
                                            // looks only at the result code.
                                            startActivityForResult(intent, 114);
                                        } else {
                                            showShortToast(jhComBean.getReturnValue().getDescription());
                                            if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())) {
                                                Intent intent=new Intent(CNetBankActivity.this, CIdentifyCodeJHActivity.class);
                                                intent.putExtra("isFrom","WY");
                                                intent.putExtra("imgUrl",jhComBean.getReturnValue().getInput().getValue());
                                                startActivityForResult(intent, 114);
                                            }else {
                                                showShortToast("获取图片验证码出错，请重新获取");
                                            }

                                        }
                                    } else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")) {//任务执行中
                                        // Only this branch keeps the loop going: each DOING reply
                                        // schedules the next query two seconds later, until the
                                        // status changes.
                                        handler.postDelayed(statusQuery, 2000);
                                    } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")) {//任务执行成功
                                        showShortToast("网银/信用卡查询已提交成功");
                                        // Result code 28 tells the calling screen that the query
                                        // was submitted.
                                        setResult(28);
                                        finish();
                                    } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")) {//任务执行失败
                                        // Failure and timeout show the message and stop polling;
                                        // the user can tap the query button again to start a new
                                        // task.
                                        showShortToast(jhComBean.getMsg());
                                    } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")) {//任务执行超时
                                        showShortToast(jhComBean.getMsg());
                                    }
                                } else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")) {//信息提交(验证)
                                    showShortToast("网银/信用卡查询验证已提交成功");
                                    setResult(28);
                                    finish();
                                } else if (jhComBean.getReturnValue().getPhase().equals("DONE")) {//任务结束
                                    showShortToast("网银/信用卡查询验证已提交成功");
                                    setResult(28);
                                    finish();
                                }
                            } else {
                                showShortToast(jhComBean.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, maps);
        requestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon: // 返回
                finish();
                break;
            case R.id.rl_choose_bank:
                ActionSheetDialog actionDialog = new ActionSheetDialog(CNetBankActivity.this).builder()
                        .setTitle("请选择").setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                // Items are added in list order, and the listener treats which as 1-based. Tapping
                // the first item gives which 1, which maps to banks.get(0).
                for (int i=0;i<banks.size();i++){
                    actionDialog.addSheetItem(banks.get(i).getName(), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    tvChooseBank.setText(banks.get(which-1).getName());
                                    bankCode=banks.get(which-1).getAbbr();
                                    // bankCode is set before the request, so the equality check in
                                    // getBankLoginElement passes and the new bank's first login
                                    // method is applied.
                                    getBankLoginElement(bankCode);
                                }
                            });
                }
                actionDialog.show();
                break;
            case R.id.rl_login_way:
                ActionSheetDialog actionWayDialog = new ActionSheetDialog(CNetBankActivity.this).builder()
                        .setTitle("请选择").setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                for (int i=0;i<ways.size();i++){
                    actionWayDialog.addSheetItem(ways.get(i).getUsername_desc(), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Selecting a method copies the same labels, hints, task
                                    // parameters and regexes that getBankLoginElement applies for
                                    // the default method.
                                    tvLoginWay.setText(ways.get(which-1).getUsername_desc());
                                    tvIdentityCard.setText(ways.get(which-1).getUsername_desc());
                                    etIdentityCard.setHint(ways.get(which-1).getUsername_tips());
                                    etQueryPwd.setHint(ways.get(which-1).getPassword_tips());
                                    loginTarget = ways.get(which-1).getLogin_target();
                                    loginType = ways.get(which-1).getLogin_type();
                                    cmdId = ways.get(which-1).getCmd_id();
                                    usernameRegex= ways.get(which-1).getUsername_regex();
                                    passwordRegex = ways.get(which-1).getPassword_regex();
                                }
                            });
                }
                actionWayDialog.show();
                break;
            case R.id.tv_agreement_tip://《服务告知书》
                Intent intent1 = new Intent(mContext, CommonWebViewActivity.class);
                intent1.putExtra("url", AppConstant.serviceUrl);
                intent1.putExtra("title", "服务告知书");
                intent1.putExtra("isShare", false);
                startActivity(intent1);
                break;
            case R.id.tv_query_bill://查询账单
                // Both fields are trimmed before validation, so surrounding spaces neither fail
                // the regex check nor reach the server.
                String userName=etIdentityCard.getText().toString().trim();
                String passWord=etQueryPwd.getText().toString().trim();
                boolean checkInput = checkCondition(userName,passWord);
                if (checkInput) {
                    createBankLoginTask(userName,passWord);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any queued status query so that none starts after the screen is destroyed.
        handler.removeCallbacks(statusQuery);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 6 from the code-entry screen is passed up as 28, and the screen closes the
        // same way as on a direct success.
        if (resultCode == 6) {//成功关闭页面
            setResult(28);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
