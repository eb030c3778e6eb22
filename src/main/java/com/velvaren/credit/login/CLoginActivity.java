/*
 * Hosts a login screen and a register screen as two fragments stacked in one container, and
 * switches between them by showing one fragment and hiding the other while restyling the two tab
 * labels and their indicator images. switchFragment uses the tab views set in findViewById and the
 * fragments list built in processLogic, so it must not run before both. Backing out, by the title
 * icon or the hardware back key, either opens the main activity with "flag" set to "home" when the
 * launching intent carried a true "flag", or finishes. Activity results are passed to the login
 * fragment's SSO handler and to Tencent.onActivityResultData.
 */
package com.velvaren.credit.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.fragment.CLoginFragment;
import com.velvaren.credit.fragment.CRegisterFragment;
import com.velvaren.credit.util.DisplayUtils;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class CLoginActivity extends CBaseActivity implements View.OnClickListener{
	
	private ImageView imgBack;
	private TextView tvLogin, tvRegister;
	private ImageView ivLogin, ivRegister, ivLoginLayar;
	private int screenHeight;
	private CLoginFragment loginFragment;
	private CRegisterFragment registerFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Index of the tab last chosen by click: 0 for login, 1 for register, matching the order of
	 * fragments.
	 */
	private int fragmentIndex;
	/**
	 * Positions in this list are the indices switchFragment takes: login is added first (0),
	 * register second (1).
	 */
	private ArrayList<Fragment> fragments;

	@Override
	@SuppressLint("InlinedApi")
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login_regist);
		setImmerseLayout(findViewById(R.id.title_layout));
	}

	@Override
	protected void findViewById() {
		TextView commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("");
		imgBack = (ImageView) findViewById(R.id.left_icon);
		tvLogin  = (TextView) findViewById(R.id.tv_login);
		ivLogin  = (ImageView) findViewById(R.id.iv_login);
		tvRegister  = (TextView) findViewById(R.id.tv_register);
		ivRegister  = (ImageView) findViewById(R.id.iv_register);
		ivLoginLayar  = (ImageView) findViewById(R.id.iv_login_layar);
	}

	@Override
	protected void setListener() {
		imgBack.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		// Starting tab state; switchFragment(0) in processLogic sets the same selection and also
		// the text colors.
		tvLogin.setSelected(true);
		ivLogin.setVisibility(View.VISIBLE);
	}

	@Override
	protected void processLogic() {
		fragments = new ArrayList<Fragment>();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		loginFragment = new CLoginFragment();
		registerFragment = new CRegisterFragment();
		// Both fragments are added to the same container in one transaction, so both stay alive
		// and switching only toggles visibility, which keeps whatever each fragment's fields hold.
		fragmentTransaction.add(R.id.vp_login, loginFragment, "FRAGMENT_TAG_LOGIN");
		fragmentTransaction.add(R.id.vp_login, registerFragment, "FRAGMENT_TAG_REGISTER");
		fragmentTransaction.commit();
		fragments.add(loginFragment);
		fragments.add(registerFragment);
		// The background is decoded at a sample size fitted to the screen's width and height, not
		// at the drawable's full size.
		Bitmap sm_bitmap = DisplayUtils.decodeSampledBitmapFromResource(getResources(),
				R.drawable.login_layar, // 原始图片
				DisplayUtils.getScreenWidth(this) , // 要生成的图片宽度
				DisplayUtils.getScreenHeight(this) ); // 要生成的图片高度
		ivLoginLayar.setImageBitmap(sm_bitmap);
		
		// 默认加载登录界面
		switchFragment(0);
	}
	
	// 切换界面
	public void switchFragment(int index) {
		// A committed transaction cannot be reused, so each switch begins a new one.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			if (i == index) {
				fragmentTransaction.show(fragments.get(i));
				// For an index outside 0..1 every fragment is hidden and the tab views are left as
				// they were.
				switch (index) {
				case 0:
					tvLogin.setSelected(true);
					ivLogin.setVisibility(View.VISIBLE);
					tvRegister.setSelected(false);
					ivRegister.setVisibility(View.GONE);
					tvLogin.setTextColor(getResources().getColor(R.color.white));
					tvRegister.setTextColor(getResources().getColor(R.color.gray_white));
					break;
				case 1:
					tvLogin.setSelected(false);
					ivLogin.setVisibility(View.GONE);
					tvRegister.setSelected(true);
					ivRegister.setVisibility(View.VISIBLE);
					tvRegister.setTextColor(getResources().getColor(R.color.white));
					tvLogin.setTextColor(getResources().getColor(R.color.gray_white));
					break;
				default:
					break;
				}
				
			} else {
				fragmentTransaction.hide(fragments.get(i));
			}
		}
		// Allowing state loss lets a switch go through even after the activity's state was saved;
		// that switch is then lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			fragmentIndex = 0;
			switchFragment(fragmentIndex);
			break;
		case R.id.tv_register:
			fragmentIndex = 1;
			switchFragment(fragmentIndex);
			break;
		case R.id.left_icon:
			// In this branch the main activity is started and this activity is not finished.
			if(getIntent().getBooleanExtra("flag", false)){
				startActivity(new Intent(CLoginActivity.this,CMainActivity.class).putExtra("flag", "home"));
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only on repeat count 0 keeps a held key from firing again; returning true stops
		// the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(getIntent().getBooleanExtra("flag", false)){
				startActivity(new Intent(CLoginActivity.this,CMainActivity.class).putExtra("flag", "home"));
			}else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (loginFragment.mSsoHandler != null) {
			loginFragment.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// 11101：QQ登录请求码
		if(requestCode == 11101 ||
				resultCode == RESULT_OK)
			Tencent.onActivityResultData(requestCode, resultCode, data, loginFragment.login.loginListener);
		// Because the test above uses OR, any result with RESULT_OK reaches
		// loginFragment.login.loginListener whatever its request code; the base implementation
		// still runs for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
