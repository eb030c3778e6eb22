/*
 * Shows a name and a partly hidden number passed in by the caller. Both values are read from the
 * intent in loadViewLayout, before the views exist. initData fills the views at the end of
 * findViewById, once they have been found.
 */
package com.velvaren.credit.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;

public class CShowIdentityAuthInfoActivity extends CBaseActivity implements View.OnClickListener {

	private TextView authenticationName;//身份证用户名
	private TextView authenticationInfo;//身份证号码
	private TextView commonTitle;
	private String fullname;
	private String bankcard;
	private ImageView leftIcon;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_showidentity_auth);
		setImmerseLayout(findViewById(R.id.ll_main_title));
		fullname = getIntent().getStringExtra("fullname");
		bankcard = getIntent().getStringExtra("bankcard");
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_authentication);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);

		authenticationName = (TextView) findViewById(R.id.authentication_name);
		authenticationInfo = (TextView) findViewById(R.id.authentication_info);
		initData();
	}

	private void initData() {
		// A missing extra leaves the view showing its layout text.
		if(fullname!=null){
			authenticationName.setText(fullname);
		}
		if(bankcard!=null){
			// Characters from index 5 up to the last three are swapped for a fixed run of eleven
			// asterisks. For example, an 18-character value keeps its first 5 and last 3
			// characters, and its 10 middle characters become 11 stars.
			String subbk = bankcard.substring(5, bankcard.length()-3);
			String showbk = bankcard.replaceAll(subbk, "***********");
			authenticationInfo.setText(showbk);
		}

	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_icon://返回
				finish();
				break;
		}
	}
}
