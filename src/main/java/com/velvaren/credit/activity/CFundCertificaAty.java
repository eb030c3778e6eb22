/*
 * Runs a city-specific account login task. It fetches the login methods a chosen city offers and
 * shows only the input rows the selected method asks for. It then submits what the user typed and
 * polls the task's status until it reaches an end state. Data moves from getLoginElements into
 * socialCityLoginvos and the picker lists, dealData turns one login type into visible rows, and
 * submission runs getUrlMap/getUrlMap1, then QueryGongjijinTask, then GetGongjijinTaskStatus.
 * While the server reports DOING, polling repeats every two seconds through handler's REFLESH
 * message, and onDestroy drops any queued poll. A code step is handed to CIdentifyCodeJHActivity,
 * and success broadcasts credit_reporting and closes the screen.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.JhComBean;
import com.velvaren.credit.bean.SocialCityLoginvo;
import com.velvaren.credit.bean.SocialCityvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.velvaren.credit.view.LoadingDialog;
import com.example.liangmutian.mypicker.DataPickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金验证页面
 */
public class CFundCertificaAty extends CBaseActivity implements View.OnClickListener {
    private Button
            tvCommint;
    private ImageView
            leftIcon,
            tvFundCertificaArrow,
            ivLoacitonCity;
    private TextView
            tvFundTitle,
            tvCityName,
            tvFundLoginType,
            tvLoginType,
            tvAgreementAuth,
            tvFundUsename,
            tvLoginArea;
    private CheckBox
            tvRegReadexplain;
    /**
     * Input rows for the login form. dealData hides and empties all of them, then shows only those
     * the chosen login type lists. The builders read a row only while its LinearLayout is VISIBLE.
     */
    private EditTextWithClearButon
            etFundUsename,
            etFundIDCard,
            etFundMobile,
            etFundPsd,
            etFundRealName,
            etFundCorpName,
            etFundCorpAccount;
    private LinearLayout
            llAgreement,
            llFundUsename,
            llFundIDCard,
            llFundMobile,
            llFundPsd,
            llFundRealName,
            llFundCorpName,
            llFundCorpAccount;
    private RelativeLayout
            rlFundLoginType,
            rlSocialArea;
    /**
     * Last status reply parsed by Gson; it is replaced on each poll.
     */
    private JhComBean jhComBean;
    private LoadingDialog loadingDialog;// 等待框
    /**
     * Created in findViewById; every request on this screen goes through it.
     */
    private RequestQueue requestQueue;
    private List<SocialCityvo> socialCityvos;
    private List<SocialCityLoginvo> socialCityLoginvos;
    /**
     * Sent to the login-elements and status endpoints and included in the status sign. The same
     * value is passed to the city picker as its type extra.
     */
    private String taskType = "128";
    /**
     * Default city code. processLogic overwrites it with the launching intent's cityID extra, and
     * onActivityResult with the picked city's.
     */
    private String cityCode = "SHENZHEN518000";
    /**
     * login_type of the login type dealData last showed; it is sent with the submission and is
     * part of its sign.
     */
    private String loginType;
    private DataPickerDialog chooseDialog;
    /**
     * Holder reused for each delayed REFLESH poll message.
     */
    private Message message;
    /**
     * Message code that handler answers by calling GetGongjijinTaskStatus.
     */
    private final int REFLESH = 1;
    private DataPickerDialog chooseDialog1;
    /**
     * dealData leaves mPosition at the login-type list size, and the picker's preselection reads
     * it from there. areaPosition indexes both areas and areaField.options, so it chooses the
     * sub_area value that is sent.
     */
    private int mPosition, areaPosition;
    private SocialCityLoginvo.Fields areaField;//所选登录方式的地区字段
    /**
     * Bound to the looper of the thread that builds the activity. A REFLESH message polls once,
     * and the DOING branch posts the next one, which gives a two-second loop until some other
     * state arrives.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFLESH:
                    GetGongjijinTaskStatus();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Login-type labels in the same order as socialCityLoginvos, so a picker position is also an
     * index into that list.
     */
    private ArrayList<String> loginTypes = new ArrayList<String>();
    /**
     * Display keys for the area picker. getLoginElements fills it with every option key it sees,
     * and dealData replaces it with the sub_area options of the shown login type.
     */
    private ArrayList<String> areas = new ArrayList<String>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_social_fund);
    }

    @Override
    protected void findViewById() {
        // The request queue is created here, so this must run before processLogic sends the first
        // request.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        CFundCertificaAty.this.tvFundTitle = (TextView) findViewById(R.id.tv_fund_title);
        CFundCertificaAty.this.ivLoacitonCity = (ImageView) findViewById(R.id.iv_loaciton_city);
        CFundCertificaAty.this.tvCityName = (TextView) findViewById(R.id.tv_city_name);
        CFundCertificaAty.this.tvFundLoginType = (TextView) findViewById(R.id.tv_fund_login_type);
        CFundCertificaAty.this.tvFundCertificaArrow = (ImageView) findViewById(R.id.tv_fund_certifica_arrow);
        CFundCertificaAty.this.tvLoginType = (TextView) findViewById(R.id.tv_login_type);
        CFundCertificaAty.this.rlFundLoginType = (RelativeLayout) findViewById(R.id.rl_fund_login_type);
        CFundCertificaAty.this.tvRegReadexplain = (CheckBox) findViewById(R.id.tv_reg_readexplain);
        CFundCertificaAty.this.tvAgreementAuth = (TextView) findViewById(R.id.tv_agreement_auth);
        CFundCertificaAty.this.llAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
        CFundCertificaAty.this.tvCommint = (Button) findViewById(R.id.tv_commint);
        CFundCertificaAty.this.llFundUsename = (LinearLayout) findViewById(R.id.ll_fund_usename);
        CFundCertificaAty.this.llFundIDCard = (LinearLayout) findViewById(R.id.ll_fund_id_card);
        CFundCertificaAty.this.llFundMobile = (LinearLayout) findViewById(R.id.ll_fund_mobile);
        CFundCertificaAty.this.llFundPsd = (LinearLayout) findViewById(R.id.ll_fund_psd);
        CFundCertificaAty.this.llFundRealName = (LinearLayout) findViewById(R.id.ll_fund_real_name);
        CFundCertificaAty.this.llFundCorpName = (LinearLayout) findViewById(R.id.ll_fund_corp_name);
        CFundCertificaAty.this.llFundCorpAccount = (LinearLayout) findViewById(R.id.ll_fund_corp_account);
        CFundCertificaAty.this.rlSocialArea = (RelativeLayout) findViewById(R.id.rl_social_area);
        CFundCertificaAty.this.tvFundUsename = (TextView) findViewById(R.id.tv_fund_usename);
        CFundCertificaAty.this.etFundUsename = (EditTextWithClearButon) findViewById(R.id.et_fund_usename);
        CFundCertificaAty.this.etFundIDCard = (EditTextWithClearButon) findViewById(R.id.et_fund_id_card);
        CFundCertificaAty.this.etFundMobile = (EditTextWithClearButon) findViewById(R.id.et_fund_mobile);
        CFundCertificaAty.this.etFundPsd = (EditTextWithClearButon) findViewById(R.id.et_fund_psd);
        CFundCertificaAty.this.etFundRealName = (EditTextWithClearButon) findViewById(R.id.et_fund_real_name);
        CFundCertificaAty.this.etFundCorpName = (EditTextWithClearButon) findViewById(R.id.et_fund_corp_name);
        CFundCertificaAty.this.etFundCorpAccount = (EditTextWithClearButon) findViewById(R.id.et_fund_corp_account);
        CFundCertificaAty.this.tvLoginArea = (TextView) findViewById(R.id.tv_login_area);
        // Grey lead-in text followed by the agreement title in green; a click on this TextView
        // opens the agreement page.
        tvAgreementAuth.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
    }

    @Override
    protected void setListener() {
        // Every click is routed to onClick, which switches on the view id.
        ivLoacitonCity.setOnClickListener(this);
        rlFundLoginType.setOnClickListener(this);
        rlSocialArea.setOnClickListener(this);
        tvCityName.setOnClickListener(this);
        tvCommint.setOnClickListener(this);
        tvAgreementAuth.setOnClickListener(this);
    }

    /**
     * Fills the city from the launching intent's name and cityID extras, then loads that city's
     * login elements.
     */
    @Override
    protected void processLogic() {
        String cityName = getIntent().getStringExtra("name");
        // A missing cityID extra leaves cityCode null.
        cityCode = getIntent().getStringExtra("cityID");
        tvCityName.setText(cityName);
        // Both lists start empty and are filled only by the getLoginElements reply.
        socialCityvos = new ArrayList<SocialCityvo>();
        socialCityLoginvos = new ArrayList<SocialCityLoginvo>();
        getLoginElements();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement_auth://进入服务告知书页面
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", AppConstant.serviceUrl);
                intent.putExtra("title", "服务告知书");
                intent.putExtra("isShare", false);
                startActivity(intent);
                break;
            case R.id.tv_commint:
                // A new dialog is built for each submit. It stays up through the submission and
                // each poll until an end state, a failed validation or an error dismisses it.
                loadingDialog = new LoadingDialog(CFundCertificaAty.this, "正在加载中，请稍后", R.raw.abc, "GIF", R.style.Widget_GifView);
                loadingDialog.show();
                QueryGongjijinTask();
                break;
            case R.id.iv_loaciton_city:
            case R.id.tv_city_name:
                // The result comes back through onActivityResult, which reloads the login elements
                // for the new city.
                Intent iintent = new Intent(CFundCertificaAty.this, SocialCitySeleActivity.class);
                iintent.putExtra("from", "back"); // 附带跳转信息
                iintent.putExtra("type", "128");
                startActivityForResult(iintent, 34);
                break;
            case R.id.rl_fund_login_type:
                final DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
                // dealData has left mPosition at the list size, so setSelection receives the last
                // index. With three login types it receives 2.
                this.chooseDialog = builder
                        .setData(loginTypes)
                        .setSelection(mPosition - 1)
                        .setTitle("取消")
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {

                            @Override
                            public void onDataSelected(String itemValue,
                                                       int position) {
                                // dealData, called on the next line, overwrites this again with
                                // the list size.
                                mPosition = position;
                                // The position indexes socialCityLoginvos directly because
                                // loginTypes was filled in the same order.
                                dealData(socialCityLoginvos, position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .create();
                this.chooseDialog.show();
                break;
            case R.id.rl_social_area:
                final DataPickerDialog.Builder builder1 = new DataPickerDialog.Builder(this);
                // areaPosition is 0 until a pick, so the first opening passes -1. After the user
                // picks index 2, the next opening passes 1.
                this.chooseDialog1 = builder1
                        .setData(areas)
                        .setSelection(areaPosition - 1)
                        .setTitle("取消")
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {

                            @Override
                            public void onDataSelected(String itemValue,
                                                       int position) {
                                // Storing the index is what makes the builders send
                                // areaField.options at this same position.
                                areaPosition = position;
                                dealAreaData(areas, position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .create();
                this.chooseDialog1.show();
                break;
        }
    }

    /**
     * Shows only the display key. The value that is sent is looked up in areaField.options by
     * areaPosition. The two line up because dealData built areas from those same options in the
     * same order.
     */
    private void dealAreaData(ArrayList<String> areas, int position) {
        tvLoginArea.setText(areas.get(position));
    }

    /**
     * Fetches the login types for cityCode and taskType, builds socialCityLoginvos and both picker
     * lists, then shows the first type. It only appends to loginTypes and areas, so a reload must
     * clear them first, as onActivityResult does.
     */
    private void getLoginElements() {
        String url = "api/xindai/jhsj/GetCityLoginElements";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("cityCode", cityCode);
        map.put("taskType", taskType);
        map.put("timespan", timespan);
        // The sign covers the user id, the temp password, a fixed literal and timespan, then
        // AppConfig.sKey. cityCode and taskType are sent but are not part of it.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + "16843169" + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "text-------------" + text);
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // ReturnValue is read as a string and parsed again. This works whether
                            // the server sends the array itself or a string holding it.
                            String jsonstrtemp = jsonObject.getString("ReturnValue");
                            JSONArray jsonarray = new JSONArray(jsonstrtemp);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                SocialCityLoginvo socialCityLoginvo = new SocialCityLoginvo();
                                JSONObject obj = (JSONObject) jsonarray.get(i);
                                socialCityLoginvo.label = obj.optString("label");
                                // The label is added as its object is built, which keeps
                                // loginTypes in step with socialCityLoginvos.
                                loginTypes.add(obj.optString("label"));
                                socialCityLoginvo.login_type = obj.optString("login_type");
                                // fields is also read as a string and reparsed. Each entry becomes
                                // a Fields object, and its name decides which row dealData shows.
                                JSONArray jsonarray1 = new JSONArray(obj.optString("fields"));
                                socialCityLoginvo.fields.clear();
                                for (int j = 0; j < jsonarray1.length(); j++) {
                                    JSONObject obj1 = (JSONObject) jsonarray1.get(j);
                                    SocialCityLoginvo.Fields fields = socialCityLoginvo.new Fields();
                                    fields.label = obj1.optString("label");
                                    fields.name = obj1.optString("name");
                                    fields.des = obj1.optString("des");
                                    fields.regular = obj1.optString("regular");
                                    fields.required = obj1.optString("required");
                                    // optString returns an empty string for a missing key, so only
                                    // fields that carry an options array build options.
                                    if (obj1.optString("options") != null && !"".equals(obj1.optString("options"))) {
                                        JSONArray jsonarray2 = new JSONArray(obj1.optString("options"));
                                        for (int l = 0; l < jsonarray2.length(); l++) {
                                            SocialCityLoginvo.Fields.options options1 = socialCityLoginvo.new Fields().new options();
                                            JSONObject obj2 = (JSONObject) jsonarray2.get(l);
                                            options1.key = obj2.optString("key");
                                            options1.value = obj2.optString("value");
                                            fields.options.add(options1);
                                            // Option keys from every field of every login type
                                            // pile up here. dealData narrows the list when it
                                            // shows a sub_area field.
                                            areas.add(obj2.optString("key"));
                                        }
                                    }
                                    socialCityLoginvo.fields.add(fields);
                                }
                                socialCityLoginvos.add(socialCityLoginvo);
                            }

                            // With an empty list dealData is skipped, so loginType stays null and
                            // the rows keep the visibility the layout gives them.
                            if (socialCityLoginvos.size() > 0) {
                                dealData(socialCityLoginvos, 0);
                            }
                            MyLog.d("dd", "socialCityLoginvo----" + socialCityLoginvos.size());
                        } catch (JSONException e) {
                            MyLog.d("dd", "socialCityLoginvo----" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        requestQueue.add(postRequest);
    }

    /**
     * Resets the form to one login type. It hides and empties every input row, then shows the rows
     * named by that type's fields, and field names outside the switch are ignored. Example: fields
     * named username and password show just those two rows, and the username row takes its label
     * and hint from the server label.
     */
    private void dealData(List<SocialCityLoginvo> socialCityLoginvos, int pos) {
        // This always stores the list size, not pos; the login-type picker's preselection reads
        // it.
        mPosition = socialCityLoginvos.size();
        loginType = socialCityLoginvos.get(pos).login_type;
        tvLoginType.setText(socialCityLoginvos.get(pos).label);
        int fieldSize = socialCityLoginvos.get(pos).fields.size();
        llFundUsename.setVisibility(View.GONE);
        llFundIDCard.setVisibility(View.GONE);
        llFundMobile.setVisibility(View.GONE);
        llFundPsd.setVisibility(View.GONE);
        llFundRealName.setVisibility(View.GONE);
        llFundCorpName.setVisibility(View.GONE);
        llFundCorpAccount.setVisibility(View.GONE);
        rlSocialArea.setVisibility(View.GONE);
        // Text is cleared because the builders check only visible rows; without this, input left
        // in a row that reappears later would be submitted.
        etFundUsename.setText("");
        etFundIDCard.setText("");
        etFundMobile.setText("");
        etFundPsd.setText("");
        etFundRealName.setText("");
        etFundCorpName.setText("");
        etFundCorpAccount.setText("");
        for (int i = 0; i < fieldSize; i++) {
            switch (socialCityLoginvos.get(pos).fields.get(i).name) {
                case "username":
                    llFundUsename.setVisibility(View.VISIBLE);
                    tvFundUsename.setText(socialCityLoginvos.get(pos).fields.get(i).label);
                    etFundUsename.setHint("请输入" + socialCityLoginvos.get(pos).fields.get(i).label);
                    break;
                case "id_card":
                    llFundIDCard.setVisibility(View.VISIBLE);
                    break;
                case "mobile":
                    llFundMobile.setVisibility(View.VISIBLE);
                    break;
                case "password":
                    llFundPsd.setVisibility(View.VISIBLE);
                    break;
                case "real_name":
                    llFundRealName.setVisibility(View.VISIBLE);
                    break;
                case "corp_name":
                    llFundCorpName.setVisibility(View.VISIBLE);
                    break;
                case "corp_account":
                    llFundCorpAccount.setVisibility(View.VISIBLE);
                    break;
                case "sub_area":
                    rlSocialArea.setVisibility(View.VISIBLE);
                    // The area picker lists this login type's own areas; the first counts until one is picked.
                    areaField = socialCityLoginvos.get(pos).fields.get(i);
                    areas.clear();
                    for (SocialCityLoginvo.Fields.options option : areaField.options) {
                        areas.add(option.key);
                    }
                    areaPosition = 0;
                    tvLoginArea.setText("");
                    break;
            }
        }
    }


    /**
     * Submits the form and, on any reply that parses as JSON, starts status polling. The loading
     * dialog from onClick stays up throughout.
     */
    private void QueryGongjijinTask() {
        Map<String, String> map = getUrlMap();
        // Built before the null check below. Both builders validate the same rows in the same
        // order, so an empty visible row makes both return null.
        Map<String, String> map1 = getUrlMap1();
        // Validation failed and a toast has already named the empty row, so only the dialog is
        // closed.
        if (map == null) {
            loadingDialog.dismiss();
            return;
        }
        String url = "api/xindai/jhsj/QueryShebaoTask";
        // The encoded map goes in as parameters, and the raw map goes in as the full URL built by
        // MyRequest.getUrl; each carries its own sign.
        MyRequest postRequest = new MyRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "QueryGongjijinTask-------------" + text);
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            // The reply is parsed only to confirm it is JSON; nothing in it is
                            // read before polling starts.
                            GetGongjijinTaskStatus();
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            showShortToast(R.string.net_tip);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                showShortToast(R.string.net_tip);
            }
        }, map, MyRequest.getUrl(AppConfig.baseurl + url, map1));
        requestQueue.add(postRequest);
    }

    /**
     * Same checks and sign as getUrlMap, but every value stays unencoded, for building the request
     * URL. It returns null at the first visible empty row after a toast, checking username, ID
     * card, mobile, password, real name, corp name and corp account in that order.
     */
    public Map<String, String> getUrlMap1() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("area_code", cityCode);
        map.put("login_type", loginType);
        String Usename = etFundUsename.getText().toString();
        // A row counts only while VISIBLE. Hidden rows are neither checked nor sent, and each adds
        // an empty string to the sign.
        if (llFundUsename.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(Usename)) {
                showShortToast("请填写用户名");
                return null;
            } else {
                map.put("username", Usename);
            }
        }
        String FundIDCard = etFundIDCard.getText().toString();
        if (llFundIDCard.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundIDCard)) {
                showShortToast("请填写身份证号");
                return null;
            } else {
                map.put("id_card", FundIDCard);
            }
        }
        String FundMobile = etFundMobile.getText().toString();
        if (llFundMobile.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundMobile)) {
                showShortToast("请填写手机号");
                return null;
            } else {
                map.put("mobile", FundMobile);
            }
        }
        String FundPsd = etFundPsd.getText().toString();
        if (llFundPsd.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundPsd)) {
                showShortToast("请填写密码");
                return null;
            } else {
                map.put("password", FundPsd);
            }
        }
        String FundRealName = etFundRealName.getText().toString();
        if (llFundRealName.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundRealName)) {
                showShortToast("请填写真实姓名");
                return null;
            } else {
                map.put("real_name", FundRealName);
            }
        }
        // sub_area has no empty check because areaPosition always indexes some option, 0 until a
        // pick. The shown field must therefore carry at least one option, or get throws
        // IndexOutOfBoundsException.
        if (rlSocialArea.getVisibility() == View.VISIBLE) {
            String area = areaField.options.get(areaPosition).value;
            map.put("sub_area", area);
        }
        String FundCorpName = etFundCorpName.getText().toString();
        if (llFundCorpName.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundCorpName)) {
                showShortToast("请填写企业名称");
                return null;
            } else {
                map.put("corp_name", FundCorpName);
            }
        }
        String FundCorpAccount = etFundCorpAccount.getText().toString();
        if (llFundCorpAccount.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundCorpAccount)) {
                showShortToast("请填写企业账号");
                return null;
            } else {
                map.put("corp_account", FundCorpAccount);
            }
        }
        // Each builder takes its own timespan, so the two maps may differ in it; each sign uses
        // the timespan of its own map.
        map.put("timespan", timespan);

        // The sign order is user id, temp password, cityCode, loginType, then username, ID card,
        // mobile, password, real name, sub_area value, corp name and corp account (empty for
        // hidden rows), then timespan and AppConfig.sKey. Example: with only username and password
        // shown, it hashes user id + temp password + cityCode + loginType + username + password +
        // timespan + key.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + cityCode + loginType + (llFundUsename.getVisibility() == View.VISIBLE ? Usename : "") + (llFundIDCard.getVisibility() == View.VISIBLE ? FundIDCard : "") + (llFundMobile.getVisibility() == View.VISIBLE ? FundMobile : "") + (llFundPsd.getVisibility() == View.VISIBLE ? FundPsd : "") + (llFundRealName.getVisibility() == View.VISIBLE ? FundRealName : "") + (rlSocialArea.getVisibility() == View.VISIBLE ? areaField.options.get(areaPosition).value : "") + (llFundCorpName.getVisibility() == View.VISIBLE ? FundCorpName : "") + (llFundCorpAccount.getVisibility() == View.VISIBLE ? FundCorpAccount : "") + timespan + AppConfig.sKey));
        return map;
    }

    /**
     * Builds the request parameters with the same validation as getUrlMap1. The difference is that
     * username, password, real name, corp name and corp account pass through
     * MyRequest.encodeUrlParamValue.
     */
    @Nullable
    private Map<String, String> getUrlMap() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("area_code", cityCode);
        map.put("login_type", loginType);
        String Usename = etFundUsename.getText().toString();
        if (llFundUsename.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(Usename)) {
                showShortToast("请填写用户名");
                return null;
            } else {
                // Encoded for the map, but the sign below uses the raw text.
                map.put("username", MyRequest.encodeUrlParamValue(Usename));
            }
        }
        String FundIDCard = etFundIDCard.getText().toString();
        if (llFundIDCard.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundIDCard)) {
                showShortToast("请填写身份证号");
                return null;
            } else {
                // ID card, mobile and sub_area go in unencoded.
                map.put("id_card", FundIDCard);
            }
        }
        String FundMobile = etFundMobile.getText().toString();
        if (llFundMobile.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundMobile)) {
                showShortToast("请填写手机号");
                return null;
            } else {
                map.put("mobile", FundMobile);
            }
        }
        String FundPsd = etFundPsd.getText().toString();
        if (llFundPsd.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundPsd)) {
                showShortToast("请填写密码");
                return null;
            } else {
                map.put("password", MyRequest.encodeUrlParamValue(FundPsd));
            }
        }
        String FundRealName = etFundRealName.getText().toString();
        if (llFundRealName.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundRealName)) {
                showShortToast("请填写真实姓名");
                return null;
            } else {
                map.put("real_name", MyRequest.encodeUrlParamValue(FundRealName));
            }
        }
        // Same lookup as in getUrlMap1; areaPosition is 0 unless the user picked an area.
        if (rlSocialArea.getVisibility() == View.VISIBLE) {
            String area = areaField.options.get(areaPosition).value;
            map.put("sub_area", area);
        }
        String FundCorpName = etFundCorpName.getText().toString();
        if (llFundCorpName.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundCorpName)) {
                showShortToast("请填写企业名称");
                return null;
            } else {
                map.put("corp_name", MyRequest.encodeUrlParamValue(FundCorpName));
            }
        }
        String FundCorpAccount = etFundCorpAccount.getText().toString();
        if (llFundCorpAccount.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundCorpAccount)) {
                showShortToast("请填写企业账号");
                return null;
            } else {
                map.put("corp_account", MyRequest.encodeUrlParamValue(FundCorpAccount));
            }
        }
        map.put("timespan", timespan);

        // Same order and raw values as in getUrlMap1, so the sign does not depend on the encoding.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + cityCode + loginType + (llFundUsename.getVisibility() == View.VISIBLE ? Usename : "") + (llFundIDCard.getVisibility() == View.VISIBLE ? FundIDCard : "") + (llFundMobile.getVisibility() == View.VISIBLE ? FundMobile : "") + (llFundPsd.getVisibility() == View.VISIBLE ? FundPsd : "") + (llFundRealName.getVisibility() == View.VISIBLE ? FundRealName : "") + (rlSocialArea.getVisibility() == View.VISIBLE ? areaField.options.get(areaPosition).value : "") + (llFundCorpName.getVisibility() == View.VISIBLE ? FundCorpName : "") + (llFundCorpAccount.getVisibility() == View.VISIBLE ? FundCorpAccount : "") + timespan + AppConfig.sKey));
        return map;
    }

    /**
     * Polls the task status once and acts on phase and phase_status. DOING schedules the next poll
     * through handler. Each LOGIN end state, and the RECEIVE and DONE phases, dismiss the dialog
     * and cancel any queued poll.
     */
    private void GetGongjijinTaskStatus() {
        String url1 = "api/xindai/jhsj/QueryNormalTaskStatus";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("taskType", taskType);
        map.put("timespan", timespan);
        // The sign covers the user id, temp password, taskType and timespan, then AppConfig.sKey.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + taskType + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "GetGongjijinTaskStatus" + text);
                        try {
                            if (text != null) {
                                // The whole reply is mapped onto JhComBean. Gson leaves absent
                                // objects null, so a missing ReturnValue or input throws a
                                // NullPointerException that the catch below handles.
                                jhComBean = new Gson().fromJson(text, new TypeToken<JhComBean>() {
                                }.getType());
                                // Result 1 means a status was returned. Any other result closes
                                // the dialog and shows the server's Msg, and no further poll is
                                // posted.
                                if (jhComBean.getResult() == 1) {
                                    if (jhComBean.getReturnValue().getPhase().equals("LOGIN")) {
                                        // WAIT_CODE means the task is waiting for a code. An sms
                                        // input opens the code screen with no image; any other
                                        // input type needs an image URL in input.value, or only an
                                        // error toast is shown.
                                        if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")) {
                                            showShortToast(jhComBean.getReturnValue().getDescription());
                                            if (jhComBean.getReturnValue().getInput().getType().equals("sms")) {
                                                Intent intent = new Intent(CFundCertificaAty.this, CIdentifyCodeJHActivity.class);
                                                intent.putExtra("isFrom", "GJJ");
                                                intent.putExtra("imgUrl", "");
                                                startActivityForResult(intent, 113);
                                            } else {
                                                showShortToast(jhComBean.getReturnValue().getDescription());
                                                if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())) {
                                                    Intent intent = new Intent(CFundCertificaAty.this, CIdentifyCodeJHActivity.class);
                                                    intent.putExtra("isFrom", "GJJ");
                                                    intent.putExtra("imgUrl", jhComBean.getReturnValue().getInput().getValue());
                                                    startActivityForResult(intent, 113);
                                                } else {
                                                    showShortToast("获取图片验证码出错，请重新获取");
                                                }
                                            }
                                            // Polling stops whichever way the code step went; the
                                            // code screen, if started, uses request code 113.
                                            loadingDialog.dismiss();
                                            handler.removeMessages(REFLESH);
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")) {
                                            message = handler.obtainMessage();
                                            message.what = REFLESH;
                                            handler.sendMessageDelayed(message, 2 * 1000);
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")) {
                                            handler.removeMessages(REFLESH);
                                            loadingDialog.dismiss();
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")) {
                                            handler.removeMessages(REFLESH);
                                            loadingDialog.dismiss();
                                            showShortToast(new JSONObject(text).getString("Msg"));
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")) {
                                            handler.removeMessages(REFLESH);
                                            loadingDialog.dismiss();
                                            showShortToast(new JSONObject(text).getString("Msg"));
                                        }
                                    } else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")) {
                                        handler.removeMessages(REFLESH);
                                        loadingDialog.dismiss();
                                        showShortToast(new JSONObject(text).getString("Msg"));
                                        Intent intent = new Intent();
                                        intent.setAction("credit_reporting");
                                        mContext.sendBroadcast(intent);
                                        CFundCertificaAty.this.finish();
                                    } else if (jhComBean.getReturnValue().getPhase().equals("DONE")) {
                                        loadingDialog.dismiss();
                                        handler.removeMessages(REFLESH);
                                        showShortToast(new JSONObject(text).getString("Msg"));
                                        Intent intent = new Intent();
                                        intent.setAction("credit_reporting");
                                        mContext.sendBroadcast(intent);
                                        CFundCertificaAty.this.finish();
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    showShortToast(new JSONObject(text).getString("Msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            showShortToast(R.string.net_tip);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                showShortToast(R.string.net_tip);
            }
        }, map);
        requestQueue.add(postRequest);
    }

    private void SendShebaoVerifyCode() {
        String url1 = "api/xindai/jhsj/SendShebaoVerifyCode";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("verifyCode", "371243");
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + "371243" + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "SendShebaoVerifyCode-------------" + text);
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued poll so handler does not call the status endpoint after the screen is
        // gone.
        handler.removeMessages(REFLESH);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK that carries data is read as a city pick
        // with cityID and name extras.
        if (resultCode == Activity.RESULT_OK && data != null) {
            cityCode = data.getStringExtra("cityID");
            tvCityName.setText(data.getStringExtra("name"));
            // getLoginElements only appends, so the lists are emptied first to keep the old city's
            // entries out of the new ones.
            loginTypes.clear();
            areas.clear();
            socialCityLoginvos.clear();
            getLoginElements();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
