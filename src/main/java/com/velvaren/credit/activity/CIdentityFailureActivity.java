/*
 * Shows the identity-authentication failure screen. Retry opens the first step again, and "back to
 * personal info" broadcasts "identityfail" and closes this screen.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 征信身份认证失败
 *
 */
public class CIdentityFailureActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle;//标题头
	
	private ImageView leftIcon;//返回图标
	
	private TextView idenAgain;//再次认证
	
	private TextView goPerinfo;//back
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identiryfail);
		setImmerseLayout(findViewById(R.id.ll_identify_fail));
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_authentication);
		
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);//返回图标
		
		idenAgain = (TextView) findViewById(R.id.tv_iden_again);//再次认证
		
		goPerinfo = (TextView) findViewById(R.id.tv_go_perinfo);//返回至个人信息
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		idenAgain.setOnClickListener(this);
		goPerinfo.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_iden_again://再次认证
			// Starts a new first-step screen while this one stays on the back stack.
			startActivity(new Intent(CIdentityFailureActivity.this,CIdentityFirstActivity.class));
			break;
		case R.id.tv_go_perinfo://返回至个人信息
			Intent intent = new Intent();
			// CIdentityFirstActivity listens for this action and finishes itself when it receives
			// it.
			intent.setAction("identityfail");
			sendBroadcast(intent);
			
			finish();
			
			break;
		case R.id.left_icon:
			// The back icon only closes this screen, without broadcasting.
			finish();
			break;
		default:
			break;
		}
	}
}
