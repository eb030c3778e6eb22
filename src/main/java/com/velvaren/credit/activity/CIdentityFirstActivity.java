/*
 * First step of identity authentication: its button opens CIdentitySecActivity. While alive, the
 * screen listens for the "identitysuccess" and "identityfail" broadcasts and finishes on either,
 * which lets later steps close it. The receiver is registered in setListener and unregistered in
 * onDestroy.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 征信身份认证第一步
 *
 */
public class CIdentityFirstActivity extends CBaseActivity implements
        View.OnClickListener {
    private TextView commonTitle;// 标题头

    private ImageView leftIcon;// 返回箭头

    private TextView identityFirstep;// 身份认证第一步

    private Context context;// 上下文对象

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_identiryfirst);
        setImmerseLayout(findViewById(R.id.ll_identify));

        // Stored so that registration and unregistration use the same Context.
        context = this;
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.identity_authentication);

        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);// 返回箭头

        identityFirstep = (TextView) findViewById(R.id.tv_identity_firstep);// 征信身份认证第一步
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        identityFirstep.setOnClickListener(this);

        // 注册广播
        registerBoradcastReceiver();
    }


    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        // Only these two actions reach the receiver; they are sent by CIdentityFourActivity and
        // CIdentityFailureActivity respectively.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("identitysuccess");
        myIntentFilter.addAction("identityfail");
        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 定义广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the filter's action check, so any action outside these two is ignored.
            if (action.equals("identitysuccess")
                    || action.equals("identityfail")) {
                finish();
            }
        }
    };

    /**
     * 取消注册广播
     */
    private void unregisterBoradcastReceiver() {
        // unregisterReceiver must get the same instance passed to registerReceiver; unregistering
        // one that was never registered throws IllegalArgumentException.
        if (null != mBroadcastReceiver) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_identity_firstep:
                // Leaves this screen running so that a later broadcast can finish it.
                startActivity(new Intent(CIdentityFirstActivity.this,
                        CIdentitySecActivity.class));
                break;
            case R.id.left_icon:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver does not outlive the activity.
        unregisterBoradcastReceiver();
        super.onDestroy();
    }

}
