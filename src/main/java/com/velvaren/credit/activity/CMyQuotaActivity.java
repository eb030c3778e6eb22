/*
 * Shows a logged-in user's credit quota and the status of each verification item, and sends taps
 * on an item to the screen that performs that verification. On start, processLogic sends three
 * signed GET requests through one Volley queue: getUserInfo caches the user record,
 * getUserBasicInfo animates the quota amount, and getVertifyStatus colours each item's label and
 * stores its status code in a per-item flag. onClick only reads those cached fields, so a tap
 * before the responses arrive sees a null userBasicInfo or flags still at 0. The same requests are
 * sent again when a login, logout or credit_reporting broadcast arrives, and when a child screen
 * returns one of the result codes listed in onActivityResult. The receiver registered in
 * setListener is unregistered in onDestroy.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.bean.UserInfoEntity;
import com.velvaren.credit.bean.VertifyStatus;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.parse.UserInfoParser;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MoneyView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hankkin.gradationscroll.GradationScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the CBaseActivity hooks loadViewLayout, findViewById, setListener and processLogic.
 * setListener dereferences every view that findViewById looks up, so the lookups must already have
 * run. sp, mContext and showShortToast are used from the base class; sp supplies the user id and
 * temporary password that sign every request here.
 */
public class CMyQuotaActivity extends CBaseActivity implements View.OnClickListener, GradationScrollView.ScrollViewListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Set in loadViewLayout and used by setStatus to resolve label colours, so it must be assigned
     * before any status response is handled.
     */
    private Context context;

    private ImageView iv_back;
    private ScrollView my_quota_campus;
    private RelativeLayout rl_quota_viewpager;
    private RelativeLayout rl_quota_top;
    private MoneyView tv_quota_view;
    private TextView tv_quota_tip;
    private TextView tv_self_identify;
    private TextView tv_other_info;
    private TextView tv_credit_order;
    private TextView tv_eva_operator;
    private TextView tv_identify_photo;
    private TextView tv_identify_zhima;
    private TextView tv_identify_investigation;
    private TextView tv_social_security;
    private TextView tv_accumulation_fund;
    private TextView tv_lose_credit;
    private TextView tv_zfb_query;
    private TextView tv_jd_query;
    private TextView tv_tb_query;
    private TextView tv_commerce_report;
    private TextView tv_edu_query;
    private TextView tv_bank_element;
    private TextView tv_net_loan;
    private TextView tv_net_bank;
    private LinearLayout ll_self_identify;
    private LinearLayout ll_other_info;
    private LinearLayout ll_credit_order;
    private LinearLayout ll_eva_operator;
    private LinearLayout ll_identify_photo;
    private LinearLayout ll_zm_credit;
    private LinearLayout ll_credit_investigation;
    private LinearLayout ll_social_security;
    private LinearLayout ll_accumulation_fund;
    private LinearLayout ll_lose_credit;
    private LinearLayout ll_zfb_query;
    private LinearLayout ll_jd_query;
    private LinearLayout ll_tb_query;
    private LinearLayout ll_commerce_report;
    private LinearLayout ll_edu_query;
    private LinearLayout ll_bank_element;
    private LinearLayout ll_net_loan;
    private LinearLayout ll_net_bank;
    private BGARefreshLayout rl_refresh;
    /**
     * Read from the launching intent's boolean extra "from" (default false). When true, both the
     * back icon and the back key start CMainActivity instead of only leaving this screen.
     */
    private boolean from;
    /**
     * Null until a GetUserBasicInfo response with Result 1 arrives. Most items in onClick open
     * only when it is non-null and its return value's id is above 0, and several child screens
     * receive it as an extra.
     */
    private UserBasicInfo userBasicInfo;
    private RequestQueue requestQueue;
    /**
     * Set only by a successful getUserInfo response and passed only to ApplyLoanActivity. It is
     * still null if the identity item is tapped before that response arrives.
     */
    private UserInfo userInfo;
    /**
     * Last parsed GetUserAuthStatu response. It is kept as a field, but the per-item flags below
     * are what onClick actually reads.
     */
    private VertifyStatus vertifyStatus;

    /**
     * Shared by every branch of onClick that launches a screen and overwritten on each launch;
     * getUserInfo builds its own local Intent instead.
     */
    private Intent intent;

    /**
     * Each flag holds the last status code from GetUserAuthStatu for one item, in the range that
     * setStatus handles (-1 failed, 0 not verified, 1 verified, 2 in progress). Before the first
     * response they are 0, so a tap treats the item as unverified and opens its screen.
     */
    private int photoFlag, identityFlag, zxinFlag, phoneFlag, contractFlag, zhimaFlag,
            socialFlag, fundFlag, loseFlag, zfbFlag, jdFlag, tbFlag, comFlag, eduFlag, bankFlag, netFlag, billFlag, netBankFlag;
    // one bit value per verification item
    private int centification[] = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072};

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login success or logout reloads user info, quota and verification status while a user
            // is logged in: logged out (user id "-1"), getUserInfo's 9996 branch would broadcast the
            // logout again and open the login screen over and over.
            // "credit_reporting" refreshes only the verification labels and flags.
            String action = intent.getAction();
            if ((action.equals("com.velvaren.group.loginsucc") || action.equals("com.yod.movie.all.loginout"))
                    && !"-1".equals(sp.getUserId())) {
                getUserInfo();
                getUserBasicInfo();
                getVertifyStatus();
            }
            if (action.equals("credit_reporting")) {
                getVertifyStatus();
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        // The layout must be inflated before findViewById runs its lookups. setImmerseLayout is
        // given the title bar view.
        setContentView(R.layout.activity_my_quota);
        setImmerseLayout(findViewById(R.id.rl_title_layout));
        context = this;
    }

    @Override
    protected void findViewById() {
        // One queue created here carries all three requests, so it has to exist before
        // processLogic or the broadcast receiver sends anything.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        my_quota_campus = (ScrollView) findViewById(R.id.my_quota_campus);
        rl_quota_viewpager = (RelativeLayout) findViewById(R.id.rl_quota_viewpager);
        rl_refresh = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        rl_quota_top = (RelativeLayout) findViewById(R.id.rl_quota_top);
        tv_quota_view = (MoneyView) findViewById(R.id.tv_quota_view);
        tv_quota_tip = (TextView) findViewById(R.id.tv_quota_tip);
        ll_self_identify = (LinearLayout) findViewById(R.id.ll_self_identify);
        ll_other_info = (LinearLayout) findViewById(R.id.ll_other_info);
        ll_credit_order = (LinearLayout) findViewById(R.id.ll_credit_order);
        ll_eva_operator = (LinearLayout) findViewById(R.id.ll_eva_operator);
        ll_identify_photo = (LinearLayout) findViewById(R.id.ll_identify_photo);
        ll_zm_credit = (LinearLayout) findViewById(R.id.ll_zm_credit);
        ll_credit_investigation = (LinearLayout) findViewById(R.id.ll_credit_investigation);
        ll_social_security = (LinearLayout) findViewById(R.id.ll_social_security);
        ll_accumulation_fund = (LinearLayout) findViewById(R.id.ll_accumulation_fund);
        ll_lose_credit = (LinearLayout) findViewById(R.id.ll_lose_credit);
        ll_zfb_query = (LinearLayout) findViewById(R.id.ll_zfb_query);
        ll_jd_query = (LinearLayout) findViewById(R.id.ll_jd_query);
        ll_tb_query = (LinearLayout) findViewById(R.id.ll_tb_query);
        ll_commerce_report = (LinearLayout) findViewById(R.id.ll_commerce_report);
        ll_edu_query = (LinearLayout) findViewById(R.id.ll_edu_query);
        ll_bank_element = (LinearLayout) findViewById(R.id.ll_bank_element);
        ll_net_loan = (LinearLayout) findViewById(R.id.ll_net_loan);
        ll_net_bank = (LinearLayout) findViewById(R.id.ll_net_bank);
        tv_self_identify = (TextView) findViewById(R.id.tv_self_identify);
        tv_other_info = (TextView) findViewById(R.id.tv_other_info);
        tv_credit_order = (TextView) findViewById(R.id.tv_credit_order);
        tv_eva_operator = (TextView) findViewById(R.id.tv_eva_operator);
        tv_identify_photo = (TextView) findViewById(R.id.tv_identify_photo);
        tv_identify_zhima = (TextView) findViewById(R.id.tv_zm_credit);
        tv_identify_investigation = (TextView) findViewById(R.id.tv_credit_investigation);
        tv_social_security = (TextView) findViewById(R.id.tv_social_security);
        tv_accumulation_fund = (TextView) findViewById(R.id.tv_accumulation_fund);
        tv_lose_credit = (TextView) findViewById(R.id.tv_lose_credit);
        tv_zfb_query = (TextView) findViewById(R.id.tv_zfb_query);
        tv_jd_query = (TextView) findViewById(R.id.tv_jd_query);
        tv_tb_query = (TextView) findViewById(R.id.tv_tb_query);
        tv_commerce_report = (TextView) findViewById(R.id.tv_commerce_report);
        tv_edu_query = (TextView) findViewById(R.id.tv_edu_query);
        tv_bank_element = (TextView) findViewById(R.id.tv_bank_element);
        tv_net_loan = (TextView) findViewById(R.id.tv_net_loan);
        tv_net_bank = (TextView) findViewById(R.id.tv_net_bank);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        // Containers and the quota views are registered too, but onClick has no case for their
        // ids, so tapping them does nothing.
        my_quota_campus.setOnClickListener(this);
        rl_quota_viewpager.setOnClickListener(this);
        rl_quota_top.setOnClickListener(this);
        tv_quota_view.setOnClickListener(this);
        tv_quota_tip.setOnClickListener(this);
        ll_self_identify.setOnClickListener(this);
        ll_other_info.setOnClickListener(this);
        ll_credit_order.setOnClickListener(this);
        ll_eva_operator.setOnClickListener(this);
        ll_identify_photo.setOnClickListener(this);
        ll_zm_credit.setOnClickListener(this);
        ll_credit_investigation.setOnClickListener(this);
        ll_social_security.setOnClickListener(this);
        ll_accumulation_fund.setOnClickListener(this);
        ll_lose_credit.setOnClickListener(this);
        ll_zfb_query.setOnClickListener(this);
        ll_jd_query.setOnClickListener(this);
        ll_tb_query.setOnClickListener(this);
        ll_commerce_report.setOnClickListener(this);
        ll_edu_query.setOnClickListener(this);
        ll_bank_element.setOnClickListener(this);
        ll_net_loan.setOnClickListener(this);
        ll_net_bank.setOnClickListener(this);

        // The receiver is registered here, once the listeners are set, and unregistered in
        // onDestroy. Each registerReceiver call needs exactly one matching unregisterReceiver.
        registerBoradcastReceiver();
    }

    @Override
    protected void processLogic() {
        // Must be read before any tap can reach onClick or onKeyDown, which both branch on it.
        from = getIntent().getBooleanExtra("from", false);
        getUserInfo();
        getUserBasicInfo();
        getVertifyStatus();

    }

    private void registerBoradcastReceiver() {
        // The filter lists exactly the three actions that the receiver's onReceive checks; any
        // other action would be delivered but ignored.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("credit_reporting");
        myIntentFilter.addAction("com.velvaren.group.loginsucc");
        myIntentFilter.addAction("com.yod.movie.all.loginout");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void unregisterBoradcastReceiver() {
        // Pairs with registerBoradcastReceiver, which setListener calls.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    private void getVertifyStatus() {
        // The same four parameters are built the same way in getUserBasicInfo and getUserInfo.
        // sign is CipherUtil.generatePassword applied to userId + tempPasswd + timespan +
        // AppConfig.sKey joined in that order, and timespan is sent as a plain parameter too, so
        // both must come from the same Utils.getTimespan call.
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));
        // MyRequest takes the method, a path relative to the service, a success listener, an error
        // listener and the parameter map; this path returns the per-item verification codes.
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetUserAuthStatu", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only Result 1 is handled; any other value is ignored and the labels keep
                        // whatever they showed before. getInt throws JSONException when the key is
                        // missing, and the catch below handles it.
                        if (jsonObject.getInt("Result") == 1) {
                            // Gson maps the whole body onto VertifyStatus, and the Result check is
                            // repeated on the bean before its return value is used.
                            vertifyStatus = new Gson().<VertifyStatus>fromJson(result, new TypeToken<VertifyStatus>() {
                            }.getType());
                            if (vertifyStatus != null && vertifyStatus.getResult() == 1) {
                                // Each pass handles one value from centification; with all
                                // eighteen values present, every label and flag is updated once
                                // per response.
                                for (int i = 0; i < centification.length; i++) {
                                    switch (centification[i]) {
                                        case 1:
                                            // Each case both updates the label through setStatus
                                            // and stores the raw code in a flag, so onClick can
                                            // choose an action without parsing the response again.
                                            setStatus(vertifyStatus.getReturnValue().getBasic(), tv_self_identify);
                                            identityFlag = vertifyStatus.getReturnValue().getBasic();
                                            break;
                                        case 2:
                                            setStatus(vertifyStatus.getReturnValue().getIdCardImg(), tv_identify_photo);
                                            photoFlag = vertifyStatus.getReturnValue().getIdCardImg();
                                            break;
                                        case 4:
                                            setStatus(vertifyStatus.getReturnValue().getContact(), tv_other_info);
                                            contractFlag = vertifyStatus.getReturnValue().getContact();
                                            break;
                                        case 8:
                                            setStatus(vertifyStatus.getReturnValue().getMobilReport(), tv_eva_operator);
                                            phoneFlag = vertifyStatus.getReturnValue().getMobilReport();
                                            break;
                                        case 16:
                                            setStatus(vertifyStatus.getReturnValue().getZmCredit(), tv_identify_zhima);
                                            zhimaFlag = vertifyStatus.getReturnValue().getZmCredit();
                                            break;
                                        case 32:
                                            setStatus(vertifyStatus.getReturnValue().getZxReport(), tv_identify_investigation);
                                            zxinFlag = vertifyStatus.getReturnValue().getZxReport();
                                            break;
                                        case 64:
                                            setStatus(vertifyStatus.getReturnValue().getSheBao(), tv_social_security);
                                            socialFlag = vertifyStatus.getReturnValue().getSheBao();
                                            break;
                                        case 128:
                                            setStatus(vertifyStatus.getReturnValue().getGongJiJin(), tv_accumulation_fund);
                                            fundFlag = vertifyStatus.getReturnValue().getGongJiJin();
                                            break;
                                        case 256:
                                            // The 256 entry drives tv_credit_order and billFlag,
                                            // and onClick opens CNetBankActivity for
                                            // ll_credit_order.
                                            setStatus(vertifyStatus.getReturnValue().getEmailBill(), tv_credit_order);
                                            billFlag = vertifyStatus.getReturnValue().getEmailBill();
                                            break;
                                        case 512:
                                            setStatus(vertifyStatus.getReturnValue().getDishonest(), tv_lose_credit);
                                            loseFlag = vertifyStatus.getReturnValue().getDishonest();
                                            break;
                                        case 1024:
                                            setStatus(vertifyStatus.getReturnValue().getAlipayInfo(), tv_zfb_query);
                                            zfbFlag = vertifyStatus.getReturnValue().getAlipayInfo();
                                            break;
                                        case 2048:
                                            setStatus(vertifyStatus.getReturnValue().getJdInfo(), tv_jd_query);
                                            jdFlag = vertifyStatus.getReturnValue().getJdInfo();
                                            break;
                                        case 4096:
                                            setStatus(vertifyStatus.getReturnValue().getTBinfo(), tv_tb_query);
                                            tbFlag = vertifyStatus.getReturnValue().getTBinfo();
                                            break;
                                        case 8192:
                                            setStatus(vertifyStatus.getReturnValue().getECommerce(), tv_commerce_report);
                                            comFlag = vertifyStatus.getReturnValue().getECommerce();
                                            break;
                                        case 16384:
                                            setStatus(vertifyStatus.getReturnValue().getEducation(), tv_edu_query);
                                            eduFlag = vertifyStatus.getReturnValue().getEducation();
                                            break;
                                        case 32768:
                                            setStatus(vertifyStatus.getReturnValue().getBank4element(), tv_bank_element);
                                            bankFlag = vertifyStatus.getReturnValue().getBank4element();
                                            break;
                                        case 65536:
                                            setStatus(vertifyStatus.getReturnValue().getLoanQuery(), tv_net_loan);
                                            netFlag = vertifyStatus.getReturnValue().getLoanQuery();
                                            break;
                                        case 131072:
                                            setStatus(vertifyStatus.getReturnValue().getWangYin(), tv_net_bank);
                                            netBankFlag = vertifyStatus.getReturnValue().getWangYin();
                                            break;
                                        // Every value in centification has its own case, so this
                                        // branch runs only if a value is added to the array
                                        // without a matching case.
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; labels and flags keep their previous
                    // values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other two requests, a failed status request only logs and shows the
                // user nothing.
                MyLog.d("cc", "error: " + error);
            }
        }, map);
        requestQueue.add(postRequest);

    }

    /**
     * Maps a status code to a string and colour: -1 red failure, 0 gray not verified, 1 green
     * verified, 2 orange in progress. Any other code matches no case, so the label keeps its
     * previous text and colour.
     */
    private void setStatus(int type, TextView tv) {
        switch (type) {
            case -1:
                tv.setText(R.string.fail_identity);
                tv.setTextColor(context.getResources().getColor(R.color.red_text));
                break;
            case 0:
                tv.setText(R.string.no_identity);
                tv.setTextColor(context.getResources().getColor(R.color.gray_text));
                break;
            case 1:
                tv.setText(R.string.had_identity);
                tv.setTextColor(context.getResources().getColor(R.color.green_text));
                break;
            case 2:
                tv.setText(R.string.identity_do);
                tv.setTextColor(context.getResources().getColor(R.color.orange_text));
                break;
        }
    }

    private void getUserBasicInfo() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetUserBasicInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("Result") == 1) {
                            userBasicInfo = new Gson().<UserBasicInfo>fromJson(result,
                                    new TypeToken<UserBasicInfo>() {
                                    }.getType());
                            if (userBasicInfo != null && userBasicInfo.getResult() == 1) {

                                // The animation length is set before every start, so each reload
                                // replays the count with the same duration.
                                tv_quota_view.setDuration(2000);
                                // A negative amount skips the animation and leaves the previously
                                // shown number. The (int) cast narrows the value, and a fractional
                                // amount such as 1500.75 is truncated toward zero to 1500.
                                if (userBasicInfo.getReturnValue().getMoney() >= 0) {
                                    tv_quota_view.setNumber((int) userBasicInfo.getReturnValue().getMoney()).start();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so the first check
                // already covers both. Every other error, such as a timeout or server error, gets
                // the general network toast.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
        requestQueue.add(postRequest);

    }

    public void getUserInfo() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));
        // Same signed parameters as the other two requests; this one loads the full user record
        // that is later handed to ApplyLoanActivity.
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/getuser", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("Result") == 1) {
                            UserInfoParser userInfoParser = new UserInfoParser();
                            UserInfoEntity userInfoEntity = userInfoParser.parseJSON(result);
                            // The user record is replaced only when the parser returns a non-null
                            // entity with a non-null return value; otherwise the previous userInfo
                            // is kept.
                            if (userInfoEntity != null && userInfoEntity.getReturnValue() != null) {
                                userInfo = userInfoEntity.getReturnValue();
                            }
                        } else {
                            // errorCode "9996" ends the session: a toast asks the user to log in
                            // again, preferences are cleared, a logout broadcast is sent and the
                            // login screen opens. getString throws JSONException if errorCode is
                            // absent, so then neither this branch nor the Msg toast runs.
                            if (jsonObject.getString("errorCode").equals("9996")) {
                                Toast.makeText(CMyQuotaActivity.this, R.string.relogin, Toast.LENGTH_SHORT).show();
                                // Clearing first means any receiver that reads sp after the logout
                                // broadcast, including this activity's, sees the logged-out state.
                                sp.clear();
                                Intent intent = new Intent();
                                intent.setAction("com.yod.movie.all.loginout");
                                mContext.sendBroadcast(intent);
                                // The same Intent object is reused, so the login screen is started
                                // with the logout action still set on it alongside the explicit
                                // class.
                                intent.setClass(mContext, CLoginActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                // For any other failure code the server's Msg text is shown; the
                                // body is parsed a second time just to read that field.
                                showShortToast(new JSONObject(result).getString("Msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // With from true the back icon starts CMainActivity and leaves this activity in
                // place; with from false it only finishes. The hardware back key in onKeyDown
                // finishes in both cases.
                if (from) {
                    startActivity(new Intent(this, CMainActivity.class));
                } else {
                    finish();
                }
                break;
            case R.id.ll_self_identify:
                // Identity opens ApplyLoanActivity for -1, 0 and 1, so even a verified identity
                // can be reopened; only 2 shows the in-progress toast. It is the one item not
                // gated on userBasicInfo, and it returns with request code 30.
                switch (identityFlag) {
                    case -1:
                    case 0:
                    case 1:
                        intent = new Intent(this, ApplyLoanActivity.class);
                        intent.putExtra("isJumpBack", true);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        intent.putExtra("fromFlag", 0);
                        intent.putExtra("userInfo", userInfo);
                        startActivityForResult(intent, 30);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                }
                break;
            case R.id.ll_other_info:
                // The gate used by most items: userBasicInfo must be loaded and its id above 0, or
                // the user is told to verify personal identity first. A tap before the basic-info
                // response arrives always gets that toast.
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    // Like identity, this item reopens PerfectActivity when already verified (code
                    // 1) and passes fromFlag 1 where the identity screen gets 0.
                    switch (contractFlag) {
                        case -1:
                        case 0:
                        case 1:
                            intent = new Intent(this, PerfectActivity.class);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            intent.putExtra("fromFlag", 1);
                            startActivityForResult(intent, 14);
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_identify_photo:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    // From here on, items open their screen only for -1 or 0; code 1 shows a
                    // verified toast and code 2 an in-progress toast.
                    switch (photoFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CAuthenticationAty.class);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            startActivityForResult(intent, 34);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_eva_operator:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (phoneFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CIdentityPhoneActivity.class);
                            startActivityForResult(intent, 33);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_credit_investigation:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (zxinFlag) {
                        case -1:
                        case 0:
                            // Started without a request code, so onActivityResult is not called
                            // when this screen closes; its label changes only when another reload
                            // runs, such as one from the credit_reporting broadcast.
                            intent = new Intent(this, CCreditReportActivity.class);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            startActivity(intent);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_social_security:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    // Social security and the fund item share SocialCitySeleActivity. They differ
                    // only in the "type" extra, which is the item's value in centification (64
                    // here, 128 below), and neither checks its flag before opening.
                    intent = new Intent(this, SocialCitySeleActivity.class);
                    intent.putExtra("from", "forward");
                    intent.putExtra("type", "64");
                    startActivityForResult(intent, 34);
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_accumulation_fund:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    intent = new Intent(this, SocialCitySeleActivity.class);
                    intent.putExtra("from", "forward");
                    intent.putExtra("type", "128");
                    startActivityForResult(intent, 34);
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_credit_order:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (billFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CNetBankActivity.class);
                            startActivityForResult(intent, 47);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_zm_credit:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {

                } else {
                    showShortToast("请先认证个人身份信息");
                }
                break;
            case R.id.ll_lose_credit:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (loseFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CLoseCreditActivity.class);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            startActivityForResult(intent, 41);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_zfb_query:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (zfbFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CZfbQueryActivity.class);
                            startActivityForResult(intent, 45);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_jd_query:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (jdFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CJdQueryActivity.class);
                            startActivityForResult(intent, 42);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_tb_query:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (tbFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CTbQureyActivity.class);
                            startActivityForResult(intent, 43);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_commerce_report:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {

                } else {
                    showShortToast("请先认证个人身份信息");
                }
                break;
            case R.id.ll_edu_query:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (eduFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CEducationQueryActivity.class);
                            startActivityForResult(intent, 44);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_bank_element:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (bankFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CBankCardAuthAty.class);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            startActivityForResult(intent, 45);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_net_loan:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {
                    switch (netFlag) {
                        case -1:
                        case 0:
                            intent = new Intent(this, CNetLoanActivity.class);
                            startActivityForResult(intent, 46);
                            break;
                        case 1:
                            showShortToast("已认证成功");
                            break;
                        case 2:
                            showShortToast("认证中");
                            break;
                    }
                } else {
                    showShortToast("请先认证个人身份信息");
                }

                break;
            case R.id.ll_net_bank:
                if (userBasicInfo != null && userBasicInfo.getReturnValue().getId() > 0) {

                } else {
                    showShortToast("请先认证个人身份信息");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these result codes reloads the quota and all verification labels, but not
        // userInfo; requestCode is not checked. Any other result code leaves the screen as it was.
        if (resultCode == 20 || resultCode == 23 || resultCode == 24 || resultCode == 25 || resultCode == 26
                || resultCode == 27 || resultCode == 28 || resultCode == 30 || resultCode == 31) {
            getUserBasicInfo();
            getVertifyStatus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true. When from is true CMainActivity is started
        // first, and the activity finishes either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from) {
                startActivity(new Intent(this, CMainActivity.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the base teardown stops broadcasts from reaching this activity
        // after it is destroyed.
        unregisterBoradcastReceiver();
        super.onDestroy();
    }
}
