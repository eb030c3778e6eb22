/*
 * Hosts a two-page ViewPager, with the register fragment at index 0 and the login fragment at
 * index 1, and keeps it in step with a radio group both ways. Both fragments are built from the
 * UserBasicInfo passed in the starting intent. While the activity is alive it listens for the
 * credit_reporting broadcast, which CCreditRegisterActivity sends after a successful registration,
 * and finishes when it arrives. The receiver is registered in processLogic and unregistered in
 * onDestroy.
 */
package com.velvaren.credit.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.fragment.CreditLoginFragment;
import com.velvaren.credit.fragment.CreditRegisterFragment;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CCreditReportActivity extends CBaseActivity{
	
	private RadioGroup rgpCredit;
	private RadioButton rbtRegister,rbtLogin;
	private ViewPager mviewpager;
	private TextView common_title;
	private FragmentManager manager;
	private ArrayList<Fragment> fragments;
	private CreditRegisterFragment creditRegisterFragment;
	private CreditLoginFragment creditLoginFragment;
	private UserBasicInfo userBasicInfo;
	/**
	 * Holds this activity; it is set in loadViewLayout and used to register and unregister the
	 * receiver.
	 */
	private FragmentActivity mContext;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_credit_report);
		setImmerseLayout(findViewById(R.id.rootview));
		mContext = this;
		// setListener hands the fragment manager stored here to the pager adapter.
		manager = getSupportFragmentManager();
	}

	@Override
	protected void findViewById() {
		common_title = (TextView) findViewById(R.id.common_title);
		rbtRegister = (RadioButton) findViewById(R.id.rbt_register);
		rbtLogin = (RadioButton) findViewById(R.id.rbt_login);
		rgpCredit = (RadioGroup) findViewById(R.id.rgp_credit);
		mviewpager = (ViewPager) findViewById(R.id.mviewpager);
		common_title.setText("征信报告");
		userBasicInfo = (UserBasicInfo)(getIntent().getSerializableExtra(
				"userBasicInfo"));
		fragments = new ArrayList<Fragment>();
		creditRegisterFragment = CreditRegisterFragment.newInstance(userBasicInfo);
		creditLoginFragment = CreditLoginFragment.newInstance(userBasicInfo);
		// List order fixes page indices and must match the child order of the radio group, since
		// onPageSelected picks the button by index.
		fragments.add(creditRegisterFragment);
		fragments.add(creditLoginFragment);
	}

	@Override
	protected void setListener() {
		mviewpager.setOnPageChangeListener(new PagerChangeListener());
		rgpCredit.setOnCheckedChangeListener(new MenuCheckedChangeListener());
		mviewpager.setAdapter(new ViewpagerAdaper(manager));
	}

	@Override
	protected void processLogic() {
		registerBoradcastReceiver();
	}
	
	/**
	 * 注册广播接收者
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("credit_reporting");
	    // 注册广播  
	    mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}  
	/**
	 * 销毁广播接收者
	 */
		private void unregisterBoradcastReceiver() {
			if (mBroadcastReceiver != null) {
				mContext.unregisterReceiver(mBroadcastReceiver);
			}
		}
	//声明一个BroadcastReceiver对象
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any credit_reporting broadcast closes this screen; the intent's contents are not
			// read.
			finish();
		}
	};
	@Override
	public void onDestroy() {
		unregisterBoradcastReceiver();
		super.onDestroy();
	}
	private class MenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Page 0 is the register fragment and page 1 the login fragment, matching the list
			// built in findViewById.
			switch(checkedId){
			case    R.id.rbt_register:
				mviewpager.setCurrentItem(0);
				break;
			case    R.id.rbt_login:
				mviewpager.setCurrentItem(1);
				break;
			}
		}
	}
	//滑动索引监听器
		private class PagerChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
			}
			@Override
			public void onPageSelected(int position) {
				((RadioButton)rgpCredit.getChildAt(position)).setChecked(true);
				// Checking the button above fires MenuCheckedChangeListener, which selects the
				// same page again; this call likewise targets the page already shown.
				mviewpager.setCurrentItem(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}
		//ViewPager适配器
		private class ViewpagerAdaper extends FragmentPagerAdapter{
			public ViewpagerAdaper(FragmentManager fm) {
				super(fm);
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public int getCount() {
				return fragments.size();
			}
			/**
			 * Left empty so FragmentPagerAdapter does not detach a fragment when its page leaves
			 * the pager; once created, both fragments stay attached.
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				
			}
		}
}
