/*
 * Last step of identity authentication: confirming broadcasts "identitysuccess", which makes
 * CIdentityFirstActivity finish, and then closes this screen.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 征信身份认证第四步
 *
 */
public class CIdentityFourActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle;//标题头
	
	private ImageView leftIcon;//返回图标
	
	private TextView identityForstep;//征信身份认证第四步
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identiryfour);
		setImmerseLayout(findViewById(R.id.ll_identify_four));
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_authentication);
		
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);//返回图标
		
		identityForstep = (TextView) findViewById(R.id.tv_identity_forstep);//征信身份认证第四步
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		identityForstep.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_identity_forstep://征信身份认证第四步
			Intent intent = new Intent();
			// CIdentityFirstActivity finishes itself when it receives this action.
			intent.setAction("identitysuccess");
			sendBroadcast(intent);
			
			finish();
			break;
		case R.id.left_icon:
			// Going back closes only this screen and sends no broadcast, so the earlier steps stay
			// open.
			finish();
			break;
		default:
			break;
		}
	}
}
