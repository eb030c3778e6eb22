/*
 * Offers three buttons that each open the phone dialer with a number taken from string resources,
 * plus a back icon that finishes the activity. Every dial branch builds a tel: URI, wraps it in an
 * ACTION_DIAL intent stored in the shared intent field, and starts it.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;

public class CFindSerPwdActivity extends CBaseActivity implements View.OnClickListener {
	private TextView commonTitle;
	private ImageView leftIcon;
	private TextView callYidong;
	private TextView callLiantong;
	private TextView callDianxin;
	/**
	 * Reused by each dial branch; it holds the most recent dial intent.
	 */
	private Intent intent;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_find_serpwd);
		setImmerseLayout(findViewById(R.id.ll_find_service));
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.service_password);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		callYidong = (TextView) findViewById(R.id.tv_call_yidong);
		callLiantong = (TextView) findViewById(R.id.tv_call_liantong);
		callDianxin = (TextView) findViewById(R.id.tv_call_dianxin);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		callYidong.setOnClickListener(this);
		callLiantong.setOnClickListener(this);
		callDianxin.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.tv_call_yidong:
		    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		    // The number lives in a string resource, so changing it needs no code change.
		    Uri uriydong = Uri.parse("tel:" + getResources().getString(R.string.yidong_num));
		    intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(uriydong);
		    startActivity(intent);
		    break;
		case R.id.tv_call_liantong:
		    Uri uriltong = Uri.parse("tel:" + getResources().getString(R.string.liantong_num));
		    intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(uriltong);
		    startActivity(intent);
		    break;
		case R.id.tv_call_dianxin:
		    Uri uridx = Uri.parse("tel:" + getResources().getString(R.string.dianxin_num));
		    intent = new Intent(Intent.ACTION_DIAL);
		    intent.setData(uridx);
		    startActivity(intent);
		    break;
		default:
			break;
		}
	}
}
