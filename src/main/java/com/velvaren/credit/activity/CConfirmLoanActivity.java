/*
 * Shows a loan order for confirmation and submits it with a chosen bank card. processLogic reads
 * the product, amount, interest, term and card list from intent extras, fills the labels, and
 * picks a card through initBankInfo. The card can change in three ways: a "bindsuccess" or
 * "deleteSuccess" broadcast reloads the list from api/user/bankcardinfo, the card chooser returns
 * one through onActivityResult, or the no-card dialog opens the bind screen. bankCard and bankName
 * are the shared state, and commintOrder runs only when both are non-empty.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.LoanPagevo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.dialog.LoginOutDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.Arith;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CConfirmLoanActivity extends CBaseActivity implements OnClickListener{
	
	/**
	 * Filled once in processLogic, except tvConfirmLoanCard, which is rewritten whenever the
	 * selected card changes.
	 */
	private TextView commonTitle,tvConfirmLoanName,tvConfirmLoanCard,tvConfirmLoadMoney,
			tvConfirmLoadInterest,tvConfirmLoadLimit,tvConfirmLoadRate,tvLoadRateTip,tvConfirmLoanAccount,tvConfirmProductName;
	private RequestQueue requestQueue;
	/**
	 * Taken from the intent, then cleared and refilled in place by getBankInfo, so it must be
	 * non-null before any broadcast triggers a reload.
	 */
	private ArrayList<BankCardInfo> bankCardList;
	private CreditListvo.ReturnValueEntity.ListEntity creditListvo;
	private LoanPagevo loanPagevo;
	/**
	 * Card number and bank display name sent with the order; an empty or null value in either
	 * blocks submission.
	 */
	private String bankCard,bankName;
	private UserInfo userInfo;
	private LoginOutDialog bankDialog;
	private RelativeLayout rlConfirmLoanBank;
	private Button tvConfirmCommint;
	/**
	 * Position of the card's bank id in AppConstant.accBankIds, or -1 when nothing matched.
	 */
	private int bankIdIndex = 0;
	/**
	 * Display names read with the index of a match in AppConstant.accBankIds, so this order must
	 * follow that array.
	 */
	private String[] titleBank = new String[]{"中国工商银行","中国农业银行","中国银行","中国建设银行","交通银行","中国民生银行",
			"中信银行","招商银行","上海浦东发展银行","平安银行","中国光大银行","广东发展银行","华夏银行","兴业银行","中国邮政储蓄银行","杭州银行","上海银行","宁波银行"};
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_confirm_loan);
		// Built for GET, the method both requests below use.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
	}

	@Override
	protected void findViewById() {
		tvConfirmLoanName = (TextView) findViewById(R.id.tv_confirm_loan_name);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("确认贷款订单");
		tvConfirmLoanCard = (TextView) findViewById(R.id.tv_confirm_loan_card);
		rlConfirmLoanBank = (RelativeLayout) findViewById(R.id.rl_confirm_loan_bank);
		tvConfirmLoadMoney = (TextView) findViewById(R.id.tv_confirm_loan_money);
		tvConfirmLoadInterest = (TextView) findViewById(R.id.tv_confirm_load_interest);
		tvConfirmLoadLimit = (TextView) findViewById(R.id.tv_confirm_load_limit);
		tvConfirmLoadRate = (TextView) findViewById(R.id.tv_confirm_load_rate);
		tvConfirmLoanAccount = (TextView) findViewById(R.id.tv_confirm_loan_account);
		tvConfirmProductName = (TextView) findViewById(R.id.tv_confirm_product_name);
		tvLoadRateTip = (TextView) findViewById(R.id.tv_load_rate_tip);
		tvConfirmCommint = (Button) findViewById(R.id.tv_confirm_commint);
	}

	@Override
	protected void setListener() {
		tvConfirmCommint.setOnClickListener(this);
		rlConfirmLoanBank.setOnClickListener(this);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerBoradcastReceiver();
	}


	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("bindsuccess");  
        myIntentFilter.addAction("deleteSuccess");
        //注册广播        
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);  
    } 
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {   
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
            // Either action refetches the whole card list, so binding or deleting a card on
            // another screen changes the card picked here.
            if (action.equals("bindsuccess") || action.equals("deleteSuccess")) {
            	getBankInfo();
            }
        }  
    }; 
    
    private void unregisterBoradcastReceiver(){
        if(mBroadcastReceiver!=null){
        	mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }
    
	/** A failed card-list or order request says whether the network is missing or the request failed. */
	private final Response.ErrorListener netErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only these two types get the no-network tip; any other failure, such as a server
			// error, gets the general tip.
			if (error instanceof NetworkError || error instanceof NoConnectionError) {
				Toast.makeText(CConfirmLoanActivity.this,
						R.string.no_net_tip, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CConfirmLoanActivity.this,
						R.string.net_tip, Toast.LENGTH_SHORT).show();
			}
		}
	};

    public void getBankInfo(){
		String timespan = Utils.getTimespan();
		Map<String,String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("timespan", timespan);
		// The sign is CipherUtil.generatePassword over user id, temp password, timespan and
		// AppConfig.sKey, concatenated in that order, so changing the order or any part changes
		// the sign.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+timespan+AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,"api/user/bankcardinfo",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					if(result!=null){
						JSONObject json = new JSONObject(result);
						// Result is compared as the string "1"; any other value shows the server's
						// Msg and leaves the list unchanged.
						if(json.getString("Result").equals("1")){
							JSONArray jsonArray = json.getJSONArray(
								"ReturnValue");
							// The list is cleared only after a successful Result, so a failed
							// request keeps the previous cards.
							bankCardList.clear();
							if(jsonArray!=null&&jsonArray.length()>0){
								for(int i = 0;i<jsonArray.length();i++){
									JSONObject object = jsonArray.getJSONObject(i);
									BankCardInfo bankCardInfo = new BankCardInfo();
									bankCardInfo.setId(object.getString("Id"));
									bankCardInfo.setUserID(object.getString("UserID"));
									bankCardInfo.setProvinceName(object.getString("ProvinceName"));
									bankCardInfo.setCityName(object.getString("CityName"));
									bankCardInfo.setBankId(object.getString("BankId"));
									bankCardInfo.setBankAddress(object.getString("BankAddress"));
									bankCardInfo.setBankCardNumber(object.getString("BankCardNumber"));
									bankCardInfo.setCreateTime(object.getString("CreateTime"));
									// A missing key throws JSONException, caught below, and stops
									// the loop, so initBankInfo is not called.
									bankCardInfo.setIsDefault(object.getBoolean("IsDefault"));
									bankCardList.add(bankCardInfo);
								}
							}
							// Runs even when the returned array is empty, which opens the
							// bind-card dialog.
							initBankInfo();
						}else{
							showShortToast(json.getString("Msg"));
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		},netErrorListener,map);
		requestQueue.add(postRequest);
	}
	
	@Override
	protected void processLogic() {
		// All four extras must be present, because the getters called on them below are not
		// null-checked.
		creditListvo = getIntent().getParcelableExtra("creditListvo");
		bankCardList = (ArrayList<BankCardInfo>) getIntent().getSerializableExtra("bankCardListvo");
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		loanPagevo = (LoanPagevo) getIntent().getSerializableExtra("loanPagevo");
		tvConfirmLoanName.setText("姓名: "+userInfo.getRealityName());
		initBankInfo();
		tvConfirmProductName.setText(creditListvo.getLoanCompany() + " | " + creditListvo.getLoanName());
		tvConfirmLoadMoney.setText("￥"+loanPagevo.getUserMoney());
		tvConfirmLoadInterest.setText("￥"+loanPagevo.getUserInterest());
		tvConfirmLoadLimit.setText(loanPagevo.getUserLimit());
		// The rate is multiplied by 100 before Arith.round with 2, e.g. 0.0123 becomes 1.23 and
		// shows as "1.23%".
		tvConfirmLoadRate.setText(Arith.round(creditListvo.getLoanRate()*100.0,2)+"%");
		tvConfirmLoanAccount.setText("￥"+loanPagevo.getUserAccount());
		// Only rate types 1 to 4 set the label; any other value leaves the layout's text.
		switch (creditListvo.getRateType()) {
		/*
		 1,'日利率'
		 2,'周利率'
		 3,'月利率'
		 4,'年利率'
		 */
		case 1:
			tvLoadRateTip.setText("贷款日利率");
			break;
		case 2:
			tvLoadRateTip.setText("贷款周利率");
			break;
		case 3:
			tvLoadRateTip.setText("贷款月利率");
			break;
		case 4:
			tvLoadRateTip.setText("贷款年利率");
			break;
		}
		
	}

	private void initBankInfo() {
		if(bankCardList.size()>0){
			for(int i = 0;i<bankCardList.size();i++){
				// Reset on every pass, so only the pass that breaks or ends the loop decides the
				// final index.
				bankIdIndex = -1;
				// The first default card wins and ends the loop. For example, with cards [A,
				// B(default)], pass 0 falls back to A and pass 1 selects B and breaks. With no
				// default, every pass re-selects card 0.
				if(bankCardList.get(i).IsDefault){
					tvConfirmLoanCard.setText("银行卡号码: "+bankCardList.get(i).BankCardNumber);
					bankCard = bankCardList.get(i).BankCardNumber;
					if(!TextUtils.isEmpty(bankCardList.get(i).getBankId())){
						// Bank ids not found in AppConstant.accBankIds leave bankIdIndex at -1.
						for(int j = 0;j<AppConstant.accBankIds.length;j++){
							if(AppConstant.accBankIds[j].equals(bankCardList.get(i).getBankId())){
								bankIdIndex = j;
								break;
							}
						}
					}
					break;
				}else{
					// no default card yet: fall back to the first one
					if(!TextUtils.isEmpty(bankCardList.get(0).getBankId())){
						for(int j = 0;j<AppConstant.accBankIds.length;j++){
							if(AppConstant.accBankIds[j].equals(bankCardList.get(0).getBankId())){

								bankIdIndex = j;
								break;
							}
						}
					}
					tvConfirmLoanCard.setText("银行卡号码: "+bankCardList.get(0).BankCardNumber);
					bankCard = bankCardList.get(0).BankCardNumber;
				}
			}
			

			// With no match, the name is empty while a card number is still shown, and submission
			// stays blocked.
			bankName = bankIdIndex >= 0 ? titleBank[bankIdIndex] : "";
		}else{
			// With no cards, a dialog offers to bind one; its buttons are handled by listener.
			bankDialog = new LoginOutDialog(
					mContext,
					R.style.MyDialog,
					R.layout.login_out_dialog,
					getResources().getString(
							R.string.is_bind_card),
					listener, "确定", "取消");
			bankDialog.show();
		}
	}
	
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel clears the card and bank name. Confirm opens the bind screen, and a later
			// "bindsuccess" broadcast reloads the list. Both paths clear the card label.
			if (v.getId() == R.id.tv_login_cancel) {
				bankDialog.dismiss();
				bankCard = "";
				bankName = "";
			} else {
				Intent intent = new Intent(CConfirmLoanActivity.this,CBindNoBankActivity.class);
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
			}
			tvConfirmLoanCard.setText("银行卡号码: ");
			bankDialog.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_confirm_loan_bank:
			// With cards, the chooser opens with request code 109 and setFlag 1, and its pick
			// returns through onActivityResult. With none, the bind screen opens directly.
			if(bankCardList.size()>0){
				Intent intent2 = new Intent(this,CShowHadBankActivity.class);
				intent2.putExtra("bankCardList", bankCardList);
				intent2.putExtra("userInfo", userInfo);
				intent2.putExtra("setFlag",1);
				startActivityForResult(intent2, 109);
			}else{
				Intent intent = new Intent(this,CBindNoBankActivity.class);
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
			}
			break;
		case R.id.tv_confirm_commint:
			// Both the number and the bank name are required; a card whose bank id matched nothing
			// fails here.
			if(TextUtils.isEmpty(bankCard)||TextUtils.isEmpty(bankName)){
				showShortToast("您尚未绑定银行卡，请先绑卡");
			}else{
				commintOrder();
			}
			break;
		}
		
	}

	private void commintOrder() {
		if(requestQueue == null) return;
		String loanMoney = loanPagevo.getUserMoney();
		// The limit sent is Utils.getDigit4String applied to the displayed limit text, and the
		// same string goes into the sign.
		String limit = Utils.getDigit4String(loanPagevo.getUserLimit());
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("productId", ""+creditListvo.getId());
		map.put("amount", loanMoney);
		map.put("limitTime", limit);
		map.put("bankName", bankName);
		map.put("bankCard", bankCard);
		map.put("timespan", timespan);
		// The sign covers user id, temp password, product id, amount, limit, bank name, card
		// number, timespan and AppConfig.sKey in this order, so it must change with the map.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+creditListvo.getId()+loanMoney+limit+bankName
				+bankCard+timespan+AppConfig.sKey));
		MyRequest request = new MyRequest(Request.Method.GET, "api/xindai/ApplyLoan", new Response.Listener<String>() {

			@Override
			public void onResponse(String text) {
				MyLog.d("dd","text--------" + text);
				try {
					JSONObject object = new JSONObject(text);
					int result = object.getInt("Result");
					// On success, the completion screen opens and finish() removes this screen, so
					// Back does not return to the submitted order.
					if(result == 1){
						Intent intent = new Intent(CConfirmLoanActivity.this,
					    		CLoanApplyCompleteAty.class);
						startActivity(intent);
						finish();
					} else{
						// On a non-1 Result, errorCode must be present or JSONException is thrown
						// and only printed. "9996" clears the stored login, broadcasts the logout
						// action and opens the login screen.
						if(object.getString("errorCode").equals("9996")) {
							Toast.makeText(CConfirmLoanActivity.this,
									R.string.relogin, Toast.LENGTH_SHORT).show();
							sp.clear();
							Intent intent = new Intent();
							intent.setAction("com.yod.movie.all.loginout");
							mContext.sendBroadcast(intent);
							// The same intent is reused after the broadcast, and setClass now
							// points it at CLoginActivity while it keeps the action.
							intent.setClass(mContext, CLoginActivity.class);
							mContext.startActivity(intent);
						}else{
							showShortToast(object.getString("Msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, netErrorListener, map);
		requestQueue.add(request);
	}

	@Override
	public void onDestroy() {
		// Unregistering before super matches the registration in setListener, so broadcasts stop
		// once the screen is gone.
		unregisterBoradcastReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 110 from the card chooser carries the selected card. The number updates only when
		// non-empty. A new card clears the bank name, which is set again only when its id
		// matches.
		if (resultCode == 110)
		{
			if(data != null){
				bankCardInfo = (BankCardInfo) data.getSerializableExtra("bankCardInfo");
				if(bankCardInfo!=null&&!TextUtils.isEmpty(bankCardInfo.getBankCardNumber())) {
					bankCard = bankCardInfo.getBankCardNumber();
					bankName = "";
					tvConfirmLoanCard.setText("银行卡号码: "+bankCardInfo.getBankCardNumber());
				}

				// A matching bank id sets both the index and the name, and that name is needed for
				// submission.
				if(bankCardInfo!=null&&!TextUtils.isEmpty(bankCardInfo.getBankId())){
					for(int j = 0;j<AppConstant.accBankIds.length;j++){
						if(AppConstant.accBankIds[j].equals(bankCardInfo.getBankId())){

							bankIdIndex = j;
							bankName = titleBank[bankIdIndex];
							break;
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Last card returned by the chooser, kept between onActivityResult calls.
	 */
	private BankCardInfo bankCardInfo;
}
