/*
 * Shows the activity_hotcard2 layout with its shared title set to the fixed label 信用卡 (credit
 * card). It registers no listeners and runs no logic.
 */
package com.velvaren.credit.activity;

import android.widget.TextView;

import com.velvaren.credit.R;

public class CHotCard2Activity extends CBaseActivity {
    private TextView commonTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_hotcard2);
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("信用卡");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

}
