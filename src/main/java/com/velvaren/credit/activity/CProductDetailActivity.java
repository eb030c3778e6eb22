/*
 * Shows one loan product, passed in the launching intent as a Parcelable under "creditListvo". The
 * screen shows the product's quota and term ranges, an editable amount, a term picker and a pie
 * chart that splits the principal from interest plus fees. The product's certification bitmask
 * decides which verification rows appear. Each row's status comes from the GetUserAuthStatu
 * request and is cached in a per-item flag, which the go* methods read to choose between opening a
 * verification screen and showing a toast. Four signed GET requests fill vertifyStatus,
 * userBasicInfo, userInfo and bankCardList. They run from processLogic, from login, logout and
 * card broadcasts, and partly after verification screens return. The apply button walks the
 * required items in ascending bit order, sends the user to the first unverified one, and otherwise
 * hands the cached data to CConfirmLoanActivity.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.LoanPagevo;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.bean.UserInfoEntity;
import com.velvaren.credit.bean.VertifyStatus;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.parse.UserInfoParser;
import com.velvaren.credit.util.Arith;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.SoftKeyboardStateHelper;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.BackEditText;
import com.example.liangmutian.mypicker.DataPickerDialog;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CProductDetailActivity extends CBaseActivity implements View
        .OnClickListener {


    private ImageView leftIcon;
    private LinearLayout rootview;
    /**
     * Amount the user types. It is seeded with the product's maximum quota and read in three
     * places: when the soft keyboard closes, in the term picker callback, and in onClick when
     * loanPagevo is built.
     */
    private BackEditText etCreditQuota;
    private TextView tvProductDetailTip;
    /**
     * Shows the chosen term together with its unit suffix. onClick copies this exact text, unit
     * included, into loanPagevo as the user limit.
     */
    private TextView tvProductDetailMonth;
    /**
     * Despite its name, shows the rounded sum of interest, service fee and other fee, as written
     * by setData, not the interest alone.
     */
    private TextView tvProductDetailInterest;
    private RelativeLayout rlLimitTime;
    /**
     * Shows principal plus all charges, rounded to a whole number and followed by the currency
     * unit.
     */
    private TextView tvProductDetailAllFee;

    /**
     * Two-slice pie chart, principal against total charges, redrawn by every calculationAmount
     * call.
     */
    private PieChart mChart;
    private TextView tvProductDetailShow;
    private ImageView ivProductDetailShow;
    private TextView tvProductDetailTitle;
    private TextView tvProductDetailQuota;
    private TextView tvProductDetailLimit;
    private TextView tvProductDetailAuth;
    /**
     * Shows the principal of the last calculation. onClick passes this text on as the user account
     * in loanPagevo.
     */
    private TextView tvProductDetailAccount;
    /**
     * Term picker built fresh each time the term row is clicked, so it always starts from the
     * current months list and mPosition.
     */
    private DataPickerDialog chooseDialog;
    /**
     * Bound but not otherwise read in this class.
     */
    private ScrollView myPrslCampus;
    /**
     * Verification rows. getVertifyStatus makes a row visible only when the product's
     * certification mask contains its bit; each row routes to one go* method in onClick.
     */
    private RelativeLayout rlProductLoanIdentity;
    private RelativeLayout rlProductIdentifyPhoto;
    private RelativeLayout rlProductLoanPhone;
    private RelativeLayout rlProductLoanCredit;
    private RelativeLayout rlProductCreditInvestigation;
    private RelativeLayout rlProductLoanInformation;
    private RelativeLayout rlProductSocialSecurity;
    private RelativeLayout rlProductAccumulationFund;
    private RelativeLayout rlProductCreditOrder;
    private RelativeLayout rlProductLoseCredit;
    private RelativeLayout rlProductZfbQuery;
    private RelativeLayout rlProductJdQuery;
    private RelativeLayout rlProductTbQuery;
    private RelativeLayout rlProductCommerceReport;
    private RelativeLayout rlProductEduQuery;
    private RelativeLayout rlBankElement;
    private RelativeLayout rlNetLoan;
    private RelativeLayout rlNetBank;
    /**
     * Status badges, one per verification row. setStatus writes their text and background from the
     * status code in the last verification reply.
     */
    private TextView tvIdentifyInfo;
    private TextView tvIdentifyPhoto;
    private TextView tvIdentifyPhone;
    private TextView tvIdentifyZhima;
    private TextView tvIdentifyInvestigation;
    private TextView tvIdentifyContract;
    private TextView tvSocialSecurity;
    private TextView tvAccumulationFund;
    private TextView tvCreditOrder;
    private TextView tvLoseCredit;
    private TextView tvZfbQuery;
    private TextView tvJdQuery;
    private TextView tvTbQuery;
    private TextView tvCommerceReport;
    private TextView tvEduQuery;
    private TextView tvBankElement;
    private TextView tvNetLoan;
    private TextView tvNetBank;
    /**
     * Product's certification bitmask read in processLogic. Each set bit, using the values in
     * centification, makes one verification row required for this product.
     */
    private int centifNum;
    /**
     * Bit being handled at the moment inside the getVertifyStatus walk; it has no meaning outside
     * that loop.
     */
    private int showCenty;
    /**
     * Status codes copied from the last verification reply, one per item (this and the flags
     * below). setStatus and the go* methods both branch on -1, 0, 1 and 2. They stay 0 until a
     * reply arrives, so before then each go* method behaves as for an item never verified.
     */
    private int identityFlag;
    private int photoFlag;
    private int phoneFlag;
    private int contractFlag;
    /**
     * Term choices as strings, from the product's minimum to its maximum inclusive, in ascending
     * order; this is the picker's data.
     */
    private ArrayList<String> months = new ArrayList<>();
    /**
     * Term used when the amount changes after the keyboard closes. It starts at the product's
     * maximum and is replaced by whatever the picker selects.
     */
    private int mPageMonth;
    /**
     * Starting principal: the product's maximum quota truncated to int. calculationAmount's
     * parameter of the same name shadows it, so later calculations never change this field.
     */
    private int mPrincipal;
    /**
     * One-based position of the selected term in months. The picker opens at mPosition - 1, and
     * the picker callback stores position + 1 back.
     */
    private int mPosition;
    /**
     * Product being shown. processLogic dereferences it at once and most methods read it, so the
     * launching intent has to carry it.
     */
    CreditListvo.ReturnValueEntity.ListEntity creditListvo;
    /**
     * Volley queue for all four user requests, created in findViewById before processLogic can add
     * to it.
     */
    private RequestQueue requestQueue;
    /**
     * Profile from GetUserBasicInfo. Every go* step after identity requires its return value's id
     * to be above 0, and the confirm and verification screens receive it as an extra.
     */
    private UserBasicInfo userBasicInfo;
    /**
     * Rebuilt at the start of every click from the on-screen amount, term, principal and charges,
     * then passed to the screens opened from onClick.
     */
    private LoanPagevo loanPagevo;
    /**
     * Typeface for slice value text, loaded from the app's assets on every initPieChart call and
     * applied in setData.
     */
    private Typeface tf;
    /**
     * Shared Intent holder reused by the navigation methods; each method overwrites it before
     * starting a screen.
     */
    private Intent intent;
    /**
     * Last successful verification reply. While it is null, the apply button does nothing for a
     * logged-in user.
     */
    private VertifyStatus vertifyStatus;
    /**
     * One power of two per certification item, from bit 0 to bit 17, in ascending order. The order
     * lets getVertifyStatus stop as soon as a value exceeds centifNum, because no higher bit can
     * be set in the mask after that.
     */
    private int[] centification = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024,
            2048, 4096, 8192, 16384, 32768, 65536, 131072};
    /**
     * Percentage strings built in setData; the first two entries become the chart's x labels.
     */
    protected List<String> parts = new ArrayList<>();
    private int zhimaFlag;
    private int zxinFlag;
    private int socialFlag;
    private int fundFlag;
    private int billFlag;
    private int loseFlag;
    private int zfbFlag;
    private int jdFlag;
    private int tbFlag;
    private int comFlag;
    private int eduFlag;
    private int bankFlag;
    private int netFlag;
    private int netBankFlag;
    /**
     * Charges from the last calculationAmount call: interest, loan service fee and other fee. The
     * fee breakdown popup shows these values instead of computing new ones.
     */
    private double mInterest;
    private double mFee;
    private double mOtherFee;
    /**
     * The activity itself, stored in loadViewLayout. The bank card error toasts and setStatus read
     * it.
     */
    private Context context;
    /**
     * Unit suffix chosen from the product's rate type in processLogic. It stays null if the rate
     * type matches none of the four cases.
     */
    private String limitUnit;
    private LinearLayout llProductDetailInterest;
    /**
     * Bits the product requires, in ascending order. Each successful status reply rebuilds it, and
     * the apply branch of onClick walks it in the same order, so the earliest unverified item is
     * always the one the user is sent to.
     */
    private List<Integer> tempItem = new ArrayList<>();

    /**
     * Keeps user-dependent data current while the screen stays open. Registered in setListener and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login and logout change which user the server answers for, so the statuses, the
            // profile and the user info are all reloaded. Only getVertifyStatus checks for a
            // stored user id itself.
            if (action.equals("com.velvaren.group.loginsucc") || action.equals
                    ("com.yod.movie.all.loginout")) {
                getVertifyStatus();
                getUserBasicInfo();
                getUserInfo();
            }
            // The card list also changes when a card is bound or deleted, so those two extra
            // actions refresh only the bank cards.
            if (action.equals("com.velvaren.group.loginsucc") || action.equals
                    ("com.yod.movie.all.loginout") || action.equals
                    ("bindsuccess") || action.equals("deleteSuccess")) {
                getBankInfo();
            }
        }
    };
    /**
     * Fetches the user's bank cards and rebuilds bankCardList, which the apply button later passes
     * to CConfirmLoanActivity under "bankCardListvo". It needs requestQueue and bankCardList from
     * findViewById and context from loadViewLayout. It does not check for a stored user id itself.
     */
    public void getBankInfo() {

        // The request carries the user id, the temporary password, a timestamp and a sign. The
        // sign is derived from those three values plus AppConfig.sKey, so a fresh timestamp
        // changes the sign on every call.
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        // The sign input is the concatenation userid, temppass, timespan, key in that order; the
        // other three request methods build it the same way.
        String sign = sp.getUserId() + sp.getTempPasswd() + timespan +
                AppConfig.sKey;
        map.put("sign", CipherUtil.generatePassword(sign));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/user/bankcardinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // A null body is ignored and bankCardList keeps its previous contents.
                        if (result != null) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Result is compared as the string "1" here, while the other
                                // requests read it as an int. Any other result leaves the previous
                                // list untouched.
                                if (object.getString("Result").equals("1")) {
                                    JSONArray array = object.getJSONArray
                                            ("ReturnValue");
                                    // The list is cleared only after a successful result, so
                                    // failed replies keep the cards from the last good one. An
                                    // empty ReturnValue array leaves the list empty.
                                    bankCardList.clear();
                                    if (array != null) {
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length();
                                                 i++) {
                                                // org.json's getString and getBoolean throw
                                                // JSONException when a key is missing. The catch
                                                // below then leaves the list holding only the cards
                                                // parsed before the failing element.
                                                JSONObject jsonObject = array
                                                        .getJSONObject(i);
                                                BankCardInfo bankCardInfo =
                                                        new BankCardInfo();
                                                bankCardInfo.setId
                                                        (jsonObject.getString
                                                                ("Id"));
                                                bankCardInfo.setUserID
                                                        (jsonObject.getString
                                                                ("UserID"));
                                                bankCardInfo
                                                        .setProvinceName
                                                                (jsonObject
                                                                        .getString
                                                                                ("ProvinceName"));
                                                bankCardInfo.setCityName
                                                        (jsonObject
                                                                .getString
                                                                        ("CityName"));
                                                bankCardInfo.setBankId
                                                        (jsonObject.getString
                                                                ("BankId"));
                                                bankCardInfo.setBankAddress
                                                        (jsonObject.getString
                                                                ("BankAddress"));
                                                bankCardInfo
                                                        .setBankCardNumber
                                                                (jsonObject
                                                                        .getString
                                                                                ("BankCardNumber"));
                                                bankCardInfo.setCreateTime
                                                        (jsonObject.getString
                                                                ("CreateTime"));
                                                bankCardInfo.setIsDefault
                                                        (jsonObject
                                                                .getBoolean
                                                                        ("IsDefault"));
                                                // Cards are kept in server order; no default card is
                                                // moved to the front here.
                                                bankCardList.add(bankCardInfo);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connectivity failures get the no-network tip. Every other Volley error,
                        // such as a timeout or a server error response, gets the general network
                        // tip.
                        if (error instanceof NetworkError ||
                                error instanceof NoConnectionError) {
                            Toast.makeText(context, R.string.no_net_tip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.net_tip,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                map);
        // The request runs asynchronously, so bankCardList may still be empty if the user taps
        // apply before the reply arrives.
        requestQueue.add(postRequest);
    }

    /**
     * Sets the layout and stores the activity in context. Toasts and setStatus read context, so
     * this hook has to run before any reply is handled.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_product_detail_new);
        // Immersive layout is applied to the root view, the same view the soft keyboard helper
        // watches and the fee popup anchors to.
        setImmerseLayout(findViewById(R.id.rootview));
        context = this;
    }

    /**
     * Binds the views and creates requestQueue and bankCardList. Every request method below needs
     * these objects to exist before it is called.
     */
    @Override
    protected void findViewById() {
        // The queue is obtained through MyRequestQueue with the GET method, matching the method
        // all four requests use.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        rootview = (LinearLayout) findViewById(R.id.rootview);
        etCreditQuota = (BackEditText) findViewById(R.id.et_credit_quota);
        tvProductDetailTip = (TextView) findViewById(R.id
                .tv_product_detail_tip);
        tvProductDetailMonth = (TextView) findViewById(R.id
                .tv_product_detail_month);
        tvProductDetailAccount = (TextView) findViewById(R.id
                .tv_product_detail_account);
        tvProductDetailInterest = (TextView) findViewById(R.id
                .tv_product_detail_interest);
        rlLimitTime = (RelativeLayout) findViewById(R.id.rl_limit_time);
        mChart = (PieChart) findViewById(R.id.chart1);
        tvProductDetailAllFee = (TextView) findViewById(R.id
                .tv_product_detail_allFee);
        tvProductDetailShow = (TextView) findViewById(R.id
                .tv_product_detail_show);
        tvProductDetailQuota = (TextView) findViewById(R.id
                .tv_product_detail_quota);
        tvProductDetailLimit = (TextView) findViewById(R.id
                .tv_product_detail_limit);
        ivProductDetailShow = (ImageView) findViewById(R.id
                .iv_product_detail_show);
        tvProductDetailTitle = (TextView) findViewById(R.id
                .tv_product_detail_title);
        tvProductDetailAuth = (TextView) findViewById(R.id
                .tv_product_detail_auth);
        myPrslCampus = (ScrollView) findViewById(R.id.my_prsl_campus);
        rlProductLoanIdentity = (RelativeLayout) findViewById(R.id
                .rl_product_loan_identity);
        rlProductIdentifyPhoto = (RelativeLayout) findViewById(R.id
                .rl_product_identify_photo);
        rlProductLoanPhone = (RelativeLayout) findViewById(R.id
                .rl_product_loan_phone);
        rlProductLoanCredit = (RelativeLayout) findViewById(R.id
                .rl_product_loan_credit);
        rlProductCreditInvestigation = (RelativeLayout) findViewById(R.id
                .rl_product_credit_investigation);
        rlProductLoanInformation = (RelativeLayout) findViewById(R.id
                .rl_product_other_information);
        rlProductSocialSecurity = (RelativeLayout) findViewById(R.id
                .rl_product_social_security);
        rlProductAccumulationFund = (RelativeLayout) findViewById(R.id
                .rl_product_accumulation_fund);
        rlProductCreditOrder = (RelativeLayout) findViewById(R.id
                .rl_product_credit_order);
        rlProductLoseCredit = (RelativeLayout) findViewById(R.id
                .rl_product_lose_credit);
        rlProductZfbQuery = (RelativeLayout) findViewById(R.id
                .rl_product_zfb_query);
        rlProductJdQuery = (RelativeLayout) findViewById(R.id
                .rl_product_jd_query);
        rlProductTbQuery = (RelativeLayout) findViewById(R.id
                .rl_product_tb_query);
        rlProductCommerceReport = (RelativeLayout) findViewById(R.id
                .rl_product_commerce_report);
        rlProductEduQuery = (RelativeLayout) findViewById(R.id
                .rl_product_edu_query);
        rlBankElement = (RelativeLayout) findViewById(R.id.rl_bank_element);
        rlNetLoan = (RelativeLayout) findViewById(R.id.rl_net_loan);
        rlNetBank = (RelativeLayout) findViewById(R.id.rl_product_net_bank);

        tvIdentifyInfo = (TextView) findViewById(R.id.tv_identify_info);
        tvIdentifyPhoto = (TextView) findViewById(R.id.tv_identify_photo);
        tvIdentifyPhone = (TextView) findViewById(R.id.tv_identify_phone);
        tvIdentifyZhima = (TextView) findViewById(R.id.tv_identify_zhima);
        tvIdentifyInvestigation = (TextView) findViewById(R.id
                .tv_identify_investigation);
        tvIdentifyContract = (TextView) findViewById(R.id
                .tv_identify_contract);
        tvSocialSecurity = (TextView) findViewById(R.id
                .tv_social_security);
        tvAccumulationFund = (TextView) findViewById(R.id
                .tv_accumulation_fund);
        tvCreditOrder = (TextView) findViewById(R.id
                .tv_credit_order);
        tvLoseCredit = (TextView) findViewById(R.id
                .tv_lose_credit);
        tvZfbQuery = (TextView) findViewById(R.id
                .tv_zfb_query);
        tvJdQuery = (TextView) findViewById(R.id
                .tv_jd_query);
        tvTbQuery = (TextView) findViewById(R.id
                .tv_tb_query);
        tvCommerceReport = (TextView) findViewById(R.id
                .tv_commerce_report);
        tvEduQuery = (TextView) findViewById(R.id
                .tv_edu_query);
        tvBankElement = (TextView) findViewById(R.id
                .tv_bank_element);
        tvNetLoan = (TextView) findViewById(R.id
                .tv_net_loan);
        tvNetBank = (TextView) findViewById(R.id
                .tv_net_bank);
        llProductDetailInterest = (LinearLayout) findViewById(R.id
                .ll_product_detail_interest);
        // Created here rather than at the declaration so getBankInfo can clear it before it is
        // ever filled.
        bankCardList = new ArrayList<>();
    }

    /**
     * Routes every clickable row, the term row, the fee row, the detail links and the apply button
     * to onClick, then registers the broadcast receiver.
     */
    @Override
    protected void setListener() {
        rlLimitTime.setOnClickListener(this);
        llProductDetailInterest.setOnClickListener(this);
        tvProductDetailAuth.setOnClickListener(this);
        tvProductDetailShow.setOnClickListener(this);
        ivProductDetailShow.setOnClickListener(this);
        rlProductLoanIdentity.setOnClickListener(this);
        rlProductLoanPhone.setOnClickListener(this);
        rlProductLoanCredit.setOnClickListener(this);
        rlProductCreditInvestigation.setOnClickListener(this);
        rlProductLoanInformation.setOnClickListener(this);
        rlProductIdentifyPhoto.setOnClickListener(this);
        rlProductSocialSecurity.setOnClickListener(this);
        rlProductAccumulationFund.setOnClickListener(this);
        rlProductCreditOrder.setOnClickListener(this);
        rlProductLoseCredit.setOnClickListener(this);
        rlProductZfbQuery.setOnClickListener(this);
        rlProductJdQuery.setOnClickListener(this);
        rlProductTbQuery.setOnClickListener(this);
        rlProductCommerceReport.setOnClickListener(this);
        rlProductEduQuery.setOnClickListener(this);
        rlBankElement.setOnClickListener(this);
        rlNetLoan.setOnClickListener(this);
        rlNetBank.setOnClickListener(this);
        registerBoradcastReceiver();
    }

    /**
     * Listens for four actions: login success, logout, card bound and card deleted. The receiver
     * decides which of them refresh which data.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.velvaren.group.loginsucc");
        myIntentFilter.addAction("com.yod.movie.all.loginout");
        myIntentFilter.addAction("bindsuccess");
        myIntentFilter.addAction("deleteSuccess");
        // 注册广播
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Called from onDestroy to match the registration in setListener, using the same mContext.
     */
    private void unregisterBoradcastReceiver() {

        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }

    }

    /**
     * Cards parsed by getBankInfo in server order. The apply button passes this list as a whole to
     * the confirm screen.
     */
    private ArrayList<BankCardInfo> bankCardList;

    /**
     * Reads the product and fills the title, quota range, term range and term list. It then draws
     * the first calculation at the maximum quota and maximum term, starts the user requests when a
     * user id is stored, and recalculates whenever the soft keyboard closes.
     */
    @Override
    protected void processLogic() {
        // The next line dereferences the product, so the activity needs this extra to start.
        creditListvo = this.getIntent().getParcelableExtra("creditListvo");
        centifNum = creditListvo.getCertification();
        mPageMonth = creditListvo.getLimitMax();
        // Quotas are truncated to int for display and calculation; a maximum of 5000.8 becomes
        // 5000.
        mPrincipal = (int) creditListvo.getQuotaMax();
        tvProductDetailAccount.setText("" + mPrincipal);
        etCreditQuota.setText("" + (int) creditListvo.getQuotaMax());
        // Example: a minimum of 1000 and a maximum of 5000 show as "1000~5000元".
        tvProductDetailQuota.setText((int) creditListvo.getQuotaMin()
                + "~" + (int) creditListvo.getQuotaMax() + "元");
        tvProductDetailTitle.setText(creditListvo.getLoanCompany() + " | " +
                creditListvo.getLoanName());

        //设置弹出的月份
        for (int i = creditListvo.getLimitMin(); i < creditListvo.getLimitMax()
                + 1; i++) {
            months.add("" + i);
        }
        // mPosition is one-based, so the list size points at the last entry, the maximum term,
        // which the picker then preselects.
        mPosition = months.size();
        // The rate type picks the unit suffix: 1 day, 2 week, 3 month, 4 year. Other values leave
        // the unit null and the two term labels unset.
        switch (creditListvo.getRateType()) {
            case 1:
                limitUnit = "日";
                tvProductDetailMonth.setText(creditListvo.getLimitMax() +
                        limitUnit);
                tvProductDetailLimit.setText(creditListvo.getLimitMin() + "~" +
                        creditListvo.getLimitMax() + limitUnit);
                break;
            case 2:
                limitUnit = "周";
                tvProductDetailMonth.setText(creditListvo.getLimitMax() +
                        limitUnit);
                tvProductDetailLimit.setText(creditListvo.getLimitMin() + "~" +
                        creditListvo.getLimitMax() + limitUnit);
                break;
            case 3:
                limitUnit = "月";
                tvProductDetailMonth.setText(creditListvo.getLimitMax() +
                        limitUnit);
                tvProductDetailLimit.setText(creditListvo.getLimitMin() + "~" +
                        creditListvo.getLimitMax() + limitUnit);
                break;
            case 4:
                limitUnit = "年";
                tvProductDetailMonth.setText(creditListvo.getLimitMax() +
                        limitUnit);
                tvProductDetailLimit.setText(creditListvo.getLimitMin() + "~" +
                        creditListvo.getLimitMax() + limitUnit);
                break;
        }

        // The first chart uses the maximum quota and maximum term, matching the values just
        // written to the labels and the amount field.
        calculationAmount(mPrincipal, creditListvo.getLimitMax());

        // A stored user id that is empty or "-1" means no one is logged in. Then none of the user
        // data requests run, and the go* methods send the user to login instead.
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
            getVertifyStatus();
            getUserBasicInfo();
            getUserInfo();
            getBankInfo();
        }
        // Amount changes are picked up when the keyboard closes, not on every keystroke, so the
        // chart updates once per edit.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById
                (R.id.rootview));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new
                                                                     SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                                                                         @Override
                                                                         public void onSoftKeyboardOpened(int
                                                                                                                  keyboardHeightInPx) {

                                                                         }

                                                                         @Override
                                                                         public void onSoftKeyboardClosed() {
                                                                             // An empty field counts as 0, which then falls below
                                                                             // any positive minimum and only shows the toast.
                                                                             // Integer.parseInt throws NumberFormatException for
                                                                             // text that is not a whole number.
                                                                             int
                                                                                     quota =
                                                                                     Integer.parseInt(TextUtils
                                                                                             .isEmpty
                                                                                                     (etCreditQuota
                                                                                                             .getText()
                                                                                                             .toString
                                                                                                                     ()) ?
                                                                                             "0" :
                                                                                             etCreditQuota.getText()
                                                                                                     .toString());
                                                                             // An amount out of range only shows a toast. The
                                                                             // chart and labels keep the last valid calculation,
                                                                             // while the field keeps the typed value.
                                                                             if (quota > creditListvo
                                                                                     .getQuotaMax()) {
                                                                                 showShortToast("最高额度是" +
                                                                                         creditListvo
                                                                                                 .getQuotaMax());
                                                                             } else if (quota < creditListvo
                                                                                     .getQuotaMin()) {
                                                                                 showShortToast("最低额度是" +
                                                                                         creditListvo
                                                                                                 .getQuotaMin());
                                                                             } else {
                                                                                 // In-range amounts are recalculated with the last
                                                                                 // term chosen in the picker, or the maximum term if
                                                                                 // none was chosen.
                                                                                 calculationAmount(quota, mPageMonth);
                                                                             }

                                                                         }
                                                                     });

    }

    /**
     * Derives interest and both fees for an amount and a term, stores them for the fee popup, then
     * redraws the chart and labels. Interest is principal × rate × term. A fee type of 1 makes a
     * fee a rate on the principal; any other type makes it a flat amount. Example: 5000 at rate
     * 0.001 over 30 gives 150 interest, a type-1 loan fee of 0.02 gives 100, and a flat other fee
     * of 20 gives 20, so the charges slice is 270.
     */
    private void calculationAmount(int mPrincipal, int limit) {
        // Multiplying by 100.0 and then dividing by 100.0 forces double arithmetic; the value
        // equals principal × rate × limit.
        this.mInterest = mPrincipal * creditListvo.getLoanRate() * 100.0 /
                100.0 * limit;

        // A type-1 fee scales with the amount, so only that branch changes when the user edits the
        // quota; a flat fee stays the same.
        if (creditListvo.getLoanFeeType() == 1) {
            this.mFee = mPrincipal * creditListvo.getLoanFee() * 100.0 / 100.0;
        } else {
            this.mFee = creditListvo.getLoanFee();
        }

        if (creditListvo.getOtherFeeType() == 1) {
            this.mOtherFee = mPrincipal * creditListvo.getOtherFee() * 100.0 /
                    100.0;
        } else {
            this.mOtherFee = creditListvo.getOtherFee();
        }

        // The chart gets exactly two values, principal first and then interest plus both fees.
        // setData reads indices 0 and 1 and relies on this order.
        List<Double> mList = new ArrayList<>();
        mList.add(Double.parseDouble("" + mPrincipal));
        mList.add(this.mInterest + this.mFee + this.mOtherFee);
        //饼状图
        initPieChart(mList);
    }

    /**
     * Configures the chart on every call, not just once, then loads the data and plays the entry
     * animation again.
     */
    private void initPieChart(List<Double> mList) {
        mChart.setFocusableInTouchMode(true);
        mChart.setTouchEnabled(true);
        mChart.setFocusable(true);

        // With percent values on, slice values are shares of principal plus charges rather than
        // absolute amounts.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(0, 0, 0, 0);
        mChart.setDragDecelerationFrictionCoef(1f);
        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular" +
                ".ttf");
        mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
                "OpenSans-Light.ttf"));
        // The center text is empty, so the hole shows nothing even though center text drawing is
        // enabled.
        mChart.setCenterText("");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the chart's radius. The hole covers the middle of the pie,
        // which makes the chart a ring.
        mChart.setHoleRadius(65f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setDrawSliceText(false);
        // An angle of -90 starts the first slice, the principal, at the top of the circle, and
        // disabling rotation keeps it there.
        mChart.setRotationAngle(-90);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);

        Legend l = mChart.getLegend();
        // The legend is hidden; the amounts appear in the text views written by setData instead.
        l.setEnabled(false);
        setData(mList);
        // Animating both axes over 1400 ms replays the sweep every time the amount or term
        // changes.
        mChart.animateXY(1400, 1400);
    }

    /**
     * Expects the two-value list built by calculationAmount. Besides the chart, it writes the
     * principal, charges and total labels, so the labels and the chart always come from the same
     * numbers. A null list leaves both unchanged.
     */
    private void setData(List<Double> mList) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values
        // can be drawn above each other.
        if (mList != null) {
            // Values go through their string form to become floats. Index 0 is the principal slice
            // and index 1 the charges slice, and each needs its own x index.
            yVals1.add(new Entry(Float.parseFloat("" + String.valueOf(mList
                    .get(0))), 0));
            yVals1.add(new Entry(Float.parseFloat("" + String.valueOf(mList
                    .get(1))), 1));
            ArrayList<String> xVals = new ArrayList<String>();
            // Percentage strings come from Utils.decimal2percent and serve as the x labels.
            parts.add(Utils.decimal2percent("" + String.valueOf(mList.get(0))));
            parts.add(Utils.decimal2percent("" + String.valueOf(mList.get(1))));
            tvProductDetailAccount.setText("" + mList.get(0).intValue());
            MyLog.d("dd", "mList.get(1)-------" + String.valueOf(mList.get(1)));
            // Charges and total are rounded to whole numbers. Example: a principal of 5000 and
            // charges of 270.4 show 270 and "5270 元".
            tvProductDetailInterest.setText((int) Arith.round(mList.get(1), 0)
                    + "");
            tvProductDetailAllFee.setText((int) Arith.round(mList.get(0) + mList
                    .get(1), 0) + " 元");
            // Exactly two labels are taken, one per slice.
            for (int i = 0; i < 2; i++)
                xVals.add(parts.get(i));

            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setSliceSpace(0f);
            // Selection shift is the distance a tapped slice moves outward; touch highlighting is
            // enabled in initPieChart.
            dataSet.setSelectionShift(5f);

            // add a lot of colors
            dataSet.setDrawValues(false);
            // The palette is repeated five times and holo blue is appended. The dataset assigns
            // colors by entry index, so the two slices take the first two palette colors.
            ArrayList<Integer> colors = new ArrayList<Integer>();

            for (int c : ColorTemplate.VORDIPLOM_COLORS2)
                colors.add(c);

            for (int c : ColorTemplate.VORDIPLOM_COLORS2)
                colors.add(c);

            for (int c : ColorTemplate.VORDIPLOM_COLORS2)
                colors.add(c);

            for (int c : ColorTemplate.VORDIPLOM_COLORS2)
                colors.add(c);

            for (int c : ColorTemplate.VORDIPLOM_COLORS2)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());
            dataSet.setColors(colors);
            // Passing the x labels and the one dataset together keeps labels aligned with entries
            // by index.
            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(tf);
            mChart.setData(data);

            // undo all highlights
            mChart.highlightValues(null);
            // Redraws right away with the new data; the animation started in initPieChart runs
            // over it.
            mChart.invalidate();
        }
    }

    /**
     * Fetches the user's basic profile into userBasicInfo through Gson. The go* methods treat a
     * null profile, or one whose return value id is not above 0, as identity not yet verified, so
     * until this reply arrives they show that toast. It does not check for a stored user id
     * itself.
     */
    private void getUserBasicInfo() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        String sign = sp.getUserId() + sp.getTempPasswd() + timespan +
                AppConfig.sKey;
        map.put("sign", CipherUtil.generatePassword(sign));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/GetUserBasicInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObject;
                        try {
                            // A null body keeps the previous profile.
                            if (result == null) {
                                return;
                            }
                            jsonObject = new JSONObject(result);
                            // Other results keep the previous userBasicInfo instead of clearing
                            // it.
                            if (jsonObject.getInt("Result") == 1) {
                                // The whole reply, wrapper fields included, is mapped onto
                                // UserBasicInfo, which therefore mirrors the reply's layout with a
                                // return value inside.
                                userBasicInfo = new Gson().fromJson(result, new
                                        TypeToken<UserBasicInfo>() {
                                        }.getType());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError ||
                                error instanceof NoConnectionError) {
                            Toast.makeText(mContext, R.string.no_net_tip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.net_tip,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                map);
        requestQueue.add(postRequest);
    }

    /**
     * Fetches the user's verification statuses. For each certification bit set in the product's
     * mask, it shows that row, sets the row's status badge and stores the status in the matching
     * flag. It runs only when a user id is stored.
     */
    private void getVertifyStatus() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<>();
            map.put("userid", sp.getUserId());
            map.put("temppass", sp.getTempPasswd());
            map.put("timespan", timespan);
            String sign = sp.getUserId() + sp.getTempPasswd() + timespan
                    + AppConfig.sKey;
            map.put("sign", CipherUtil.generatePassword(sign));
            MyRequest postRequest = new MyRequest(Request.Method.GET,
                    "api/xindai/GetUserAuthStatu",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            JSONObject jsonObject;
                            try {
                                if (result == null) {
                                    return;
                                }
                                jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("Result") == 1) {
                                    vertifyStatus = new Gson()
                                            .fromJson(result, new
                                                    TypeToken<VertifyStatus>
                                                            () {
                                                    }.getType());
                                    // tempItem is emptied on every successful reply before being
                                    // rebuilt, so a refresh after a verification screen does not
                                    // add duplicates.
                                    if (tempItem.size() != 0) {
                                        tempItem.clear();
                                    }
                                    if (vertifyStatus != null) {
                                        // walk the certification bits required by the product
                                        for (int i = 0; i <
                                                centification.length &&
                                                centification[i] <=
                                                        centifNum; i++) {
                                            // Example: a mask of 13 (1 + 4 + 8) adds identity at
                                            // bit 1, skips 2, adds contacts at 4 and phone at 8,
                                            // then stops because 16 exceeds 13; tempItem ends as
                                            // [1, 4, 8].
                                            if ((centifNum &
                                                    centification[i]) >
                                                    0) {
                                                showCenty = centification[i];
                                                tempItem.add(showCenty);
                                                // Each case pairs one bit with its row, its badge
                                                // and its flag. A new certification bit needs a case
                                                // here and a matching case in the apply walk in
                                                // onClick.
                                                switch (showCenty) {
                                                    case 0x0001:
                                                        rlProductLoanIdentity.setVisibility(View.VISIBLE);
                                                        // The badge and the flag read the same status value;
                                                        // the flag is what the go* method checks later.
                                                        setStatus(vertifyStatus.getReturnValue()
                                                                .getBasic(), tvIdentifyInfo);
                                                        identityFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getBasic();
                                                        break;
                                                    case 0x0002:
                                                        rlProductIdentifyPhoto.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getIdCardImg(),
                                                                        tvIdentifyPhoto);
                                                        photoFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getIdCardImg();
                                                        break;
                                                    case 0x0004:
                                                        // Bit 4 belongs to the contacts row, whose click
                                                        // routes to goInfomation and whose flag is
                                                        // contractFlag.
                                                        rlProductLoanInformation.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getContact(),
                                                                        tvIdentifyContract);
                                                        contractFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getContact();
                                                        break;
                                                    case 0x0008:
                                                        // Bit 8 is the phone carrier report; its status
                                                        // comes from the mobile report field of the reply.
                                                        rlProductLoanPhone.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getMobilReport(),
                                                                        tvIdentifyPhone);
                                                        phoneFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getMobilReport();
                                                        break;
                                                    case 0x0010:
                                                        rlProductLoanCredit.setVisibility(View.VISIBLE);
                                                        setStatus(vertifyStatus.getReturnValue().getZmCredit()
                                                                , tvIdentifyZhima);
                                                        zhimaFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getZmCredit();
                                                        break;
                                                    case 0x0020:
                                                        rlProductCreditInvestigation.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getZxReport(),
                                                                        tvIdentifyInvestigation);
                                                        zxinFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getZxReport();
                                                        break;
                                                    case 0x0040:
                                                        rlProductSocialSecurity.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getSheBao(),
                                                                        tvSocialSecurity);
                                                        socialFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getSheBao();
                                                        break;
                                                    case 0x0080:
                                                        rlProductAccumulationFund.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getGongJiJin(),
                                                                        tvAccumulationFund);
                                                        fundFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getGongJiJin();
                                                        break;
                                                    case 0x0100:
                                                        rlProductCreditOrder.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getEmailBill(),
                                                                        tvCreditOrder);
                                                        billFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getEmailBill();
                                                        break;
                                                    case 0x0200:
                                                        rlProductLoseCredit.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getDishonest(),
                                                                        tvLoseCredit);
                                                        loseFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getDishonest();
                                                        break;
                                                    case 0x0400:
                                                        rlProductZfbQuery.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getAlipayInfo(),
                                                                        tvZfbQuery);
                                                        zfbFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getAlipayInfo();
                                                        break;
                                                    case 0x0800:
                                                        rlProductJdQuery.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getJdInfo(),
                                                                        tvJdQuery);
                                                        jdFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getJdInfo();
                                                        break;
                                                    case 0x1000:
                                                        rlProductTbQuery.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getTBinfo(),
                                                                        tvTbQuery);
                                                        tbFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getTBinfo();
                                                        break;
                                                    case 0x2000:
                                                        rlProductCommerceReport.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getECommerce(),
                                                                        tvCommerceReport);
                                                        comFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getECommerce();
                                                        break;
                                                    case 0x4000:
                                                        rlProductEduQuery.setVisibility(View.VISIBLE);
                                                        setStatus(vertifyStatus.getReturnValue().getEducation(),
                                                                tvEduQuery);
                                                        eduFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getEducation();
                                                        break;
                                                    case 0x8000:
                                                        rlBankElement.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getBank4element(),
                                                                        tvBankElement);
                                                        bankFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getBank4element();
                                                        break;
                                                    case 0x10000:
                                                        rlNetLoan.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getLoanQuery(),
                                                                        tvNetLoan);
                                                        netFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getLoanQuery();
                                                        break;
                                                    case 0x20000:
                                                        rlNetBank.setVisibility(View.VISIBLE);
                                                        setStatus
                                                                (vertifyStatus
                                                                                .getReturnValue()
                                                                                .getWangYin(),
                                                                        tvNetBank);
                                                        netBankFlag =
                                                                vertifyStatus
                                                                        .getReturnValue()
                                                                        .getWangYin();
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, so the rows and tempItem keep whatever the
                            // last successful reply produced.
                            MyLog.d("cc", "error: " + error);
                        }
                    },
                    map);
            // Runs asynchronously; until the reply arrives, tempItem may be empty and the apply
            // button does nothing.
            requestQueue.add(postRequest);
        }
    }

    /**
     * Fetches the full user record into userInfo through UserInfoParser. The same reply also
     * signals an expired session, which logs the user out and opens the login screen. It does not
     * check for a stored user id itself.
     */
    public void getUserInfo() {
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        String sign = sp.getUserId() + sp.getTempPasswd() + timespan +
                AppConfig.sKey;
        map.put("sign", CipherUtil.generatePassword(sign));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/user/getuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        JSONObject jsonObject;
                        if (result != null) {
                            try {
                                jsonObject = new JSONObject(result);
                                // Only a successful result with a non-null return value replaces
                                // userInfo; otherwise the previous value stays.
                                if (jsonObject.getInt("Result") == 1) {
                                    UserInfoParser userInfoParser = new
                                            UserInfoParser();
                                    UserInfoEntity userInfoEntity = userInfoParser.parseJSON(result);
                                    if (userInfoEntity != null && userInfoEntity.getReturnValue() !=
                                            null) {
                                        userInfo =
                                                userInfoEntity
                                                        .getReturnValue();
                                    }
                                } else if (jsonObject.getString("errorCode")
                                        .equals("9996")) {
                                    // Error code 9996 ends the session. Stored data is cleared,
                                    // the logout action is broadcast to every receiver (this
                                    // activity's own among them), and the login screen opens.
                                    Toast
                                            .makeText(context, R.string
                                                    .relogin,
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                    sp.clear();
                                    Intent intent = new Intent();
                                    // The action string matches the one registered in
                                    // registerBoradcastReceiver, so this activity's own receiver
                                    // also reacts to it.
                                    intent.setAction("com.yod.movie.all" +
                                            ".loginout");
                                    mContext.sendBroadcast(intent);
                                    // One Intent carries the broadcast action and then the login
                                    // class. The explicit class decides which activity starts.
                                    intent.setClass(mContext, CLoginActivity
                                            .class);
                                    mContext.startActivity(intent);

                                } else {
                                    // Any other failure shows the server's Msg text as a toast.
                                    showShortToast(new JSONObject(result)
                                            .getString("Msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError ||
                                error instanceof NoConnectionError) {
                            Toast.makeText(mContext, R.string.no_net_tip,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.net_tip,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                map);
        requestQueue.add(postRequest);
    }

    /**
     * Full user record from getUserInfo, passed to the identity screen and the confirm screen. It
     * is null until the first successful reply.
     */
    private UserInfo userInfo;

    /**
     * Maps a status code to badge text and background: -1 failed (red), 0 not verified (gray), 2
     * in progress (blue), 1 verified (green). Any other code leaves the badge as it was.
     */
    private void setStatus(int type, TextView tv) {
        switch (type) {
            case -1:
                tv.setText(R.string.fail_identity);
                // Drawables are resolved through context, which loadViewLayout sets.
                tv.setBackground(context.getResources().getDrawable(R.drawable
                        .common_btn_red));
                break;
            case 0:
                tv.setText(R.string.no_identity);
                tv.setBackground(context.getResources().getDrawable(R.drawable
                        .common_btn_grayless));
                break;
            case 2:
                tv.setText(R.string.identity_do);
                tv.setBackground(context.getResources().getDrawable(R.drawable
                        .common_blue_btn));
                break;
            case 1:
                tv.setText(R.string.had_identity);
                tv.setBackground(context.getResources().getDrawable(R.drawable
                        .common_btn_green));
                break;
        }
    }

    private int hadVertify;

    private boolean iskeydown = false;

    /**
     * Back finishes the activity and reports the key as handled; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iskeydown = true;
            finish();
            ret = true;
        } else {
            iskeydown = false;
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Handles every registered view. loanPagevo is rebuilt from the current on-screen texts before
     * the switch, so any screen opened below gets the values currently shown, including a typed
     * amount that failed the range check.
     */
    @Override
    public void onClick(View v) {
        loanPagevo = new LoanPagevo();
        loanPagevo.setUserMoney(etCreditQuota.getText().toString());
        // The limit text includes the unit suffix, for example "12月" for twelve months.
        loanPagevo.setUserLimit(tvProductDetailMonth.getText().toString());
        loanPagevo.setUserAccount(tvProductDetailAccount.getText().toString
                ());
        loanPagevo.setUserInterest(tvProductDetailInterest.getText()
                .toString());
        switch (v.getId()) {
            case R.id.rl_limit_time:
                DataPickerDialog.Builder builder = new DataPickerDialog
                        .Builder(this);
                // The picker opens on the remembered term. Its title is set to the cancel text.
                chooseDialog = builder.setData(months).setSelection(mPosition
                        - 1).setTitle
                        ("取消").setOnDataSelectedListener(new
                                                                 DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        // Stores the one-based position so the next opening preselects this term.
                        // It then recalculates with the typed amount, without the quota range
                        // check the keyboard path applies; an empty field computes with 0.
                        mPosition = position + 1;
                        tvProductDetailMonth.setText(months.get(position) + limitUnit);
                        // mPageMonth follows the picker so later keyboard-triggered recalculations
                        // use the chosen term.
                        mPageMonth = Integer.parseInt(months.get(position));
                        int quota = Integer.parseInt(TextUtils.isEmpty(etCreditQuota.getText()
                                .toString()) ? "0" : etCreditQuota.getText().toString());
                        calculationAmount(quota, mPageMonth);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create();
                chooseDialog.show();
                break;
            case R.id.ll_product_detail_interest:
                // The fee breakdown popup is anchored to the root view and shows the charges of
                // the last calculation.
                showPopwindow(rootview);
                break;
            case R.id.tv_product_detail_show:
            case R.id.iv_product_detail_show:
                // Opens the product's second detail page with the same product extra.
                startActivity(new Intent(this, CProductDetail2Activity.class)
                        .putExtra("creditListvo",
                        creditListvo));
                break;
            case R.id.rl_product_loan_identity:
                goIdentify();
                break;
            case R.id.rl_product_loan_phone:
                goMobileReport();
                break;
            case R.id.rl_product_other_information:
                goInfomation();
                break;
            case R.id.rl_bank_element:
                goBankElement();
                break;
            case R.id.rl_product_identify_photo:
                goPhoto();
                break;
            case R.id.rl_product_credit_investigation:
                goZxReport();
                break;
            case R.id.rl_net_loan:
                goLoanNet();
                break;
            case R.id.rl_product_lose_credit:
                goDishonest();
                break;
            case R.id.rl_product_edu_query:
                goEducation();
                break;
            case R.id.rl_product_jd_query:
                goJdInfo();
                break;
            case R.id.rl_product_tb_query:
                goTBinfo();
                break;
            case R.id.rl_product_zfb_query:
                goAlipayInfo();
                break;
            case R.id.rl_product_loan_credit:
                goZhiMaCredit();
                break;
            case R.id.rl_product_social_security:
                goSheBao();
                break;
            case R.id.rl_product_accumulation_fund:
                goGonJiJin();
                break;
            case R.id.rl_product_net_bank:
                goNetBank();
                break;
            case R.id.rl_product_credit_order:
                goCreditBill();
                break;
            case R.id.rl_product_commerce_report:
                goEcommerce();
                break;
            // Apply button. Logged-in users are checked against every required item in ascending
            // bit order; anyone else is sent to login.
            case R.id.tv_product_detail_auth:
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                        .equals("-1")) {
                    // With no status reply yet, or a product that requires no items, nothing
                    // happens on this click.
                    if (vertifyStatus != null) {
                        // Inside each case, break leaves only the switch, while continue moves to
                        // the next required item. A verified item that is not last continues. The
                        // last verified item breaks, reaches the code after the switch and opens
                        // the confirm screen. An unverified item opens its own verification
                        // screen, sets isJump, and the loop then stops.
                        for (int i = 0; i < tempItem.size(); i++) {
                            boolean isJump = false;
                            switch (tempItem.get(i)) {
                                // Bit 1 is always first in tempItem when present, so checking size
                                // > 1 gives the same outcome as the last-index test the other
                                // cases use.
                                case 0x0001:
                                    if (vertifyStatus.getReturnValue()
                                            .getBasic() == 1) {
                                        if (tempItem.size() > 1) {
                                            continue;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        // Only the first unverified item in bit order is handled
                                        // per click, along with a toast naming it; the user taps
                                        // apply again after finishing it.
                                        goIdentify();
                                        isJump = true;
                                        showShortToast("请认证个人身份信息");
                                        break;
                                    }
                                case 0x0002:
                                    if (vertifyStatus.getReturnValue()
                                            .getIdCardImg() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goPhoto();
                                        isJump = true;
                                        showShortToast("请认证身份证照片");
                                        break;
                                    }
                                case 0x0004:
                                    if (vertifyStatus.getReturnValue()
                                            .getContact() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goInfomation();
                                        isJump = true;
                                        showShortToast("请认证联系人信息");
                                        break;
                                    }
                                case 0x0008:
                                    if (vertifyStatus.getReturnValue()
                                            .getMobilReport() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goMobileReport();
                                        isJump = true;
                                        showShortToast("请认证手机运营商");

                                        break;
                                    }
                                case 0x0010:
                                    if (vertifyStatus.getReturnValue()
                                            .getZmCredit() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goZhiMaCredit();
                                        isJump = true;
                                        showShortToast("请认证芝麻信用");

                                        break;
                                    }
                                case 0x0020:
                                    if (vertifyStatus.getReturnValue()
                                            .getZxReport() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goZxReport();
                                        isJump = true;
                                        showShortToast("请认证征信报告");
                                        break;
                                    }
                                case 0x0040:
                                    if (vertifyStatus.getReturnValue()
                                            .getSheBao() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goSheBao();
                                        isJump = true;
                                        showShortToast("请认证社保");
                                        break;
                                    }
                                case 0x0080:
                                    if (vertifyStatus.getReturnValue()
                                            .getGongJiJin() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goGonJiJin();
                                        isJump = true;
                                        showShortToast("请认证公积金");
                                        break;
                                    }

                                case 0x0100:
                                    if (vertifyStatus.getReturnValue()
                                            .getEmailBill() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goCreditBill();
                                        isJump = true;
                                        showShortToast("请认证信用卡账单");
                                        break;
                                    }
                                case 0x0200:
                                    if (vertifyStatus.getReturnValue()
                                            .getDishonest() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goDishonest();
                                        isJump = true;
                                        showShortToast("请认证失信报告");
                                        break;
                                    }
                                case 0x0400:
                                    if (vertifyStatus.getReturnValue()
                                            .getAlipayInfo() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goAlipayInfo();
                                        isJump = true;
                                        showShortToast("请认证支付宝查询");
                                        break;
                                    }
                                case 0x0800:
                                    if (vertifyStatus.getReturnValue()
                                            .getJdInfo() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goJdInfo();
                                        isJump = true;
                                        showShortToast("请认证京东查询");
                                        break;
                                    }
                                case 0x1000:
                                    if (vertifyStatus.getReturnValue()
                                            .getTBinfo() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goTBinfo();
                                        isJump = true;
                                        showShortToast("请认证淘宝查询");
                                        break;
                                    }
                                case 0x2000:
                                    if (vertifyStatus.getReturnValue()
                                            .getECommerce() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goEcommerce();
                                        isJump = true;
                                        showShortToast("请认证电商报告");
                                        break;
                                    }
                                case 0x4000:
                                    if (vertifyStatus.getReturnValue()
                                            .getEducation() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goEducation();
                                        isJump = true;
                                        showShortToast("请认证学历查询");
                                        break;
                                    }
                                case 0x8000:
                                    if (vertifyStatus.getReturnValue()
                                            .getBank4element() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goBankElement();
                                        isJump = true;
                                        showShortToast("请实名认证银行卡");
                                        break;
                                    }
                                case 0x10000:
                                    if (vertifyStatus.getReturnValue()
                                            .getLoanQuery() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goLoanNet();
                                        isJump = true;
                                        showShortToast("请认证网贷查询");
                                        break;
                                    }
                                case 0x20000:
                                    if (vertifyStatus.getReturnValue()
                                            .getWangYin() == 1) {
                                        if (i == tempItem.size() - 1) {
                                            break;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        goNetBank();
                                        isJump = true;
                                        showShortToast("请认证网银查询");
                                        break;
                                    }
                            }
                            // Stops the walk after a redirect so only one verification screen
                            // opens per click.
                            if (isJump) {
                                break;
                            }
                            // Reached only when the last required item is verified, so every
                            // earlier one was verified too. The confirm screen receives the
                            // product, the current loan page values, the profile, the card list
                            // and the user info, each possibly still null if its reply has not
                            // arrived.
                            intent = new Intent(this, CConfirmLoanActivity.class);
                            intent.putExtra("creditListvo", creditListvo);
                            intent.putExtra("loanPagevo", loanPagevo);
                            intent.putExtra("userBasicInfo", userBasicInfo);
                            intent.putExtra("bankCardListvo", bankCardList);
                            intent.putExtra("userInfo", userInfo);
                            startActivity(intent);
                        }
                    }

                } else {
                    // Without a stored user id, apply goes straight to the login screen.
                    intent = new Intent(this, CLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Opens ApplyLoanActivity under request code 50 for every status except 2, which only shows an
     * in-progress toast. A verified user also gets the product and loanPagevo extras, and both
     * branches pass fromFlag 1. Unlike the later steps, this one does not require userBasicInfo to
     * have an id.
     */
    private void goIdentify() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            // identityFlag is 0 until a status reply arrives, so the identity screen opens as for
            // a first-time user.
            switch (identityFlag) {
                case -1:
                case 0:
                    intent = new Intent(this, ApplyLoanActivity.class);
                    intent.putExtra("userBasicInfo", userBasicInfo);
                    intent.putExtra("userInfo", userInfo);
                    intent.putExtra("fromFlag", 1);
                    startActivityForResult(intent, 50);
                    break;
                case 2:
                    showShortToast("认证中");
                    break;
                case 1:
                    intent = new Intent(this, ApplyLoanActivity.class);
                    intent.putExtra("creditListvo", creditListvo);
                    intent.putExtra("userInfo", userInfo);
                    intent.putExtra("loanPagevo", loanPagevo);
                    intent.putExtra("userBasicInfo", userBasicInfo);
                    intent.putExtra("fromFlag", 1);
                    startActivityForResult(intent, 50);
                    break;
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the contacts screen PerfectActivity under request code 51 once the profile has an id.
     * Statuses -1 and 0 pass only the profile; status 1 also passes the product and loanPagevo;
     * status 2 only toasts.
     */
    private void goInfomation() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            // A profile id above 0 gates every step after identity. A null profile, including one
            // whose reply has not arrived yet, shows the identity-first toast.
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (contractFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, PerfectActivity.class);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        intent.putExtra("fromFlag", 1);
                        startActivityForResult(intent, 51);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        intent = new Intent(this, PerfectActivity.class);
                        intent.putExtra("creditListvo", creditListvo);
                        intent.putExtra("loanPagevo", loanPagevo);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        intent.putExtra("fromFlag", 1);
                        startActivityForResult(intent, 51);
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the carrier verification screen under request code 52 when the phone status is -1 or
     * 0. A verified or in-progress status only shows a toast.
     */
    private void goMobileReport() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (phoneFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CIdentityPhoneActivity
                                .class);
                        startActivityForResult(intent, 52);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }

            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the ID card photo screen with the profile under request code 53 when the photo status
     * is -1 or 0; other handled statuses only toast.
     */
    private void goPhoto() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (photoFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CAuthenticationAty
                                .class);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        startActivityForResult(intent, 53);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    private void goZhiMaCredit() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {

            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the credit report screen with the profile when the status is -1 or 0. It uses
     * startActivity, so onActivityResult is not called and the statuses are not reloaded when that
     * screen closes.
     */
    private void goZxReport() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (zxinFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this,
                                CCreditReportActivity.class);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        startActivity(intent);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens city selection with type "64", the same value as the social security bit 0x40, under
     * request code 34. No status is checked here, so it opens even when this item is already
     * verified.
     */
    private void goSheBao() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                intent = new Intent(this, SocialCitySeleActivity.class);
                intent.putExtra("from", "forward");
                intent.putExtra("type", "64");
                startActivityForResult(intent, 34);
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Same city selection as goSheBao but with type "128", the value of the housing fund bit 0x80,
     * and the same request code 34; no status check either.
     */
    private void goGonJiJin() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                intent = new Intent(this, SocialCitySeleActivity.class);
                intent.putExtra("from", "forward");
                intent.putExtra("type", "128");
                startActivityForResult(intent, 34);
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * The credit card bill item opens CNetBankActivity under request code 56 when its status is -1
     * or 0.
     */
    private void goCreditBill() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (billFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CNetBankActivity.class);
                        startActivityForResult(intent, 56);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the dishonesty record screen with the profile under request code 57 when its status is
     * -1 or 0.
     */
    private void goDishonest() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (loseFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CLoseCreditActivity.class);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        startActivityForResult(intent, 57);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the Alipay query screen under request code 58 when its status is -1 or 0.
     */
    private void goAlipayInfo() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (zfbFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CZfbQueryActivity.class);
                        startActivityForResult(intent, 58);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the JD query screen under request code 59 when its status is -1 or 0.
     */
    private void goJdInfo() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals
                ("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (jdFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CJdQueryActivity.class);
                        startActivityForResult(intent, 59);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the Taobao query screen under request code 60 when its status is -1 or 0.
     */
    private void goTBinfo() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals
                ("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (tbFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CTbQureyActivity.class);
                        startActivityForResult(intent, 60);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    private void goEcommerce() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals
                ("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {

            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the education query screen under request code 62 when its status is -1 or 0.
     */
    private void goEducation() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (eduFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CEducationQueryActivity
                                .class);
                        startActivityForResult(intent, 62);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        }
    }

    /**
     * Opens bank card verification with the profile under request code 63 when the bank status is
     * -1 or 0.
     */
    private void goBankElement() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (bankFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this,
                                CBankCardAuthAty.class);
                        intent.putExtra("userBasicInfo", userBasicInfo);
                        startActivityForResult(intent, 63);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens the online loan query screen under request code 64 when its status is -1 or 0.
     */
    private void goLoanNet() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (netFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CNetLoanActivity.class);
                        startActivityForResult(intent, 64);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Opens CNetBankActivity, the same screen the credit card bill item uses, but under request
     * code 65 and only when the online bank status is -1 or 0.
     */
    private void goNetBank() {
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId()
                .equals("-1")) {
            if (userBasicInfo != null && userBasicInfo.getReturnValue()
                    .getId() > 0) {
                switch (netBankFlag) {
                    case -1:
                    case 0:
                        intent = new Intent(this, CNetBankActivity.class);
                        startActivityForResult(intent, 65);
                        break;
                    case 2:
                        showShortToast("认证中");
                        break;
                    case 1:
                        showShortToast("已认证成功");
                        break;
                }
            } else {
                showShortToast("请先认证个人身份信息");
            }
        } else {
            startActivity(new Intent(this, CLoginActivity.class));
        }
    }

    /**
     * Only the result code matters; request codes are ignored. On any listed code the statuses and
     * the profile are reloaded, which rebuilds tempItem, the badges and the flags. userInfo and
     * the bank cards are not refetched here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        if (resultCode == 20 || resultCode == 23 || resultCode == 24 ||
                resultCode == 25 || resultCode == 26
                || resultCode == 27 || resultCode == 28 || resultCode == 30 ||
                resultCode == 31) {
            getVertifyStatus();
            getUserBasicInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the base class tears down, matching the registration
        // made through the same mContext.
        unregisterBoradcastReceiver();
        super.onDestroy();

    }

    /**
     * Shows the fee breakdown from the last calculationAmount call in a popup the size of the
     * display, centered on anchor. Interest and both fees are rounded to two decimals.
     */
    private void showPopwindow(View anchor) {

        final PopupWindow window;
        int[] location = new int[2];
        // The anchor's screen location is only logged; placement uses gravity instead.
        anchor.getLocationOnScreen(location);
        View popupView = mContext.getLayoutInflater().inflate(R.layout
                .pop_product_detail_interest, null);
        MyLog.d("dd", "location-------" + location[0] + "------" + location[1]);
        // Width and height come from the display size, so the popup's background covers the whole
        // screen behind its content.
        window = new PopupWindow(popupView, Utils.getDisplayWidth(mContext),
                Utils.getDefaultDisplayHigth(mContext));
        TextView tvPopInsteret = (TextView) popupView.findViewById(R.id
                .tv_pop_insteret);
        TextView tvPopServiceFee = (TextView) popupView.findViewById(R.id
                .tv_pop_service_fee);
        TextView tvPopOtherFee = (TextView) popupView.findViewById(R.id
                .tv_pop_other_fee);
        ImageView ivPopClose = (ImageView) popupView.findViewById(R.id
                .iv_pop_close);
        // These values are the stored fields, so they match the chart only while no new
        // calculation has run since.
        tvPopInsteret.setText("" + Arith.round(mInterest, 2));
        tvPopServiceFee.setText("" + Arith.round(mFee, 2));
        tvPopOtherFee.setText("" + Arith.round(mOtherFee, 2));
        ivPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The background drawable, focus and outside-touchable flags together let taps outside the
        // content and the back key dismiss the popup, in addition to the close icon.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor
                ("#aa000000")));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        // Centered on the anchor's window, with no offset.
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}
