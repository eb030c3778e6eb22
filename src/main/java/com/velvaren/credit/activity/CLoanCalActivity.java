/*
 * Loan calculator screen: the user enters an amount in units of ten thousand and a monthly rate in
 * percent, then picks a term and a repayment method from lists that processLogic fills. The
 * pickers write their choice back into tvLoanTime and tvLoanWay, and the calculate branch reads
 * those same views. Tapping calculate runs checkCondition and then one of two paths. Equal
 * instalments use averageCapitalInterest and show a monthly payment, the total and the interest.
 * Equal principal uses totalCapInterest and shows the total and the interest only. A separate link
 * opens CMainActivity on its home tab.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.util.StringFormatUtil;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.example.liangmutian.mypicker.DataPickerDialog;

import java.util.ArrayList;

public class CLoanCalActivity extends CBaseActivity implements View.OnClickListener{
    private Context context;
    private ImageView leftIcon;
    private TextView commonTitle;
    private TextView tvLoanTip; //结果仅供参考
    private RelativeLayout rlLoanTime;
    private RelativeLayout rlLoanWay;
    private RelativeLayout rlMonthRepay;//月还款

    private EditTextWithClearButon etLoanMoney;
    private EditTextWithClearButon etLoanRate;
    private TextView tvLoanTime;
    private TextView tvLoanWay;

    private TextView goCal;
    private TextView tvInterestNum;
    private TextView tvRepayNum;
    private TextView tvMonthNum;
    private TextView tvToLoan;

    private RequestQueue requestQueue;
    /**
     * Backing lists for the two pickers; a picker's reported position indexes straight into these
     * lists, so their order must match the data passed to setData.
     */
    private ArrayList<String> months = new ArrayList<>();
    private ArrayList<String> ways = new ArrayList<>();
    private DataPickerDialog chooseDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_loans_cal);
        setImmerseLayout(findViewById(R.id.lc_title_layout));
        context = this;
    }

    /**
     * Looks up every view used later; setListener and processLogic dereference these fields, so
     * they must run after this method.
     */
    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("贷款计算器");
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        rlLoanTime = (RelativeLayout) findViewById(R.id.rl_loan_time);
        rlLoanWay = (RelativeLayout) findViewById(R.id.rl_loan_way);
        rlMonthRepay = (RelativeLayout) findViewById(R.id.rl_month_repay);

        etLoanMoney = (EditTextWithClearButon) findViewById(R.id.et_loan_money);
        etLoanRate = (EditTextWithClearButon) findViewById(R.id.et_loan_rate);
        tvLoanTime = (TextView) findViewById(R.id.tv_loan_time);
        tvLoanWay = (TextView) findViewById(R.id.tv_loan_way);
        goCal = (TextView) findViewById(R.id.go_cal);

        tvInterestNum = (TextView) findViewById(R.id.tv_interest_num);
        tvRepayNum = (TextView) findViewById(R.id.tv_repay_num);
        tvMonthNum = (TextView) findViewById(R.id.tv_month_num);
        tvToLoan = (TextView) findViewById(R.id.tv_to_loan);

        /** 温馨提示 结果仅供参考*/
        tvLoanTip = (TextView) findViewById(R.id.tv_loan_tip);
        tvLoanTip.setText(Html.fromHtml("<font color=\"#e54941\">* </font><font color=\"#333333\">结果仅供参考</font>"));

        //点击直接去借款-文本高亮
        initData();
    }

    /**
     * Colours the 申请借款 part of the prompt; the click listener itself is attached to the whole
     * tvToLoan view in setListener.
     */
    private void initData(){
        String wholeStr = "计算完毕？去申请借款";
        String highLightStr = "申请借款";
        setStringColor(wholeStr,highLightStr,tvToLoan);
    }

    private void setStringColor(String wholeStr,String highLightStr,TextView tvText){
        StringFormatUtil spanStr = new StringFormatUtil(mContext, wholeStr, highLightStr, R.color.green_text).fillColor();
        tvText.setText(spanStr.getResult());
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        rlLoanTime.setOnClickListener(this);
        rlLoanWay.setOnClickListener(this);

        goCal.setOnClickListener(this);
        tvToLoan.setOnClickListener(this);
    }

    /**
     * Copies the constant arrays into the picker lists and shows the defaults: the last term and
     * the first method. An empty calMonths would make get(-1) throw IndexOutOfBoundsException, and
     * an empty calWays would do the same with get(0).
     */
    @Override
    protected void processLogic() {
        //1.设置数据源
        //贷款时间
        for(int i=0;i<AppConstant.calMonths.length;i++){
            months.add(AppConstant.calMonths[i]);
        }
        tvLoanTime.setText(months.get(months.size()-1)); //默认显示最后一项
        //还款方式
        for(int i=0;i< AppConstant.calWays.length;i++){
            ways.add(AppConstant.calWays[i]);
        }
        tvLoanWay.setText(ways.get(0)); //默认显示第一项

    }
    // 检查信息的完整性
    private boolean checkCondition(){
        // Checks run in order and stop at the first gap, so at most one toast appears; with both
        // amount and rate empty, only the amount message shows. Only emptiness is checked, so text
        // that is not a number still passes and then throws NumberFormatException in
        // Double.parseDouble.
        boolean flag = true;

        if(TextUtils.isEmpty(etLoanMoney.getText().toString())){
            ((CBaseActivity)mContext).showShortToast("请输入贷款金额");
            flag = false;
        }else if(TextUtils.isEmpty(etLoanRate.getText().toString())){
            ((CBaseActivity)mContext).showShortToast("请输入月费率");
            flag = false;
        }else if (tvLoanWay.getText().toString().equals("请选择")){
            ((CBaseActivity)mContext).showShortToast("请选择还款方式");
            flag = false;
        }
        return flag;
    }
    /**
     * 等额本金还款：第M个月的还款额（整数运算）
     * @param P  本金
     * @param H  总月数
     * @param M  第几个月
     * @param i  月利率
     * @return
     */
    private double averageCapital(int P, int H, int M, double i){
        // Month M of an equal-principal plan: a fixed principal share P/H plus interest on the
        // part still owed. P, H and M are ints, so P/H and (M - 1)/H use integer division, as the
        // heading notes.
        return  P/H + (1-(M - 1)/H)*P*i;
    }
    // 这是等额本金还款 的总利息
    private double totalCapInterest(double P, int M, double i) {
        // Averages the first month's payment (P/M + P*i) with P/M*(1+i), multiplies by the M
        // months and subtracts P to leave the interest; /2*M groups left to right as (sum / 2) *
        // M. Example: P = 10000, M = 10, i = 0.01 gives (1100 + 1010) / 2 * 10 - 10000 = 550.
        return ((( P / M + P*i ) + P / M*(1+i) ) / 2*M - P);
    }

    // 公式   每月等额还款 = 贷款本金 * 月利率 * (1+月利率)^还款月数 / ((1+月利率)^还款月数 - 1)
    /***
     * 计算每月等额还款的值
     * @param P
     * @param n
     * @param i
     * @return
     */
    private double averageCapitalInterest (double P, int n, double i) {
        // With P = 10000, n = 12, i = 0.01: (1.01)^12 ≈ 1.126825, so a ≈ 0.01126825 and b ≈
        // 0.126825, giving a payment of about 888.49. A rate of 0 makes both a and b zero, and 0/0
        // yields NaN, which String.format then prints as NaN.
        double a = i*Math.pow(1+i,n);
        double b = Math.pow(1+i,n)-1;
        return (P*a)/b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            // The picker returns a position into months, and that entry is written back into
            // tvLoanTime; cancelling leaves the text unchanged.
            case R.id.rl_loan_time:
                DataPickerDialog.Builder timeBuilder = new DataPickerDialog.Builder(this);
                chooseDialog = timeBuilder.setData(months).setSelection(1).setTitle("取消").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue,int position) {
                        tvLoanTime.setText(months.get(position));
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create();
                chooseDialog.show();
                break;
            // Same pattern for the repayment method; the chosen string from ways becomes the text
            // that the calculate branch compares against.
            case R.id.rl_loan_way:
                DataPickerDialog.Builder wayBuilder = new DataPickerDialog.Builder(this);
                chooseDialog = wayBuilder.setData(ways).setSelection(0).setTitle("取消").setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue,int position) {
                        tvLoanWay.setText(ways.get(position));
                    }

                    @Override
                    public void onCancel() {

                    }
                }).create();
                chooseDialog.show();
                break;
            case R.id.go_cal:
                if(checkCondition()){
                    //本地计算结果
                    String loanMoney = etLoanMoney.getText().toString().trim(); //贷款金额  unit:万元
                    String loanRate = etLoanRate.getText().toString().trim();
                    String loanTime = tvLoanTime.getText().toString().trim(); //贷款时间
                    String loanWay = tvLoanWay.getText().toString().trim(); //还款方式
                    /** 等额本息 */
                    if(loanWay.equals("等额本息")){
                        //显示月还款
                        rlMonthRepay.setVisibility(View.VISIBLE);
                        double monthRepay;
                        double repayNum;
                        double intersetNum;
                        //贷款总额=每月还款*月数
                       if (loanTime.length()<=3){
                           //贷款月数为一位数
                           monthRepay = averageCapitalInterest((Double.parseDouble(loanMoney)*10000),Integer.parseInt(loanTime.substring(0,1)),(Double.parseDouble(loanRate)/100));
                           // The total repaid is the constant monthly payment times the month
                           // count; the interest is that total minus the principal in yuan.
                           repayNum = monthRepay*Integer.parseInt(loanTime.substring(0,1));
                       } else {
                           //贷款月数为两位数
                           monthRepay = averageCapitalInterest((Double.parseDouble(loanMoney)*10000),Integer.parseInt(loanTime.substring(0,2)),(Double.parseDouble(loanRate)/100));
                           repayNum = monthRepay*Integer.parseInt(loanTime.substring(0,2));
                       }
                        intersetNum = repayNum-(Double.parseDouble(loanMoney)*10000);
                        tvMonthNum.setText(String.format("%.2f" , monthRepay)+ " 元");
                        //贷款总额
                        tvRepayNum.setText(String.format("%.2f" , repayNum)+ " 元");
                        //贷款利息
                        tvInterestNum.setText(String.format("%.2f" , intersetNum)+ " 元");

                    }else if (loanWay.equals("等额本金")){
                        //总利息
                        double intersetNum;
                        //贷款总额
                        double repayNum;
                        // Equal-principal payments differ each month, so this branch computes only
                        // totals and hides the monthly row; tvMonthNum keeps whatever the last
                        // equal-instalment run wrote.
                        rlMonthRepay.setVisibility(View.GONE);
                        if(loanTime.length()<=3){
                            //贷款月数为一位数
                            intersetNum = totalCapInterest((Double.parseDouble(loanMoney)*10000), Integer.parseInt(loanTime.substring(0,1)),(Double.parseDouble(loanRate)/100));
                        }else {
                            //贷款月数为两位数
                            intersetNum = totalCapInterest((Double.parseDouble(loanMoney)*10000), Integer.parseInt(loanTime.substring(0,2)),(Double.parseDouble(loanRate)/100));
                        }
                        // The total is interest plus principal, the reverse of the
                        // equal-instalment branch, where interest is derived from the total.
                        repayNum = intersetNum+((Double.parseDouble(loanMoney))*10000);
                        //贷款总额
                        tvRepayNum.setText(String.format("%.2f" , repayNum)+ " 元");
                        //贷款利息
                        tvInterestNum.setText(String.format("%.2f" , intersetNum)+ " 元");
                    }
                }
                break;
            case R.id.tv_to_loan:
                // Starts CMainActivity with flag home; when that intent reaches an existing
                // CMainActivity, its onNewIntent switches to tab 0.
                startActivity(new Intent(context, CMainActivity.class).putExtra("flag","home"));
                break;
        }
    }

}
