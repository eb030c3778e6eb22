/*
 * Shows a bank-binding screen whose single row opens CBindBankActivity and passes on the UserInfo
 * received in the "userInfo" extra. While alive it listens for three broadcast actions and
 * finishes on any of them, so a binding success, login or logout broadcast closes it. The receiver
 * is registered in setListener through the context saved in loadViewLayout and unregistered in
 * onDestroy.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserInfo;

public class CBindNoBankActivity extends CBaseActivity implements View.OnClickListener{
	private TextView commonTitle;
	private ImageView leftIcon;
	private RelativeLayout lyNobank;
	private Context context;
	private UserInfo userInfo;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_nobank);
		setImmerseLayout(findViewById(R.id.ll_nobank_layout));
		// Registering and unregistering the receiver go through this reference, so it must be set
		// before setListener runs.
		context = this;
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.bind_bank);
		
		leftIcon  = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		
		lyNobank = (RelativeLayout) findViewById(R.id.rl_select_bank);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		lyNobank.setOnClickListener(this);
		// Paired with unregisterBoradcastReceiver in onDestroy, so the receiver is live for the
		// activity's whole lifetime.
		registerBoradcastReceiver();
	}
	
	private void registerBoradcastReceiver(){  
        IntentFilter myIntentFilter = new IntentFilter(); 
        myIntentFilter.addAction("bindsuccess"); 
        myIntentFilter.addAction("com.velvaren.group.loginsucc");
        myIntentFilter.addAction("com.yod.movie.all.loginout");
        //注册广播        
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);    
    }
	private void unregisterBoradcastReceiver() {
		if (mBroadcastReceiver != null)
			context.unregisterReceiver(mBroadcastReceiver);
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each of the three actions in the filter leads to finish.
			String action = intent.getAction();
			if(action.equals("com.velvaren.group.loginsucc")) {
				finish();
			}
			else if(action.equals("com.yod.movie.all.loginout")){
				finish();
			}else if(action.equals("bindsuccess")){
				finish();
			}
					
		}
		
	};

	@Override
	protected void processLogic() {
		// Read once here and passed unchanged to CBindBankActivity on each row click.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select_bank:
			Intent intent = new Intent(context,CBindBankActivity.class);
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			break;
		case R.id.left_icon:
			finish();
			break;
		}
		
	}
	@Override
	public void onDestroy() {
		unregisterBoradcastReceiver();
		super.onDestroy();
	}
}
