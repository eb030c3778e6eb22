/*
 * Lists the bank cards passed in by the caller and offers a way to add another. processLogic takes
 * the user, card list and display flag from the intent and hands them to HadbankCardListAdapter.
 * The add button opens CBindBankActivity with the same user. A broadcast receiver is registered in
 * setListener and unregistered in onDestroy. It closes the screen on a bind success, login success
 * or logout broadcast.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.HadbankCardListAdapter;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.bean.UserInfo;

import java.util.ArrayList;

public class CShowHadBankActivity extends CBaseActivity implements View.OnClickListener {

	private ImageView bankAdd;
	private HadbankCardListAdapter bankInfoAdapter;
	private ArrayList<BankCardInfo> bankCardList;
	private RequestQueue requestQueue;
	private ListView hadbankListview;
	private UserInfo userInfo;
	private TextView commonTitle;
	private ImageView leftIcon;
	private Context context;
	private Intent intent;

	private int setFlag;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_showbank_list);
		setImmerseLayout(findViewById(R.id.ll_showbank_layout));
		// Both receiver methods call through this field, so it must be set before either of them
		// runs.
		context = this;
		// This empty list is replaced by the intent extra in processLogic.
		bankCardList = new ArrayList<>();

	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.bank_info);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		bankAdd = (ImageView) findViewById(R.id.img_bank_add);
		hadbankListview = (ListView) findViewById(R.id.hadbank_listview);

	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		bankAdd.setOnClickListener(this);
		registerBoradcastReceiver();

	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// 注册广播
		myIntentFilter.addAction("bindsuccess");
		myIntentFilter.addAction("com.velvaren.group.loginsucc");
		myIntentFilter.addAction("com.yod.movie.all.loginout");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unregisterBoradcastReceiver(){
		if(mBroadcastReceiver != null){
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}

	// 创建广播接收者对象
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only these three actions, so every delivery that reaches this
			// receiver ends the screen.
			if (action.equals("com.velvaren.group.loginsucc") || action.equals("com.yod.movie.all.loginout") || action.equals("bindsuccess")) {
				finish();
			}

		}
	};

	@Override
	protected void processLogic() {
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		bankCardList = (ArrayList) getIntent().getSerializableExtra("bankCardList");
		// setFlag defaults to 0 when the extra is absent, and it is used only as an adapter
		// argument.
		setFlag = getIntent().getIntExtra("setFlag", 0);
		// On the first run the adapter is built around the list from the intent. If an adapter
		// already exists, only a redraw is requested.
		if(bankInfoAdapter==null){
			bankInfoAdapter=new HadbankCardListAdapter(this, bankCardList,setFlag);
			hadbankListview.setAdapter(bankInfoAdapter);
		}else{
			bankInfoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_icon:
				finish();
				break;
			case R.id.img_bank_add://跳转到添加银行卡界面

				intent = new Intent(context, CBindBankActivity.class);
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
				break;

		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in setListener, so the receiver does not
		// outlive the screen.
		unregisterBoradcastReceiver();
		super.onDestroy();
	}
}
