/*
 * Confirmation screen shown after a loan application is submitted, titled "贷款申请". Its two buttons
 * open the main screen or the full order list, and processLogic does nothing.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 贷款申请完成提交
 *
 */
public class CLoanApplyCompleteAty extends CBaseActivity implements View.OnClickListener {


    private TextView commonTitle;
    private TextView tvApplyComleteHome;
    private TextView tvApplyComleteMyloan;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_loan_apply_complete);
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        // The title is set here at view lookup, as nothing else on this screen changes it.
        commonTitle.setText("贷款申请");
        tvApplyComleteHome = (TextView) findViewById(R.id.tv_apply_comlete_home);
        tvApplyComleteMyloan = (TextView) findViewById(R.id.tv_apply_comlete_myloan);
    }

    @Override
    protected void setListener() {
        tvApplyComleteHome.setOnClickListener(this);
        tvApplyComleteMyloan.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_apply_comlete_home:
                // Starts the main screen with a plain intent and no flags; this screen stays on
                // the back stack.
                startActivity(new Intent(this,CMainActivity.class));
                break;
            case R.id.tv_apply_comlete_myloan:
                // Opens the order list the same way, also leaving this screen open beneath it.
                startActivity(new Intent(this,CAllOrderActivity.class));
                break;
            default:
                break;
        }
    }


}
