/*
 * Shows a fixed result page titled for the central bank query code request, and sends a
 * "credit_reporting" broadcast each time it pauses.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 申请查询码结果页
 */
public class CApplyQueryCodeResultAty extends CBaseActivity implements View.OnClickListener {
    private TextView commonTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_apply_query_code_result);
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("申请央行查询码");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {

    }
    /**
     * The broadcast fires on every pause, not only when the page closes, so receivers for this
     * action may get it more than once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Intent intent  = new Intent();
        intent.setAction("credit_reporting");
        mContext.sendBroadcast(intent);
    }
}
