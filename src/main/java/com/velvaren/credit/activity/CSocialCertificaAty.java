/*
 * Builds a login form from the login types the server returns for the chosen city, sends the
 * filled fields as a signed request, and polls the resulting task until it ends. processLogic
 * reads the city and calls getLoginElements, which fills socialCityLoginvos and loginTypes;
 * dealData then shows only the input rows named by the selected type's fields. Submitting checks
 * the visible rows in getUrlMap and getUrlMap1 and sends QueryShebaoTask. GetShebaoTaskStatus then
 * re-queues itself through the handler every 2 seconds while the status is DOING, opens
 * CIdentifyCodeJHActivity when a code is needed, and broadcasts credit_reporting and closes on a
 * RECEIVE or DONE phase. Each request carries a sign value from CipherUtil.generatePassword, built
 * from its parameter values in a fixed order plus a timespan and AppConfig.sKey.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSocialCertificaAty extends CBaseActivity implements View.OnClickListener {

    /**
     * Holds this value only until processLogic replaces it with the "cityID" extra; a later city
     * pick replaces it again in onActivityResult. It is sent as cityCode or area_code and is part
     * of every sign string that includes the city.
     */
    private String cityCode = "518000";
    private ImageView leftIcon;//左侧图标
    private TextView tvSocialTitle;//标题
    private ImageView ivLoacitonCity;//城市
    private TextView tvCityName;//城市
    private TextView tvSocialLoginType;//登录方式
    private ImageView tvSocialCertificaArrow;
    private TextView tvAgreementAuth;//服务告知书
    private Button tvCommint;//提交
    private LinearLayout llAgreement;//同意文本
    private CheckBox tvRegReadexplain;

    private TextView tvLoginType;//登录方式
    private RelativeLayout rlSocialLoginType;//登录方式
    private RelativeLayout rlSocialArea;//社保查询区域
    private LinearLayout llFundUsename;//用户名
    private LinearLayout llFundIDCard;//身份证号
    private LinearLayout llFundMobile;//手机号
    private LinearLayout llFundPsd;//密码
    private LinearLayout llFundRealName;//真实姓名
    private LinearLayout llFundCorpName;//企业名称
    private LinearLayout llFundCorpAccount;//企业账号
    private LinearLayout llFundReserved;//预约号
    private TextView tvFundUsename;//用户名
    private EditTextWithClearButon etFundUsename;//用户名
    private EditTextWithClearButon etFundIDCard;//身份证号
    private EditTextWithClearButon etFundMobile;//手机号
    private EditTextWithClearButon etFundPsd;//密码
    private EditTextWithClearButon etFundRealName;//真实姓名
    private EditTextWithClearButon etFundCorpName;//企业名称
    private EditTextWithClearButon etFundCorpAccount;//企业账号
    private EditTextWithClearButon etFundReserved;//预约号
    private TextView tvLoginArea;//地区

    private TextView tvFund;
    private TextView tvSocial;

    private List<SocialCityvo> socialCityvos;
    /**
     * One entry per login type from GetCityLoginElements, in server order; the picker position in
     * loginTypes indexes this list directly.
     */
    private List<SocialCityLoginvo> socialCityLoginvos;
    private DataPickerDialog chooseDialog;//登录方式选择控件
    private DataPickerDialog chooseDialog1;//地区选择控件
    /**
     * dealData sets this to the number of login types after every selection, so the login-type
     * picker opens with selection size - 1.
     */
    private int mPosition;
    /**
     * Index into areaField.options and into areas; dealData resets it to 0 whenever a type with a
     * sub_area field is shown.
     */
    private int areaPosition;
    /**
     * Stays null until dealData meets a sub_area field. getUrlMap and getUrlMap1 read it only
     * while rlSocialArea is visible, and dealData makes that row visible in the same branch that
     * sets it.
     */
    private SocialCityLoginvo.Fields areaField;//所选登录方式的地区字段
    private RequestQueue requestQueue;
    private String loginType;
    private LoadingDialog loadingDialog;
    /**
     * Message code that makes the handler run GetShebaoTaskStatus again; it is also the code
     * removed to stop polling.
     */
    private final int REFLESH = 1;
    /**
     * Holds the most recent delayed poll message; a new one is obtained for each DOING response.
     */
    private Message message;
    /**
     * Created during field initialisation, so it handles messages on the thread that builds the
     * activity. Each REFLESH message triggers one more status request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFLESH:
                    GetShebaoTaskStatus();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last GetShebaoTaskStatus response parsed by Gson; it is replaced on each poll.
     */
    private JhComBean jhComBean;
    /**
     * Sent as taskType to GetCityLoginElements, part of that request's sign, and passed to the
     * city picker as its "type" extra.
     */
    private String taskType="64";

    @Override
    protected void loadViewLayout() {
        // Supplies the layout whose view ids findViewById binds next.
        setContentView(R.layout.activity_social_certifica);
    }

    @Override
    protected void findViewById() {
        // Every request on this screen goes through this one queue.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        tvSocialTitle = (TextView) findViewById(R.id.tv_social_title);
        ivLoacitonCity = (ImageView) findViewById(R.id.iv_loaciton_city);
        tvCityName = (TextView) findViewById(R.id.tv_city_name);
        tvSocialLoginType = (TextView) findViewById(R.id.tv_social_login_type);
        tvSocialCertificaArrow = (ImageView) findViewById(R.id.tv_social_certifica_arrow);
        rlSocialLoginType = (RelativeLayout) findViewById(R.id.rl_social_login_type);
        tvRegReadexplain = (CheckBox) findViewById(R.id.tv_reg_readexplain);
        tvAgreementAuth = (TextView) findViewById(R.id.tv_agreement_auth);
        llAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
        tvCommint = (Button) findViewById(R.id.tv_commint);
        tvLoginType = (TextView) findViewById(R.id.tv_login_type);
        rlSocialArea = (RelativeLayout) findViewById(R.id.rl_social_area);

        llFundUsename = (LinearLayout) findViewById(R.id.ll_fund_usename);
        llFundIDCard = (LinearLayout) findViewById(R.id.ll_fund_id_card);
        llFundMobile = (LinearLayout) findViewById(R.id.ll_fund_mobile);
        llFundPsd = (LinearLayout) findViewById(R.id.ll_fund_psd);
        llFundRealName = (LinearLayout) findViewById(R.id.ll_fund_real_name);
        llFundCorpName = (LinearLayout) findViewById(R.id.ll_fund_corp_name);
        llFundCorpAccount = (LinearLayout) findViewById(R.id.ll_fund_corp_account);
        llFundReserved = (LinearLayout) findViewById(R.id.ll_fund_reserved);
        rlSocialArea = (RelativeLayout) findViewById(R.id.rl_social_area);

        tvFundUsename = (TextView) findViewById(R.id.tv_fund_usename);
        etFundUsename = (EditTextWithClearButon) findViewById(R.id.et_fund_usename);
        etFundIDCard = (EditTextWithClearButon) findViewById(R.id.et_fund_id_card);
        etFundMobile = (EditTextWithClearButon) findViewById(R.id.et_fund_mobile);
        etFundPsd = (EditTextWithClearButon) findViewById(R.id.et_fund_psd);
        etFundRealName = (EditTextWithClearButon) findViewById(R.id.et_fund_real_name);
        etFundCorpName = (EditTextWithClearButon) findViewById(R.id.et_fund_corp_name);
        etFundCorpAccount = (EditTextWithClearButon) findViewById(R.id.et_fund_corp_account);
        etFundReserved = (EditTextWithClearButon) findViewById(R.id.et_fund_reserved);
        tvLoginArea = (TextView) findViewById(R.id.tv_login_area);
        // Shows the agreement text in grey followed by the linked notice title in green; tapping
        // the view opens the notice page.
        tvAgreementAuth.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
    }

    @Override
    protected void setListener() {
        // All clickable views share onClick, which tells them apart by view id.
        ivLoacitonCity.setOnClickListener(this);
        tvCityName.setOnClickListener(this);
        tvCommint.setOnClickListener(this);
        rlSocialLoginType.setOnClickListener(this);
        rlSocialArea.setOnClickListener(this);
        tvAgreementAuth.setOnClickListener(this);
    }


    @Override
    protected void processLogic() {
        // Uses tvCityName, so the views must already be bound by findViewById.
        Intent intent = getIntent();
        String cityName = intent.getStringExtra("name");
        // If the "cityID" extra is missing this becomes null, and null is then sent and
        // concatenated into the sign.
        cityCode = intent.getStringExtra("cityID");
        tvCityName.setText(cityName);
        MyLog.d("dd", "tvCityName---" + tvCityName + "----cityCode------" + cityCode);
        // Fresh lists before the first fetch; getLoginElements appends to them and does not clear
        // them itself.
        socialCityvos = new ArrayList<>();
        socialCityLoginvos = new ArrayList<>();
        // Starts the asynchronous fetch; the form stays empty until its response arrives and
        // dealData shows the first login type.
        getLoginElements();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commint:
                // A new dialog is created on each submit. QueryShebaoTask and the
                // GetShebaoTaskStatus callbacks dismiss this instance when the flow stops or
                // fails.
                loadingDialog = new LoadingDialog(this,"正在加载中，请稍后",R.raw.abc,"GIF",R.style.Widget_GifView);
                loadingDialog.show();
                QueryShebaoTask();
                break;
            case R.id.tv_agreement_auth:
                // Opens the agreement page in the shared web view screen, with sharing turned off.
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", AppConstant.serviceUrl);
                intent.putExtra("title", "服务告知书");
                intent.putExtra("isShare", false);
                startActivity(intent);
                break;
            case R.id.iv_loaciton_city:
            case R.id.tv_city_name:
                // Request code 34 goes to the city chooser. onActivityResult applies the returned
                // "cityID" and "name" and reloads the login types.
                Intent in = new Intent(this, SocialCitySeleActivity.class);
                in.putExtra("from", "back");
                in.putExtra("type", taskType);
                startActivityForResult(in, 34);
                break;
            case R.id.rl_social_login_type:
                // Lists the labels in loginTypes. Because dealData has just set mPosition to the
                // list size, setSelection(mPosition - 1) points at the last entry.
                DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
                chooseDialog = builder.
                        setData(loginTypes)
                        .setSelection(mPosition - 1)
                        .setTitle("取消")
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                            @Override
                            public void onDataSelected(String itemValue, int position) {
                                // Set here, then replaced by the list size inside dealData on the
                                // next line.
                                mPosition = position;
                                // The chosen position maps straight into socialCityLoginvos,
                                // because loginTypes was filled in the same order.
                                dealData(socialCityLoginvos,position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .create();
                chooseDialog.show();
                break;
            case R.id.rl_social_area:
                // Lists the keys in areas, which dealData rebuilt from the current type's sub_area
                // options.
                DataPickerDialog.Builder builder1 = new DataPickerDialog.Builder(this);
                chooseDialog1 = builder1.
                        setData(areas)
                        .setSelection(areaPosition - 1)
                        .setTitle("取消")
                        .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                            @Override
                            public void onDataSelected(String itemValue, int position) {
                                // Only the index is kept; getUrlMap reads the option value at this
                                // index when the form is sent.
                                areaPosition = position;
                                dealAreaData(areas,position);
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .create();
                chooseDialog1.show();
                break;
        }
    }
    /**
     * Updates only the shown label with the option key. The submitted sub_area value comes from
     * areaField.options at areaPosition.
     */
    private void dealAreaData(ArrayList<String> areas, int position) {
        tvLoginArea.setText(areas.get(position));
    }
    /**
     * Labels of the login types, kept in the same order as socialCityLoginvos so a picker index
     * points at the matching entry.
     */
    private ArrayList<String> loginTypes=new ArrayList<>();
    /**
     * Picker keys for the area dialog. getLoginElements appends every option key it parses, and
     * dealData replaces the contents when it shows a sub_area field.
     */
    private ArrayList<String> areas=new ArrayList<>();
    /**
     * Fetches the login types for cityCode and taskType, fills socialCityLoginvos and loginTypes,
     * and selects the first type. Callers clear the lists first when the city changes.
     */
    private void getLoginElements() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("cityCode", cityCode);
        map.put("taskType", taskType);
        map.put("timespan", timespan);
        // Sign input is userid + temppass + cityCode + taskType + timespan + sKey, in the same
        // order as the parameters above.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd()+cityCode +taskType+timespan+ AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/jhsj/GetCityLoginElements",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "text-------------" + text);
                        try {
                            // ReturnValue is read with getString and parsed again, so the array
                            // can arrive either as JSON or as a string holding JSON.
                            JSONObject jsonObject = new JSONObject(text);
                            String jsonstrtemp = jsonObject.getString("ReturnValue");
                            JSONArray jsonarray = new JSONArray(jsonstrtemp);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                SocialCityLoginvo socialCityLoginvo = new SocialCityLoginvo();
                                JSONObject obj = (JSONObject) jsonarray.get(i);
                                socialCityLoginvo.label = obj.optString("label");
                                // Added in step with socialCityLoginvo so index i in both lists
                                // names the same login type.
                                loginTypes.add(obj.optString("label"));
                                socialCityLoginvo.login_type = obj.optString("login_type");
                                // The fields value is also read as a string and re-parsed. Each
                                // entry becomes one Fields describing one input the type needs.
                                JSONArray jsonarray1 = new JSONArray(obj.optString("fields"));
                                // Clears whatever the new bean started with, so the list holds
                                // only this type's parsed fields.
                                socialCityLoginvo.fields.clear();
                                for (int j = 0; j < jsonarray1.length(); j++) {
                                    JSONObject obj1 = (JSONObject) jsonarray1.get(j);
                                    // Fields is an inner class, so each instance is created
                                    // through the bean it belongs to.
                                    SocialCityLoginvo.Fields fields = Objects.requireNonNull(socialCityLoginvo).new Fields();
                                    fields.label = obj1.optString("label");
                                    fields.name = obj1.optString("name");
                                    fields.des = obj1.optString("des");
                                    fields.regular = obj1.optString("regular");
                                    fields.required = obj1.optString("required");
                                    // optString gives "" for an absent key, so fields without
                                    // options skip the loop and keep an empty options list.
                                    if (obj1.optString("options") != null && !"".equals(obj1.optString("options"))) {
                                        JSONArray jsonarray2 = new JSONArray(obj1.optString("options"));
                                        for (int l = 0; l < jsonarray2.length(); l++) {
                                            // options is nested inside Fields, so it needs an
                                            // enclosing Fields instance; the one built here is
                                            // only a carrier, and the option is added to fields
                                            // below.
                                            SocialCityLoginvo.Fields.options options = Objects.requireNonNull(socialCityLoginvo).new Fields() .new options();
                                            JSONObject obj2 = (JSONObject) jsonarray2.get(l);
                                            options.key = obj2.optString("key");
                                            options.value = obj2.optString("value");
                                            fields.options.add(options);
                                            // Collects option keys from every field of every login
                                            // type. dealData rebuilds the list from the chosen
                                            // type's sub_area field before the area picker is
                                            // used.
                                            areas.add(obj2.optString("key"));
                                        }
                                    }
                                    socialCityLoginvo.fields.add(fields);
                                }
                                socialCityLoginvos.add(socialCityLoginvo);
                            }

                            // Auto-selects the first type so the form shows its rows without a
                            // tap. An empty array leaves every row as laid out and loginType null.
                            if (socialCityLoginvos.size() > 0) {
                                dealData(socialCityLoginvos, 0);
                            }

                            MyLog.d("dd", "socialCityLoginvo----" + socialCityLoginvos.size());
                        } catch (JSONException e) {
                            MyLog.d("dd", "socialCityLoginvo----" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, map);
        requestQueue.add(postRequest);
    }

    /**
     * Shows only the rows that the type at pos names, records its login_type for the request, and
     * rebuilds the area choices when a sub_area field exists. pos must be a valid index into the
     * list.
     */
    private void dealData(List<SocialCityLoginvo> socialCityLoginvos, int pos) {
        // Overwrites the picker position with the number of types (for example 3 types gives 3),
        // which the login-type picker later uses as setSelection(2).
        mPosition = socialCityLoginvos.size();
        // Read by getUrlMap and getUrlMap1 as login_type and as part of the sign.
        loginType = socialCityLoginvos.get(pos).login_type;
        tvLoginType.setText(socialCityLoginvos.get(pos).label);
        int fieldSize = socialCityLoginvos.get(pos).fields.size();
        // Hides every row first, so rows from the previous type disappear and only this type's
        // rows come back in the loop below.
        llFundUsename.setVisibility(View.GONE);
        llFundIDCard.setVisibility(View.GONE);
        llFundMobile.setVisibility(View.GONE);
        llFundPsd.setVisibility(View.GONE);
        llFundRealName.setVisibility(View.GONE);
        llFundCorpName.setVisibility(View.GONE);
        llFundCorpAccount.setVisibility(View.GONE);
        llFundReserved.setVisibility(View.GONE);
        rlSocialArea.setVisibility(View.GONE);
        // Empties every input, so switching types never carries old text into a row that
        // reappears.
        etFundUsename.setText("");
        etFundIDCard.setText("");
        etFundMobile.setText("");
        etFundPsd.setText("");
        etFundRealName.setText("");
        etFundCorpName.setText("");
        etFundCorpAccount.setText("");
        etFundReserved.setText("");

        // Field names not matched by any case leave no row visible, so they are never sent.
        for (int i = 0; i < fieldSize; i++) {
            switch (socialCityLoginvos.get(pos).fields.get(i).name) {
                case "account":
                    llFundUsename.setVisibility(View.VISIBLE);
                    // Only the account row takes its caption and hint from the server label; the
                    // other rows keep their layout text.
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
                case "reserved":
                    llFundReserved.setVisibility(View.VISIBLE);
                    break;
                case "sub_area":
                    // Makes the area row visible, which later makes getUrlMap send sub_area.
                    rlSocialArea.setVisibility(View.VISIBLE);
                    // The area picker lists this login type's own areas; the first counts until one is picked.
                    areaField = socialCityLoginvos.get(pos).fields.get(i);
                    // Replaces the keys collected during parsing with this field's own option
                    // keys, in the same order as areaField.options.
                    areas.clear();
                    for (SocialCityLoginvo.Fields.options option : areaField.options) {
                        areas.add(option.key);
                    }
                    areaPosition = 0;
                    // The label stays blank until the user picks, even though index 0 will be
                    // sent.
                    tvLoginArea.setText("");
                    break;
            }
        }
    }

    /**
     * Checks and signs the form, sends it, then starts status polling. When a required row is
     * empty it only closes the loading dialog.
     */
    private void QueryShebaoTask() {
        String timespan = Utils.getTimespan();
        // Both maps use the same timespan, so their sign values match. getUrlMap1 runs the same
        // checks, so it returns non-null whenever map is non-null.
        Map<String, String> map =getUrlMap(timespan);
        Map<String, String> map1 =getUrlMap1(timespan);
        // Null means a visible row was empty and a toast was already shown.
        if (map!=null){
            // The request sends map as its parameters and uses a URL built by MyRequest.getUrl
            // from the unencoded values in map1.
            MyRequest postRequest = new MyRequest(Request.Method.GET,
                    "api/xindai/jhsj/QueryShebaoTask",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String text) {
                            MyLog.d("dd", "QueryShebaoTask-------------" + text);
                            try {
                                // The body is only parsed to confirm it is JSON; its content is
                                // not read before polling starts.
                                JSONObject jsonObject = new JSONObject(text);
                                //获取社保查询进度
                                GetShebaoTaskStatus();
                            } catch (JSONException e) {
                                // A non-JSON reply ends the flow here, and polling is never
                                // started.
                                loadingDialog.dismiss();
                                showShortToast(R.string.net_tip);
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure closes the dialog and shows the generic network
                            // message.
                            loadingDialog.dismiss();
                            showShortToast(R.string.net_tip);
                        }
                    }, map,
                    MyRequest.getUrl(AppConfig.baseurl + "api/xindai/jhsj/QueryShebaoTask", map1 )
            );
            requestQueue.add(postRequest);
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the same parameters as getUrlMap, with the values left unencoded, for the URL passed
     * to MyRequest.getUrl. It returns null at the first visible row that is empty.
     */
    private Map<String, String> getUrlMap1(String timespan) {
        Map<String, String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("area_code", cityCode);
        // Null when no login type has been loaded.
        map.put("login_type", loginType);
        String Usename = etFundUsename.getText().toString();
        // Rows are checked in layout order; the first empty visible row shows its toast and stops
        // the build. Hidden rows are skipped and not sent.
        if (llFundUsename.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(Usename)) {
                showShortToast("请填写用户名");
                return null;
            } else {
                map.put("account", Usename);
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
        // Sends the value of the option at areaPosition, not the key shown in the picker. If the
        // user never picks, index 0 is sent.
        if (rlSocialArea.getVisibility() == View.VISIBLE) {
            String area = (areaField.options.get(areaPosition).value);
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
        String FundReserved = etFundReserved.getText().toString();
        if (llFundReserved.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundReserved)) {
                showShortToast("请填写预约号");
                return null;
            } else {
                map.put("reserved", FundReserved);
            }
        }
        // The timestamp is added after validation, so a map that fails validation has no timespan
        // or sign.
        map.put("timespan", timespan);
        // Concatenates the visible values in a fixed order (account, id_card, mobile, password,
        // real_name, sub_area, corp_name, corp_account, reserved), with "" for hidden rows. With
        // only account "u1" and password "p1" visible, the input is userid + temppass + cityCode +
        // loginType + "u1" + "p1" + timespan + sKey.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd()+ cityCode
                + loginType
                + (llFundUsename.getVisibility() == View.VISIBLE ? Usename : "")
                + (llFundIDCard.getVisibility() == View.VISIBLE ? FundIDCard : "")
                + (llFundMobile.getVisibility() == View.VISIBLE ? FundMobile : "")
                + (llFundPsd.getVisibility() == View.VISIBLE ? FundPsd : "")
                + (llFundRealName.getVisibility() == View.VISIBLE ? FundRealName : "")
                + (rlSocialArea.getVisibility() == View.VISIBLE ? areaField.options.get(areaPosition).value : "")
                + (llFundCorpName.getVisibility() == View.VISIBLE ? FundCorpName: "")
                + (llFundCorpAccount.getVisibility() == View.VISIBLE ? FundCorpAccount : "")
                + (llFundReserved.getVisibility() == View.VISIBLE ? FundReserved : "")
                + timespan + AppConfig.sKey));

        return map;
    }

    /**
     * Same checks and sign as getUrlMap1, but account, real_name, corp_name and corp_account pass
     * through MyRequest.encodeUrlParamValue. These are the request parameters.
     */
    private Map<String, String> getUrlMap(String timespan) {
        Map<String, String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("area_code", cityCode);
        map.put("login_type", loginType);
        String Usename = etFundUsename.getText().toString();
        if (llFundUsename.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(Usename)) {
                showShortToast("请填写用户名");
                return null;
            } else {
                // Only the stored value is encoded; the sign below is built from the raw text.
                map.put("account", MyRequest.encodeUrlParamValue(Usename));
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
                // Encoded like account; id_card, mobile, password and reserved are stored as
                // typed.
                map.put("real_name", MyRequest.encodeUrlParamValue(FundRealName));
            }
        }
        if (rlSocialArea.getVisibility() == View.VISIBLE) {
            String area = (areaField.options.get(areaPosition).value);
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
        String FundReserved = etFundReserved.getText().toString();
        if (llFundReserved.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(FundReserved)) {
                showShortToast("请填写预约号");
                return null;
            } else {
                map.put("reserved", FundReserved);
            }
        }
        map.put("timespan", timespan);
        // Uses the raw values, not the encoded ones, so both maps end up with the same sign for
        // the same input.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd() + cityCode
                + loginType
                + (llFundUsename.getVisibility() == View.VISIBLE ? Usename : "")
                + (llFundIDCard.getVisibility() == View.VISIBLE ? FundIDCard : "")
                + (llFundMobile.getVisibility() == View.VISIBLE ? FundMobile : "")
                + (llFundPsd.getVisibility() == View.VISIBLE ? FundPsd : "")
                + (llFundRealName.getVisibility() == View.VISIBLE ? FundRealName : "")
                + (rlSocialArea.getVisibility() == View.VISIBLE ? areaField.options.get(areaPosition).value : "")
                + (llFundCorpName.getVisibility() == View.VISIBLE ? FundCorpName: "")
                + (llFundCorpAccount.getVisibility() == View.VISIBLE ? FundCorpAccount : "")
                + (llFundReserved.getVisibility() == View.VISIBLE ? FundReserved : "")
                + timespan + AppConfig.sKey));
        return map;
    }

    /**
     * Asks for the current task phase and acts on it. It stops or re-schedules polling through
     * REFLESH, prompts for a code, or broadcasts completion and finishes. It is reached first from
     * QueryShebaoTask and later from the handler.
     */
    private void GetShebaoTaskStatus(){
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("timespan", timespan);
        // Sign input is userid + temppass + timespan + sKey; the task is found by user, not by any
        // task id.
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd() + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/jhsj/GetShebaoTaskStatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "GetShebaoTaskStatus-------------" + text);
                        try {
                            if (text != null) {
                                // A body Gson cannot map, or a response missing phase or status,
                                // throws; the catch below closes the dialog and shows the network
                                // message.
                                jhComBean = new Gson().fromJson(text, new TypeToken<JhComBean>() {
                                }.getType());
                                // Result 1 means the server returned a phase to act on; any other
                                // result shows the server Msg and ends the flow without further
                                // polling.
                                if (jhComBean.getResult() == 1) {
                                    if (jhComBean.getReturnValue().getPhase().equals("LOGIN")) {
                                        // The server waits for a code; polling stops until the
                                        // code screen returns.
                                        if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")) {//需要验证码
                                            loadingDialog.dismiss();
                                            showShortToast(jhComBean.getReturnValue().getDescription());
                                            // The sms type opens the code screen with an empty
                                            // imgUrl. Any other type is treated as an image code
                                            // whose URL is the input value.
                                            if (jhComBean.getReturnValue().getInput().getType().equals("sms")) {//短信验证码
                                                Intent intent = new Intent(CSocialCertificaAty.this, CIdentifyCodeJHActivity.class);
                                                intent.putExtra("isFrom", "Sb");
                                                intent.putExtra("imgUrl", "");
                                                // Request code 113. onActivityResult checks only the
                                                // result code and reads "cityID" and "name" from any
                                                // returned data.
                                                startActivityForResult(intent, 113);
                                            }else {//图片验证码
                                                showShortToast(jhComBean.getReturnValue().getDescription());
                                                // Without an image URL the code screen is not
                                                // opened, and only the error toast is shown.
                                                if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())){
                                                    Intent intent = new Intent(CSocialCertificaAty.this, CIdentifyCodeJHActivity.class);
                                                    intent.putExtra("isFrom", "Sb");
                                                    intent.putExtra("imgUrl", jhComBean.getReturnValue().getInput().getValue());
                                                    startActivityForResult(intent, 113);
                                                }else {
                                                    showShortToast("获取图片验证码出错，请重新获取");
                                                }
                                            }
                                            // Drops any poll still queued, so no further status
                                            // request is sent while the code is entered.
                                            handler.removeMessages(REFLESH);
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")) {//需要得时间较长
                                            // The task is still running; one more status request
                                            // is queued for 2000 ms later, and the loading dialog
                                            // stays open.
                                            message = handler.obtainMessage();
                                            message.what = REFLESH;
                                            handler.sendMessageDelayed(message, 2000);
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")) {//登录成功
                                            // Login succeeded; the dialog closes and polling stops
                                            // here. This branch shows no message and starts no
                                            // request.
                                            loadingDialog.dismiss();
                                            handler.removeMessages(REFLESH);
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")) {//登录失败
                                            // The failure text comes from the top-level Msg field,
                                            // read with org.json because that field is not taken
                                            // from the bean.
                                            loadingDialog.dismiss();
                                            handler.removeMessages(REFLESH);
                                            JSONObject jsonObject = new JSONObject(text);
                                            showShortToast(jsonObject.getString("Msg"));
                                        } else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")) {//登录超时
                                            // Timeout is handled like failure: polling stops and
                                            // the server Msg is shown.
                                            loadingDialog.dismiss();
                                            handler.removeMessages(REFLESH);
                                            JSONObject jsonObject = new JSONObject(text);
                                            showShortToast(jsonObject.getString("Msg"));
                                        }
                                    } else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")) {//数据接收
                                        // Data is being received; the screen closes at this point.
                                        loadingDialog.dismiss();
                                        handler.removeMessages(REFLESH);
                                        JSONObject jsonObject = new JSONObject(text);
                                        showShortToast(jsonObject.getString("Msg"));
                                        Intent intent = new Intent();
                                        // Other screens listening for credit_reporting are told
                                        // the flow finished; the DONE phase sends the same
                                        // broadcast.
                                        intent.setAction("credit_reporting");
                                        mContext.sendBroadcast(intent);
                                        // Closes this screen; onDestroy then removes any REFLESH
                                        // message still queued.
                                        finish();
                                    } else if (jhComBean.getReturnValue().getPhase().equals("DONE")) {//任务完成
                                        loadingDialog.dismiss();
                                        handler.removeMessages(REFLESH);
                                        JSONObject jsonObject = new JSONObject(text);
                                        showShortToast(jsonObject.getString("Msg"));
                                        Intent intent = new Intent();
                                        intent.setAction("credit_reporting");
                                        mContext.sendBroadcast(intent);
                                        finish();
                                    }
                                } else {
                                    // A non-1 result stops the flow; no REFLESH is queued on this
                                    // path.
                                    loadingDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(text);
                                    showShortToast(jsonObject.getString("Msg"));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the chain above, including a missing field or a
                            // failed getString("Msg"), ends polling with the generic network
                            // toast.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            showShortToast(R.string.net_tip);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request failure ends polling, because no new REFLESH is queued.
                        loadingDialog.dismiss();
                        showShortToast(R.string.net_tip);
                    }
                }, map);
        requestQueue.add(postRequest);
    }
    private void SendShebaoVerifyCode(){
        String verifyCode = "371243";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("verifyCode", verifyCode);
        map.put("timespan", timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd() + verifyCode + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/jhsj/SendShebaoVerifyCode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "SendShebaoVerifyCode-------------" + text);
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                        } catch (JSONException e) {

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, map);
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        // Removes any queued poll so GetShebaoTaskStatus does not run after the activity is
        // destroyed.
        handler.removeMessages(REFLESH);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK with data is applied as a city choice.
        if (resultCode==RESULT_OK){
            if (data!=null){
                // Becomes the new cityCode for the login-type fetch and every later sign.
                cityCode =data.getStringExtra("cityID");
                tvCityName.setText(data.getStringExtra("name"));
                // Clears the three lists that getLoginElements only appends to, so the new city's
                // types do not mix with the old ones.
                loginTypes.clear();
                areas.clear();
                socialCityLoginvos.clear();
                getLoginElements();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
