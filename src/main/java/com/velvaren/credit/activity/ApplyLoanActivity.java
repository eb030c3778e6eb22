/*
 * Collects a borrower's identity and financial profile on one form, prefills it from a
 * UserBasicInfo passed in the launching Intent, and sends it to the server as a signed GET
 * request. The overridden hooks inflate the layout, bind the views, attach listeners and read the
 * Intent. processLogic writes into views bound in findViewById, so it must run after that hook.
 * Each choice row opens an action sheet that sets both a label and an int code field (education,
 * shebao, car, house, career, years). These code fields are the state shared by the prefill, the
 * sheets and the request. Tapping submit runs submit() for validation, then a confirmation dialog,
 * then postApplyInfo(), which calls submitApplyInfo() on a worker thread and reports the outcome
 * through handler on the main thread.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.LoanPagevo;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.dialog.ActionSheetDialog;
import com.velvaren.credit.dialog.ConfirmApplyDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen listens for its own clicks: every selectable row, the submit button and the agreement
 * link all route to onClick below.
 */
public class ApplyLoanActivity extends CBaseActivity implements View.OnClickListener {
    private TextView commonTitle;
    private EditTextWithClearButon etCreditId;
    private EditTextWithClearButon etCreditName;
    private EditTextWithClearButon etCreditMoney;
    private EditText etCreditIncome;
    private EditText etCreditYears;
    private RelativeLayout llCreditEducation;
    private RelativeLayout llCreditSocial;
    private RelativeLayout llCreditCar;
    private RelativeLayout llCreditHouse;
    private RelativeLayout llCreditOccupation;
    private RelativeLayout rlCreditIncome;
    private LinearLayout llCreditYears;
    private TextView tvCreditEducation;
    private TextView tvCreditSocial;
    private TextView tvCreditCar;
    private TextView tvCreditHouse;
    private TextView tvCreditOccupation;
    private TextView tvCreditYears;
    private Button tvCommint;
    private CheckBox tvRegReadexplain;
    private TextView tvAgreement, applyIncome, creditYears;
    private ConfirmApplyDialog confirmApplyDialog;
    private UserBasicInfo userBasicInfo;
    /**
     * Codes 0-3 in the order of the education sheet items. Until the user picks or the prefill
     * runs, it keeps the int default 0.
     */
    private int education;
    private int shebao;
    private int car;
    private int house;
    private int career;
    /**
     * Holds the education code read from the server during prefill. Only education, which is
     * copied from it, is sent.
     */
    private int level;
    private int years;
    private UserInfo userInfo;
    private String realityName;
    private String idCard;
    /**
     * Read from the Intent with default 0. Only the value 1 pulls creditListvo and loanPagevo.
     */
    private int fromFlag;
    private CreditListvo.ReturnValueEntity.ListEntity creditListvo;
    private LoanPagevo loanPagevo;
    /**
     * Written in submitApplyInfo just before createAuth reads it. The same string is sent as the
     * Date header, so the signed text and the header carry one value.
     */
    private String authDate;

    @Override
    protected void loadViewLayout() {
        // The layout must be inflated before R.id.rootview can be found for the immersive setup.
        setContentView(R.layout.activity_apply_loan);
        setImmerseLayout(findViewById(R.id.rootview));
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("个人身份信息");
        etCreditName = (EditTextWithClearButon) findViewById(R.id.et_credit_name);
        etCreditId = (EditTextWithClearButon) findViewById(R.id.et_credit_id);
        etCreditMoney = (EditTextWithClearButon) findViewById(R.id.et_credit_money);
        etCreditIncome = (EditText) findViewById(R.id.et_credit_income);
        tvCreditYears = (TextView) findViewById(R.id.tv_credit_years);
        llCreditEducation = (RelativeLayout) findViewById(R.id.ll_credit_education);
        llCreditSocial = (RelativeLayout) findViewById(R.id.ll_credit_social);
        llCreditCar = (RelativeLayout) findViewById(R.id.ll_credit_car);
        llCreditHouse = (RelativeLayout) findViewById(R.id.ll_credit_house);
        llCreditOccupation = (RelativeLayout) findViewById(R.id.ll_credit_occupation);
        rlCreditIncome = (RelativeLayout) findViewById(R.id.rl_apply_income);
        llCreditYears = (LinearLayout) findViewById(R.id.ll_credit_years);
        tvCreditEducation = (TextView) findViewById(R.id.tv_credit_education);
        tvCreditSocial = (TextView) findViewById(R.id.tv_credit_social);
        tvCreditCar = (TextView) findViewById(R.id.tv_credit_car);
        tvCreditHouse = (TextView) findViewById(R.id.tv_credit_house);
        tvCreditOccupation = (TextView) findViewById(R.id.tv_credit_occupation);
        tvCreditYears = (TextView) findViewById(R.id.tv_credit_years);
        tvCommint = (Button) findViewById(R.id.tv_commint);
        tvRegReadexplain = (CheckBox) findViewById(R.id.tv_reg_readexplain);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement_loan);
        applyIncome = (TextView) findViewById(R.id.apply_income);
        creditYears = (TextView) findViewById(R.id.credit_years);
        // Renders the agreement line as two coloured HTML spans. The whole TextView is clickable
        // and opens the notice page.
        tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font>" + "<font color=\"#12bb7f\">《服务告知书》</font>"));
    }

    @Override
    protected void setListener() {
        // Each row shares the activity's onClick. Rows whose ids are missing from the switch there
        // would do nothing.
        llCreditEducation.setOnClickListener(this);
        llCreditSocial.setOnClickListener(this);
        llCreditCar.setOnClickListener(this);
        llCreditHouse.setOnClickListener(this);
        llCreditOccupation.setOnClickListener(this);
        llCreditYears.setOnClickListener(this);
        tvCommint.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

    }

    @Override
    protected void processLogic() {
         /*跳转至此界面，判断是申请贷款或是修改信息*/
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        realityName = getIntent().getStringExtra("realityName");
        idCard = getIntent().getStringExtra("idCard");
        // The loan list entry and page data only arrive when the screen is opened with flag 1.
        if (fromFlag == 1) {
            creditListvo = getIntent().getParcelableExtra("creditListvo");
            loanPagevo = (LoanPagevo) getIntent().getSerializableExtra("loanPagevo");
        }
        userBasicInfo = (UserBasicInfo) getIntent().getSerializableExtra("userBasicInfo");
        // Without this extra, no label is filled. The code fields stay at 0, but submit() still
        // blocks until every visible row has been picked, because it checks the label text.
        if (userBasicInfo != null) {
            //如果能拿到id，说明基本信息已经提交过，姓名和身份证号置为不可编辑
            if (userBasicInfo.getReturnValue().getId() > 0) {
                etCreditName.setFocusable(false);
                etCreditId.setFocusable(false);
            }

            // Prefers the server's name and falls back to the userInfo extra. This fallback
            // dereferences userInfo, so it reads that extra only when the server name is empty.
            if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getRealityName())) {
                etCreditName.setText(userBasicInfo.getReturnValue().getRealityName());
            } else if (!TextUtils.isEmpty(userInfo.getRealityName())) {
                etCreditName.setText(userInfo.getRealityName());
            }
            if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getIdCard())) {
                etCreditId.setText(userBasicInfo.getReturnValue().getIdCard());
            } else if (!TextUtils.isEmpty(userInfo.getIdCard())) {
                etCreditId.setText(userInfo.getIdCard());
            }
            // Concatenating with "" never yields an empty string, so the quota text is always
            // written into the field, e.g. a quota of 0 shows as "0".
            if (!TextUtils.isEmpty("" + userBasicInfo.getReturnValue().getQuota())) {
                etCreditMoney.setText("" + userBasicInfo.getReturnValue().getQuota());
            }
            // The education label and code come from the server level. A level outside 0-3 matches
            // no case and leaves the label empty, so the user must pick again.
            level = userBasicInfo.getReturnValue().getLevel();
            education = level;
            switch (level) {
                case 0:
                    tvCreditEducation.setText("硕士及以上");
                    break;
                case 1:
                    tvCreditEducation.setText("本科");
                    break;
                case 2:
                    tvCreditEducation.setText("大专");
                    break;
                case 3:
                    tvCreditEducation.setText("中专/高中及以下");
                    break;
            }
            // Uses the same code-to-label mapping as the social security sheet. Unknown codes
            // leave the label empty.
            shebao = userBasicInfo.getReturnValue().getSocialSecurity();
            switch (shebao) {
                case 0:
                    tvCreditSocial.setText("都无");
                    break;
                case 1:
                    tvCreditSocial.setText("有社保无公积金");
                    break;
                case 2:
                    tvCreditSocial.setText("有公积金无社保");
                    break;
                case 3:
                    tvCreditSocial.setText("有社保有公积金");
                    break;
            }
            // Car codes 0-3 map to the same labels the car sheet uses.
            car = userBasicInfo.getReturnValue().getVehicle();
            switch (car) {
                case 0:
                    tvCreditCar.setText("无车");
                    break;
                case 1:
                    tvCreditCar.setText("有车，全款付清");
                    break;
                case 2:
                    tvCreditCar.setText("有车，正在按揭");
                    break;
                case 3:
                    tvCreditCar.setText("有车，已被抵押");
                    break;
            }
            // House codes 0-3 map to the same labels the house sheet uses.
            house = userBasicInfo.getReturnValue().getHouse();
            switch (house) {
                case 0:
                    tvCreditHouse.setText("无房");
                    break;
                case 1:
                    tvCreditHouse.setText("有房，全款付清");
                    break;
                case 2:
                    tvCreditHouse.setText("有房，正在按揭");
                    break;
                case 3:
                    tvCreditHouse.setText("有房，已被抵押");
                    break;
            }
            career = userBasicInfo.getReturnValue().getCareer();
            // A negative career skips both the career and the years prefill. Both labels then stay
            // empty and must be chosen by hand.
            if (career >= 0) {
                switch (career) {
                    case 0:
                        tvCreditOccupation.setText("企业主");
                        // Codes 0 and 1 share one layout, with the income row labelled as business
                        // turnover and the years row as years in business. The income text comes
                        // from getCareerOperate.
                        rlCreditIncome.setVisibility(View.VISIBLE);
                        llCreditYears.setVisibility(View.VISIBLE);
                        applyIncome.setText("经营流水(对公流水)");
                        creditYears.setText("经营年限");
                        etCreditIncome.setText(userBasicInfo.getReturnValue().getCareerOperate());
                        break;
                    case 1:
                        tvCreditOccupation.setText("个体工商户");
                        rlCreditIncome.setVisibility(View.VISIBLE);
                        llCreditYears.setVisibility(View.VISIBLE);
                        applyIncome.setText("经营流水(对公流水)");
                        creditYears.setText("经营年限");
                        etCreditIncome.setText(userBasicInfo.getReturnValue().getCareerOperate());
                        break;
                    case 2:
                        tvCreditOccupation.setText("上班人群");
                        rlCreditIncome.setVisibility(View.VISIBLE);
                        llCreditYears.setVisibility(View.VISIBLE);
                        applyIncome.setText("月工资收入");
                        etCreditIncome.setText(userBasicInfo.getReturnValue().getCareerOperate());
                        creditYears.setText("现单位工作年限");
                        break;
                    case 3:
                        tvCreditOccupation.setText("学生");
                        // For students both rows are hidden, so submit() skips the income and
                        // years checks. Whatever the income field and years code hold is still
                        // sent.
                        rlCreditIncome.setVisibility(View.GONE);
                        llCreditYears.setVisibility(View.GONE);
                        break;
                    case 4:
                        tvCreditOccupation.setText("无固定职业");
                        rlCreditIncome.setVisibility(View.VISIBLE);
                        llCreditYears.setVisibility(View.GONE);
                        applyIncome.setText("月平均收入");
                        etCreditIncome.setText(userBasicInfo.getReturnValue().getCareerOperate());
                        break;
                }
                // Years is prefilled only when career is non-negative. Codes 0-4 map to the same
                // ranges the years sheet offers.
                years = userBasicInfo.getReturnValue().getYears();
                switch (years) {
                    case 0:
                        tvCreditYears.setText("0-5个月");
                        break;
                    case 1:
                        tvCreditYears.setText("6-12个月");
                        break;
                    case 2:
                        tvCreditYears.setText("1-3年");
                        break;
                    case 3:
                        tvCreditYears.setText("3-7年");
                        break;
                    case 4:
                        tvCreditYears.setText("7年以上");
                        break;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each selection case builds a fresh ActionSheetDialog. Every item writes its label and
        // its code together, and ignores the which index because the code is hard-coded per item.
        switch (v.getId()) {
            case R.id.ll_credit_education:
                // The label set here is what submit() validates, and the code beside it is what
                // goes into the request and signature.
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("硕士及以上", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditEducation.setText("硕士及以上");
                                education = 0;
                            }
                        })
                        .addSheetItem("本科", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditEducation.setText("本科");
                                education = 1;
                            }
                        })
                        .addSheetItem("大专", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditEducation.setText("大专");
                                education = 2;
                            }
                        })
                        .addSheetItem("中专/高中及以下", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditEducation.setText("中专/高中及以下");
                                education = 3;
                            }
                        }).show();
                break;
            case R.id.ll_credit_social:
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("都无", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditSocial.setText("都无");
                                shebao = 0;
                            }
                        })
                        .addSheetItem("有社保无公积金", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditSocial.setText("有社保无公积金");
                                shebao = 1;
                            }
                        })
                        .addSheetItem("有公积金无社保", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditSocial.setText("有公积金无社保");
                                shebao = 2;
                            }
                        })
                        .addSheetItem("有社保有公积金", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditSocial.setText("有社保有公积金");
                                shebao = 3;
                            }
                        }).show();
                break;
            case R.id.ll_credit_car:
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("无车", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditCar.setText("无车");
                                car = 0;
                            }
                        })
                        .addSheetItem("有车，全款付清", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditCar.setText("有车，全款付清");
                                car = 1;
                            }
                        })
                        .addSheetItem("有车，正在按揭", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditCar.setText("有车，正在按揭");
                                car = 2;
                            }
                        })
                        .addSheetItem("有车，已被抵押", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditCar.setText("有车，已被抵押");
                                car = 3;
                            }
                        }).show();
                break;
            case R.id.ll_credit_house:
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("无房", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditHouse.setText("无房");
                                house = 0;
                            }
                        })
                        .addSheetItem("有房，全款付清", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditHouse.setText("有房，全款付清");
                                house = 1;
                            }
                        })
                        .addSheetItem("有房，正在按揭", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditHouse.setText("有房，正在按揭");
                                house = 2;
                            }
                        })
                        .addSheetItem("有房，已被抵押", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditHouse.setText("有房，已被抵押");
                                house = 3;
                            }
                        }).show();
                break;
            // Besides setting the code, each career choice shows or hides the income and years
            // rows. That changes which checks submit() applies.
            case R.id.ll_credit_occupation:
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("企业主", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Switching career does not clear etCreditIncome or the years
                                // selection. A value entered under an earlier choice stays and is
                                // sent.
                                tvCreditOccupation.setText("企业主");
                                career = 0;
                                rlCreditIncome.setVisibility(View.VISIBLE);
                                llCreditYears.setVisibility(View.VISIBLE);
                                applyIncome.setText("经营流水(对公流水)");
                                creditYears.setText("经营年限");
                            }
                        })
                        .addSheetItem("个体工商户", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditOccupation.setText("个体工商户");
                                career = 1;
                                rlCreditIncome.setVisibility(View.VISIBLE);
                                llCreditYears.setVisibility(View.VISIBLE);
                                applyIncome.setText("经营流水(对公流水)");
                                creditYears.setText("经营年限");
                            }
                        })
                        .addSheetItem("上班人群", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditOccupation.setText("上班人群");
                                career = 2;
                                rlCreditIncome.setVisibility(View.VISIBLE);
                                llCreditYears.setVisibility(View.VISIBLE);
                                applyIncome.setText("月工资收入");
                                creditYears.setText("现单位工作年限");
                            }
                        })
                        .addSheetItem("学生", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditOccupation.setText("学生");
                                career = 3;
                                // The student choice hides both rows, so neither income nor years
                                // is validated afterwards.
                                rlCreditIncome.setVisibility(View.GONE);
                                llCreditYears.setVisibility(View.GONE);
                            }
                        })
                        .addSheetItem("无固定职业", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditOccupation.setText("无固定职业");
                                career = 4;
                                rlCreditIncome.setVisibility(View.VISIBLE);
                                // This choice keeps the income row with a monthly average label
                                // but hides the years row, so years is not validated.
                                llCreditYears.setVisibility(View.GONE);
                                applyIncome.setText("月平均收入");
                            }
                        }).show();
                break;
            // This sheet is reachable only while llCreditYears is visible, since its row is the
            // click target.
            case R.id.ll_credit_years:
                new ActionSheetDialog(this).builder().setTitle("请选择").setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("0-5个月", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditYears.setText("0-5个月");
                                years = 0;
                            }
                        })
                        .addSheetItem("6-12个月", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditYears.setText("6-12个月");
                                years = 1;
                            }
                        })
                        .addSheetItem("1-3年", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditYears.setText("1-3年");
                                years = 2;
                            }
                        })
                        .addSheetItem("3-7年", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditYears.setText("3-7年");
                                years = 3;
                            }
                        })
                        .addSheetItem("7年以上", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tvCreditYears.setText("7年以上");
                                years = 4;
                            }
                        }).show();
                break;
            case R.id.tv_agreement_loan://服务告知书
                // Opens the service notice page in the in-app web view, with sharing turned off.
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", AppConstant.serviceUrl);
                intent.putExtra("title", "服务告知书");
                intent.putExtra("isShare", false);
                startActivity(intent);
                break;
            case R.id.tv_commint:
                // The confirmation dialog appears only when every check in submit() passes.
                // Otherwise submit() has already shown a toast.
                if (submit()) {
                    // Kept in a field because the anonymous listener below refers to it to dismiss
                    // itself.
                    confirmApplyDialog = new ConfirmApplyDialog(
                            this,
                            R.style.MyDialog,
                            R.layout.dialog_confirm_apply,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        // The alter button only closes the dialog, leaving the
                                        // form as it was for editing.
                                        case R.id.tv_alter:
                                            confirmApplyDialog.dismiss();
                                            break;
                                        case R.id.tv_confirm:
                                            // The dialog is dismissed before the request starts.
                                            // The result then arrives asynchronously through
                                            // handler.
                                            confirmApplyDialog.dismiss();
                                            postApplyInfo();
                                            break;
                                    }
                                }
                            },
                            etCreditName.getText().toString(),
                            etCreditId.getText().toString()
                    );
                    confirmApplyDialog.show();
                }

                break;
        }
    }

    /**
     * Runs the HTTP call off the main thread, since Android rejects network I/O there. It maps the
     * reply onto handler message codes: 0 success, 1 toast with text, 2 forced re-login.
     */
    private void postApplyInfo() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String submitResult = submitApplyInfo();
                JSONObject jo = null;
                try {
                    // A failure from submitApplyInfo returns the plain failure literal, not JSON.
                    // This constructor then throws JSONException, which lands in the catch below
                    // and shows the same literal as a toast.
                    jo = new JSONObject(submitResult);
                    // getString throws when Result is absent, which also ends in the generic
                    // failure toast.
                    if (jo.getString("Result").equals("1")) {
                        //申请信息完成
                        handler.sendEmptyMessage(0);
                    } else if ("9996".equals(jo.optString("errorCode"))) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = getString(R.string.relogin);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        // Parses the reply again to read Msg. A reply without Msg throws and falls
                        // through to the generic failure toast.
                        msg.obj = new JSONObject(submitResult).getString("Msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "网络访问失败";
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the request, signs it and returns the raw response body, or the failure literal on
     * any non-200 status or exception.
     */
    private String submitApplyInfo() {
        String timesparm = Utils.getTimespan();
        String Name = etCreditName.getText().toString();
        String IDCard = etCreditId.getText().toString();
        String maxRepayment = etCreditMoney.getText().toString();
        String income = etCreditIncome.getText().toString();
        // Concatenates the fields with no separators in a fixed order: user id, temp password,
        // name, ID, repayment, then the codes education, shebao, house, car, career, years, then
        // income. For example, codes 1,3,0,0,2,2 contribute "130022". An empty income becomes "0"
        // here and in the URL, so both agree.
        String signstr = sp.getUserId() + sp.getTempPasswd() + Name + IDCard + maxRepayment + education + shebao + house + car + career + years + (TextUtils.isEmpty(income) ? "0" : income);
        //参数签名（按固定顺序拼接）
        String sign = CipherUtil.generatePassword(signstr + timesparm + AppConfig.sKey);

        // Only realName goes through MyRequest.encodeUrlParamValue. The other values are inserted
        // as typed, and realName must stay directly before IdNO because dealUrl locates the name
        // between those two keys.
        final String mUrl = AppConfig.baseurl + "api/xindai/AddUserBasicInfo?"
                + "sign=" + sign + "&userid=" + sp.getUserId()
                + "&temppass=" + sp.getTempPasswd() + "&realName=" + MyRequest.encodeUrlParamValue(Name) + "&IdNO=" + IDCard
                + "&maxRepayment=" + maxRepayment + "&education=" + education + "&shebao=" + shebao + "&house=" + house
                + "&car=" + car + "&career=" + career + "&years=" + years + "&income=" + (TextUtils.isEmpty(income) ? "0" : income) + "&timespan=" + timesparm;
        try {
            URL url = new URL(mUrl);
            Log.d("dd", "path : " + AppConfig.baseurl + "api/xindai/AddUserBasicInfo");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits at most 30 seconds to connect. A timeout throws and ends in the failure
            // literal below.
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            //添加HMAC认证值
            authDate = Utils.getHttpDate();
            // The HMAC is computed over the URL with the name restored to raw text by dealUrl, not
            // over the encoded URL actually requested.
            conn.addRequestProperty("SecretToken", createAuth(dealUrl(mUrl)));
            conn.addRequestProperty("Date", authDate);
            // getResponseCode is what sends the request and blocks until the status arrives.
            int code = conn.getResponseCode();
            Log.d("dd", "code : " + code);
            // Only status 200 has its body read. Any other status returns the failure literal,
            // which the caller treats as a parse failure.
            if (code == 200) {
                //该接口是Java定义的,作用是根据网络的连接情况返回一个输入流,然后通过该输入流读取服务端返回的数据
                InputStream is = conn.getInputStream();
                try {
                    return streamToString(is);
                } finally {
                    is.close();
                    conn.disconnect();
                }
            } else {
                conn.disconnect();
                return "网络访问失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "网络访问失败";
    }

    /**
     * The string to sign is four newline-joined parts: the method, an empty second part, the
     * authDate value and the URL, e.g. "GET\n\n" + date + "\n" + url. It is passed to HMAC.hmac
     * with a fixed key string.
     */
    private String createAuth(String mUrl) {
        String strToSign = "GET" + "\n" + "" + "\n" + authDate + "\n" + mUrl;
        return HMAC.hmac(strToSign, "testsecret");
    }

    // 签名用的URL中姓名使用未编码的原文
    private String dealUrl(String mUrl0) {
        // The realName value starts 10 characters past "&realName=", which is exactly that key's
        // length, and ends where "&IdNO=" begins.
        int begin = mUrl0.indexOf("&realName=");
        int end = mUrl0.indexOf("&IdNO=");
        String Name = mUrl0.substring(begin + 10, end);
        // Replaces the encoded name with the field's raw text. When encoding left the name
        // unchanged, the URL comes back unchanged.
        return mUrl0.replace(Name, etCreditName.getText().toString());
    }

    /**
     * Reads the stream one byte at a time and stores each byte as a char in the 0-255 range.
     * Re-encoding as ISO-8859-1 recovers the exact bytes, which are then decoded as UTF-8. For
     * example, three bytes of one UTF-8 character become three chars and are rejoined into one.
     */
    public static String streamToString(InputStream is) {
        String str = "";
        try {
            StringBuffer sb1 = new StringBuffer();
            int ss;
            while ((ss = is.read()) != -1) {
                sb1.append((char) ss);
            }
            str = new String(sb1.toString().getBytes("iso8859-1"), "utf8");
        } catch (Exception e) {
            e.printStackTrace();
            // On error it returns the exception text instead of JSON. postApplyInfo then fails to
            // parse it and shows the generic failure toast.
            str = e.toString();
        }

        return str;
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main looper. Messages from the worker thread are therefore handled where views and
     * toasts may be used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Returns result code 20 to the caller before closing the screen.
                    setResult(20);
                    finish();
                    break;
                case 1:
                    showShortToast((String) msg.obj);
                    break;
                // The server rejected the session. Shows the relogin text and clears stored prefs,
                // including the user id and temp password the request used.
                case 2:
                    String info = (String) msg.obj;
                    showShortToast(info);
                    sp.clear();
                    Intent intent = new Intent();
                    // The same Intent is first broadcast with the logout action, then given an
                    // explicit class and reused to start the login screen. The action string stays
                    // set on it.
                    intent.setAction("com.yod.movie.all.loginout");
                    sendBroadcast(intent);
                    intent.setClass(ApplyLoanActivity.this, CLoginActivity.class);
                    startActivity(intent);
                    break;
            }

        }


    };

    /**
     * Checks the fields in screen order and stops at the first failure with a toast. The selection
     * rows are checked by label text, not by code, because code 0 is itself a valid choice.
     */
    private boolean submit() {
        // validate
        String stringName = etCreditName.getText().toString().trim();
        if (TextUtils.isEmpty(stringName)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringId = etCreditId.getText().toString().trim();
        if (TextUtils.isEmpty(stringId)) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringMoney = etCreditMoney.getText().toString().trim();
        if (TextUtils.isEmpty(stringMoney)) {
            Toast.makeText(this, "请输入还款额度", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringEducation = tvCreditEducation.getText().toString().trim();
        if (TextUtils.isEmpty(stringEducation)) {
            Toast.makeText(this, "请选择教育程度", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringSocial = tvCreditSocial.getText().toString().trim();
        if (TextUtils.isEmpty(stringSocial)) {
            Toast.makeText(this, "请选择是缴纳社保", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringCar = tvCreditCar.getText().toString().trim();
        if (TextUtils.isEmpty(stringCar)) {
            Toast.makeText(this, "请选择车辆情况", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringHouse = tvCreditHouse.getText().toString().trim();
        if (TextUtils.isEmpty(stringHouse)) {
            Toast.makeText(this, "请选择房产情况", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringOccupation = tvCreditOccupation.getText().toString().trim();
        if (TextUtils.isEmpty(stringOccupation)) {
            Toast.makeText(this, "请选择职业类别", Toast.LENGTH_SHORT).show();
            return false;
        }

        String stringYears = tvCreditYears.getText().toString().trim();
        // Years is required only while its row is visible, i.e. for the career choices that show
        // it.
        if (TextUtils.isEmpty(stringYears) && llCreditYears.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "请选择年限", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Income is required whenever its row is visible. The toast names monthly salary even when
        // the row is labelled as turnover or average income.
        if (rlCreditIncome.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(etCreditIncome.getText().toString())) {
                Toast.makeText(this, "请填写月工资收入", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reaching here means every required visible field has text, which is the only condition
        // for showing the confirmation dialog.
        return true;
    }
}
