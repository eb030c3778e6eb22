/*
 * Screen that collects a bank, a province/city, a branch address and a card number, checks them,
 * and binds the card through a signed GET request. Choices arrive from three places: the bank and
 * branch screens through onActivityResult, and the province/city popup through static fields that
 * the picker callback fills. On submit, checkInput gates bindBankCard. That method runs
 * dealBankCard on a new thread and reports back only through handler messages 0 to 3. dealBankCard
 * stores provice, city, bankaddress and realname in fields before dealUrl reads them back, so that
 * order must hold. A TextWatcher keeps the card number in space-separated groups of four.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.dialog.TipsDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;
import com.velvaren.credit.view.picker.CityPicker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class CBindBankActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle, goseleBank, tvProCity, tvSubBank, nextStep,
			tvBankAdress, tvAgreement, Select_Ok, Select_Cancel;
	private ImageView leftIcon, mTip;
	private LinearLayout llProCity, llSubBank, loading, llSeleBank;
	private EditTextWithClearButon etBankNum, etBankAdress;
	/**
	 * Both start empty and are filled only by the bank-selection result; an empty bankId blocks
	 * both the branch screen and binding.
	 */
	private String bankId = "", bankName = "";
	private RequestQueue requestQueue;
	private View cityPopView;
	private Context context;
	private PopupWindow mCityPop;
	private CityPicker cityPicker;
	/**
	 * These are reassigned every time the popup is inflated, so handler case 1 always writes into
	 * the most recently built popup.
	 */
	private static TextView sheng_Text, shi_Text;
	private UserInfo userInfo;
	private TextView accountName;
	private Intent intent;
	/**
	 * provice, city, bankaddress and realname are written by dealBankCard and then read by dealUrl
	 * to restore the unencoded values for signing.
	 */
	private String address, bankaddress, realname, provice, city;
	private boolean isVisible = false;
	/**
	 * Static, so the last picked province and city outlive a popup and are reused when a bank is
	 * chosen afterwards.
	 */
	private static String mSheng, mShi, mquxian; // 记录所选的省份城市区县
	/**
	 * Province and city joined by two spaces; the split("  ") calls elsewhere depend on this exact
	 * separator.
	 */
	public static String city_all = ""; // 显示所选省份城市
	/**
	 * Created during activity construction, so it runs on the main thread; the bind thread posts 0
	 * for success, 2 for failure with text in obj, 3 for expired login, and the picker posts 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					loading.setVisibility(View.GONE);
					showShortToast("绑卡成功");
					finish();
					break;
				case 1: // 更新所选省份城市
					sheng_Text.setText("" + mSheng);
					shi_Text.setText("" + mShi);
					break;
				case 2: // 绑卡失败
					loading.setVisibility(View.GONE);
					String result = (String) msg.obj;
					showShortToast(result);
					break;
				case 3: // 登录失效，重新登录
					String errorMsg = (String) msg.obj;
					showShortToast(errorMsg);

					sp.clear();
					// One Intent first carries the logout broadcast action and is then given a
					// target class, so the login screen is started with that action still set.
					Intent intent = new Intent();
					intent.setAction("com.yod.movie.all.loginout");
					context.sendBroadcast(intent);

					intent.setClass(context, CLoginActivity.class);
					context.startActivity(intent);

					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_bank);
		setImmerseLayout(findViewById(R.id.ll_bank_layout));
		context = this;
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);

		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.bind_bank);

		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		accountName = (TextView) findViewById(R.id.tv_account_name);

		llSeleBank = (LinearLayout) findViewById(R.id.ll_sele_bank); // 选择银行卡
		llProCity = (LinearLayout) findViewById(R.id.ll_pro_city);
		llSubBank = (LinearLayout) findViewById(R.id.ll_sub_bank);
		loading = (LinearLayout) findViewById(R.id.layout_loading);

		goseleBank = (TextView) findViewById(R.id.tv_sele_bank);
		tvProCity = (TextView) findViewById(R.id.tv_pro_city);
		tvSubBank = (TextView) findViewById(R.id.tv_sub_bank);
		tvBankAdress = (TextView) findViewById(R.id.tv_bank_adress);
		nextStep = (TextView) findViewById(R.id.tv_add_step);
		mTip = (ImageView) findViewById(R.id.img_combank_tip);

		etBankNum = (EditTextWithClearButon) findViewById(R.id.et_combank_num);
		etBankAdress = (EditTextWithClearButon) findViewById(R.id.et_bank_adress);

		tvAgreement = (TextView) findViewById(R.id.tv_agreement_bank);
		// Built from HTML so the lead-in and the notice title get different colours in one
		// TextView.
		tvAgreement.setText(Html
				.fromHtml("<font color=\"#999999\">我已阅读并同意 </font>"
						+ "<font color=\"#12bb7f\">《服务告知书》</font>"));
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		llSeleBank.setOnClickListener(this);
		llProCity.setOnClickListener(this);
		llSubBank.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		mTip.setOnClickListener(this);
		bankCardNumAddSpace(etBankNum); // 银行账号中间加空格
		tvAgreement.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The name appears only when both real name and ID card are non-empty; this text is later
		// sent as realname.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo != null) {
			if (userInfo.getRealityName() != null
					&& !TextUtils.isEmpty(userInfo.getRealityName())) {
				if (userInfo.getIdCard() != null
						&& !TextUtils.isEmpty(userInfo.getIdCard())) {
					// 显示用户名
					accountName.setText(userInfo.getRealityName());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_combank_tip:
				TipsDialog dialog = new TipsDialog(this, R.style.MyDialog,
						R.layout.common_tip_dialog, getResources().getString(
						R.string.open_account_tip));
				dialog.show();
				break;
			case R.id.ll_sele_bank: // 选择银行卡
				// onActivityResult switches on resultCode, not on this request code, so the bank
				// list must finish with result code 102 for the choice to be read.
				startActivityForResult(new Intent(this,
						CSelectBankActivity.class).putExtra("flag", "3"), 102);
				break;
			case R.id.tv_sele_bank: // 选择银行卡
				startActivityForResult(new Intent(this,
						CSelectBankActivity.class).putExtra("flag", "3"), 102);
				break;
			case R.id.ll_pro_city: // 开户省份/城市
				getPopupWindow();
				break;
			case R.id.ll_sub_bank:
				// The label still reads "省份/城市" until a city is confirmed in the popup.
				String procity = tvProCity.getText().toString().trim();
				if (bankId != null && !TextUtils.isEmpty(bankId)) {
					if (procity != null && !TextUtils.isEmpty(procity)
							&& !procity.equals("省份/城市")) {
						// For a label "P  C" this gives provice P and city C; the label must hold
						// the two-space separator.
						String[] strname = procity.split("  ");
						String provice = strname[0];
						String city = strname[1];
						intent = new Intent();
						intent.putExtra("provice", provice);
						intent.putExtra("city", city);
						intent.putExtra("bankId", bankId);
						intent.putExtra("address",
								tvSubBank.getText().toString().trim()); // 开户支行
						intent.setClass(this, CSubBankAddressActivity.class);
						// The branch screen's answer is read under result code 105, not 104.
						startActivityForResult(intent, 104);
					} else {
						showShortToast("请选择省份和城市");
					}
				} else {
					showShortToast("请选择绑卡银行");
				}
				break;

			case R.id.tv_agreement_bank:
				// 跳转到服务告知书
				Intent intent = new Intent(mContext,
						CommonWebViewActivity.class);
				intent.putExtra("url", AppConstant.serviceUrl);
				intent.putExtra("title", "服务告知书");
				intent.putExtra("isShare", false);
				startActivity(intent);
				break;
			case R.id.tv_add_step: // 绑卡
				String bankadress = tvBankAdress.getText().toString().trim();
				// Spaces inserted by the card formatter are removed before checking and sending.
				String banknum = etBankNum.getText().toString()
						.replaceAll(" ", "");
				String provcity = tvProCity.getText().toString().trim();
				boolean cheInput = checkInput(bankId, provcity, bankadress,
						banknum);
				if (cheInput) { // 输入数据格式合法
					// checkInput has already shown a toast for the first failing field when it
					// returns false.
					bindBankCard();
				}
				break;
			case R.id.left_icon:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Checks run in a fixed order (bank, province/city, branch address, card number), and only the
	 * first failure is reported. For example, "6222 0000 0000 0000" arrives as 16 digits and
	 * passes the length check.
	 */
	private boolean checkInput(String bankId, String provcity,
							   String bankadress, String banknum) {
		boolean flag = false;
		if (bankId != null && !TextUtils.isEmpty(bankId)
				&& !provcity.equals("请选择绑卡银行")) {
			if (provcity != null && !TextUtils.isEmpty(provcity)
					&& !provcity.equals("省份/城市")) {
				if (bankadress != null && !TextUtils.isEmpty(bankadress)
						&& !bankadress.equals("分行地址")) {
					if (banknum != null && !TextUtils.isEmpty(banknum)
							&& !provcity.equals("请输入储蓄卡号")) {
						if (banknum.length() >= 16) {
							flag = true;
						} else {
							showShortToast("银行卡号位数错误，请输入至少16位卡号");
						}
					} else {
						showShortToast("请输入储蓄卡号");
					}
				} else {
					showShortToast("选择绑卡银行和所在城市");
				}
			} else {
				showShortToast("请选择省份和城市");
			}
		} else {
			showShortToast("请选择绑卡银行");
		}
		return flag;
	}

	/**
	 * 绑卡
	 */
	private void bindBankCard() {
		// The overlay stays up until handler case 0 or 2 hides it, or case 3 closes the screen.
		loading.setVisibility(View.VISIBLE);

		// The HTTP call blocks, so it runs off the main thread; Android rejects network access on
		// the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// On failure this returns the plain "网络访问失败" text, which is not JSON, so new
				// JSONObject throws and the catch posts message 2.
				String result = dealBankCard();
				Log.d("cc", "dealBankCard : " + result);
				if (result != null) {
					try {
						JSONObject jsonResult = new JSONObject(result);
						// Result 1 means success; the "bindsuccess" broadcast is sent after the
						// finish message is queued.
						if (jsonResult.getInt("Result") == 1) {
							handler.sendEmptyMessage(0);
							// 发送广播通知服务绑定成功
							Intent intent = new Intent();
							intent.setAction("bindsuccess");
							sendBroadcast(intent);

						} else {
							// 处理token失效,获取失败信息

							if(jsonResult.getString("errorCode").equals("9996")){
								Message msg = new Message();
								msg.what = 3;
								msg.obj = context.getString(R.string.relogin);
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = new JSONObject(result).getString("Msg");
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Same path as message 2 above, using a pooled Message.
						handler.obtainMessage(2, "网络访问失败").sendToTarget();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Builds and sends the signed request synchronously on the calling thread and returns the
	 * response body or an error text.
	 */
	private String dealBankCard() {
		realname = accountName.getText().toString().trim();
		bankaddress = tvBankAdress.getText().toString().trim();
		Log.d("cc", "--45--bankaddress : " + bankaddress);
		String banknum = etBankNum.getText().toString().replaceAll(" ", "");
		String procity = tvProCity.getText().toString().trim();
		// Stored in fields rather than locals so that dealUrl can later swap them back into the
		// URL.
		if (procity != null && !TextUtils.isEmpty(procity)) {
			String[] strname = procity.split("  ");
			provice = strname[0];
			city = strname[1];
		}
		// The same timestamp goes into the signature and the timespan parameter.
		String time = Utils.getTimespan();
		// Fields enter the signature in a fixed order that differs from the URL order; reordering
		// either one changes the sign value.
		String sign = CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd()
				  + provice + city + bankId + banknum + bankaddress + realname
				  + time + AppConfig.sKey);
		// Only the Chinese-bearing values are URL-encoded; bankid, banknum and timespan are
		// inserted as they are.
		String mUrl = AppConfig.baseurl + "api/user/bindbank?" + "sign=" + sign + "&" + "userid=" + sp.getUserId()
						+ "&" + "temppass=" + sp.getTempPasswd() + "&" + "bankprovince=" + MyRequest.encodeUrlParamValue(provice)
						+ "&" + "bankcity=" + MyRequest.encodeUrlParamValue(city) + "&" + "bankid=" + bankId + "&" + "banknum=" + banknum
						+ "&" + "bankaddress=" + MyRequest.encodeUrlParamValue(bankaddress) + "&" + "realname=" + MyRequest.encodeUrlParamValue(realname)
						+ "&" + "timespan=" + time;

		// This default is also returned when the response code is not 200 and nothing is thrown.
		String result = "网络访问失败";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			// One date string feeds both the signed text and the Date header, so the two always
			// match.
			String date = Utils.getHttpDate();
			// The token is computed over the URL with the raw Chinese values restored, not over
			// the encoded URL that is actually sent.
			conn.addRequestProperty("SecretToken",
					createAuth(dealUrl(mUrl), date));
			conn.addRequestProperty("Date", date);
			int code = conn.getResponseCode();
			Log.d("cc", "code : " + code);
			// Only a 200 body is read; any other code leaves the default text.
			if (code == 200) {
				InputStream is = conn.getInputStream();
				try {
					result = streamToString(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "网络访问失败";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Signs "GET\n\n<date>\n<path>" with HMAC.hmac. The Content-MD5 slot is left empty, so for
	 * date D and path U the input is "GET", an empty line, D and U.
	 */
	private String createAuth(String path, String Date) {
		String Verb = "GET";
		String ContentMD5 = "";
		String CanonicalizedResource = path;
		String str = Verb + "\n" + ContentMD5 + "\n" + Date + "\n"
				+ CanonicalizedResource;
		String hmac = HMAC.hmac(str, "HMAC_SECRET_PLACEHOLDER");
		Log.d("cc", "hmac : " + hmac);
		return hmac;
	}

	/**
	 * Cuts each encoded value out of the URL between its parameter name and the next parameter.
	 * The offsets 13, 9, 12 and 9 are the lengths of "bankprovince=", "bankcity=", "bankaddress="
	 * and "realname=". This depends on the parameter order used in dealBankCard.
	 */
	private String dealUrl(String mUrl2) {
		// 将编码后的参数替换回原始中文，用于签名
		String chProvice = mUrl2.substring(
				mUrl2.indexOf("bankprovince=") + 13, mUrl2.indexOf("&bankcity="));
		String chCity = mUrl2.substring(mUrl2.indexOf("bankcity=") + 9,
				mUrl2.indexOf("&bankid="));
		String chbankaddress = mUrl2.substring(
				mUrl2.indexOf("bankaddress=") + 12, mUrl2.indexOf("&realname="));
		String chrealname = mUrl2.substring(mUrl2.indexOf("realname=") + 9,
				mUrl2.indexOf("&timespan="));

		// String.replace swaps every occurrence of each encoded segment for the field value set by
		// dealBankCard.
		return mUrl2.replace(chbankaddress, bankaddress)
				.replace(chProvice, provice).replace(chCity, city)
				.replace(chrealname, realname);
	}

	// 将InputStream转化成String
	public static String streamToString(InputStream is) {
		// Each byte is stored as a char from 0 to 255, then ISO-8859-1 turns those chars back into
		// the same bytes for UTF-8 decoding, so a multi-byte UTF-8 sequence becomes one character.
		// On error the exception text is returned, which is not JSON.
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			int ss;
			while ((ss = is.read()) != -1) {
				sb.append((char) ss);
			}
			byte[] data = sb.toString().getBytes("iso8859-1");
			result = new String(data, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
			result = e.toString();
		}

		return result;
	}

	/**
	 * 选择省份城市
	 */
	private void getPopupWindow() {

		// Each opening inflates a fresh popup and picker. The window stays dimmed to 0.3 until the
		// dismiss listener restores it.
		initPopuptWindow(); // 初始省市窗口

		backgroundAlpha(0.3f); // 设置透明度

		showSelectionCityPOP(llProCity);

	}

	private void showSelectionCityPOP(View view) {
		// Avoids showing a second time while the popup is already on screen.
		if (!mCityPop.isShowing()) {
			mCityPop.showAtLocation(view, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

	private void initPopuptWindow() {
		selectionCityPOP(R.layout.layout_select_city_pop);

	}

	/**
	 * 地址选择
	 *
	 * @param layout
	 */
	@SuppressWarnings("deprecation")
	private void selectionCityPOP(int layout) {
		// Inflated without a parent because the PopupWindow supplies the size.
		cityPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(layout, null);

		mCityPop = new PopupWindow(cityPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT); // 宽度和高度
		// 需要设置一下此参数，点击外边可消失
		mCityPop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.fullscreen_share_bg));
		// 设置点击窗口外边窗口消失
		mCityPop.setOutsideTouchable(true);
		// 动画效果 从底部弹起
		mCityPop.setAnimationStyle(R.style.mypopwindow_anim_style);

		cityPicker = (CityPicker) cityPopView.findViewById(R.id.citypicker);
		sheng_Text = (TextView) cityPopView.findViewById(R.id.get_sheng);
		shi_Text = (TextView) cityPopView.findViewById(R.id.get_shi);
		Select_Ok = (TextView) cityPopView.findViewById(R.id.Select_City_Ok);
		Select_Cancel = (TextView) cityPopView
				.findViewById(R.id.Select_City_Cancel);

		// Province label comes from the picker's current value; the city stays blank until the
		// first callback.
		sheng_Text.setText("" + cityPicker.getProvince());
		shi_Text.setText("");

		// 省市联动
		cityPicker.setCity(new CityPicker.testCity() {

			@Override
			public void cityAll(String sheng, String shi) {
				mSheng = sheng;
				mShi = shi;

				handler.sendEmptyMessage(1);
			}
		});

		// 选择
		Select_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built before the null checks; when province or city is missing, the label falls
				// back to a fixed default instead.
				city_all = mSheng + "  " + mShi;
				if (mSheng != null && !TextUtils.isEmpty(mSheng)) {
					if (mShi != null && !TextUtils.isEmpty(mShi)) {
						// 显示在TextView
						tvProCity.setText("" + city_all);
						// 根据城市，当前绑卡银行自动生成分行地址
						if (bankName != null && !TextUtils.isEmpty(bankName)&&!goseleBank.getText().toString().trim().equals("请选择绑卡银行")) {
								// A province name containing "市" is used directly, otherwise the
								// city is: bank B with province "X市" gives "BX市分行", and with
								// province "Z省" and city "W" gives "BW分行".
								if (mSheng.contains("市")) {
									tvBankAdress.setText(bankName + mSheng + "分行");
								} else {
									tvBankAdress.setText(bankName + mShi + "分行");
								}
						} else {
							tvBankAdress.setText("分行地址");
						}
					} else {
						// A missing city falls back to the fixed default city and its matching
						// branch text.
						tvProCity.setText("北京市  西城区");
						if (bankName != null && !TextUtils.isEmpty(bankName)&&!goseleBank.getText().toString().trim().equals("请选择绑卡银行")) {
							tvBankAdress.setText(bankName  + "北京市分行");
						} else {
							tvBankAdress.setText("分行地址");
						}
					}
				} else {
					tvProCity.setText("北京市  西城区");
					if (bankName != null && !TextUtils.isEmpty(bankName)&&!goseleBank.getText().toString().trim().equals("请选择绑卡银行")) {
						tvBankAdress.setText(bankName + "北京市分行");
					} else {
						tvBankAdress.setText("分行地址");
					}
				}
				// Dismissing triggers poponDismissListener, which restores the window alpha.
				mCityPop.dismiss();
			}
		});

		// 取消
		Select_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only city_all; the label and mSheng/mShi keep their last values.
				city_all = "";
				mCityPop.dismiss();
			}
		});

		// 添加pop窗口关闭事件
		mCityPop.setOnDismissListener(new poponDismissListener());

		// Focusable lets the popup take key input such as back to dismiss itself.
		mCityPop.update();
		mCityPop.setTouchable(true);
		mCityPop.setFocusable(true);
	}

	/**
	 * Runs on every dismissal (confirm, cancel or outside touch), so the dim never stays on.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	// 设置屏幕透明度
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, not just the content view.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Result codes pick the branch: 102 is a bank choice and 105 is a branch choice. The branch
	 * text goes into etBankAdress, while binding reads tvBankAdress.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case 102:
				if (data != null) {
					bankId = data.getStringExtra("bankId");
					bankName = data.getStringExtra("bankName");
					goseleBank.setText(bankName);
					// 根据城市，当前绑卡银行自动生成分行地址
					if (bankName != null && !TextUtils.isEmpty(bankName)&&!goseleBank.getText().toString().trim().equals("请选择绑卡银行")) {
						// When the bank changes after a city is chosen, the branch address is
						// recomputed with the same "市" rule as the popup.
						if (!tvProCity.getText().toString().trim().equals("省份/城市")) {
							if (mSheng != null && !TextUtils.isEmpty(mSheng)
									&& mShi != null && !TextUtils.isEmpty(mShi)) {
								if (mSheng.contains("市")) {
									tvBankAdress.setText(bankName + mSheng + "分行");
								} else {
									tvBankAdress.setText(bankName + mShi + "分行");
								}
							} else {
								// Reached when the label shows the fixed default city but no
								// picker values were stored.
								if (bankName != null
										&& !TextUtils.isEmpty(bankName)&&!goseleBank.getText().toString().trim().equals("请选择绑卡银行")) {
									tvBankAdress.setText(bankName
											+ "北京市分行");
								} else {
									tvBankAdress.setText("分行地址");
								}
							}
						} else {
							tvBankAdress.setText("分行地址");
						}
					} else {
						tvBankAdress.setText("分行地址");
					}
				}
				break;
			case 105:
				if (data != null) {
					address = data.getStringExtra("address");
					tvSubBank.setText(address);
					// "全部" is shown in the label but not copied into the address field.
					if (!TextUtils.isEmpty(address) && !address.equals("全部")) {
						etBankAdress.setText(address);
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 银行卡号格式化（带有空格）
	 *
	 * @param mEditText
	 */
	protected void bankCardNumAddSpace(final EditText mEditText) {
		// Reformats the number into groups of four. beforeTextChanged counts the old spaces,
		// onTextChanged copies the new text and flips isChanged, and afterTextChanged rebuilds the
		// text.
		mEditText.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			int beforeTextLength = 0; // 改变之前文本长度
			int onTextLength = 0; // 改变之后文本长度
			boolean isChanged = false; // 文档内容是否改变，true：改变，false：未改变
			int location = 0; // 记录光标位置
			/**
			 * 记录改变后的文本内容
			 * */
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0; // before:改变前空格个数

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// 内容改变之前调用：获取改变前文本长度
				beforeTextLength = s.length();
				// The buffer is reused across edits, so it is emptied before each change.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0; // 初始化空格个数
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}

				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 内容改变过程中调用：获取改变后文本长度
				onTextLength = s.length();
				buffer.append(s.toString());
				// setText in afterTextChanged fires this watcher again; that nested call flips
				// isChanged back to false, so the nested afterTextChanged does nothing and the
				// rewrite does not recurse.
				if (onTextLength != beforeTextLength) {
					// Texts of three characters or fewer are left unformatted.
					if (onTextLength > 3) {
						if (!isChanged) {
							isChanged = true;
						} else {
							isChanged = false;
						}
					} else {
						isChanged = false;
					}

				} else {
					isChanged = false;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 内容改变结束后调用
				if (isChanged) {
					location = mEditText.getSelectionEnd(); // 记录光标的位置
					// 字符串中开始时候就有的空格处理
					int index = 0;
					// Strips every space so the groups are rebuilt from digits alone.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}

					}
					// 加空格；计算增加的空格数 ;添加字符串中间位置空格处理
					index = 0;
					int konggeNumberC = 0; // after:改变后空格个数
					while (index < buffer.length()) {
						// Checked against the growing buffer, so the spaces land after each fourth
						// digit: 20 digits become "1234 5678 9012 3456 7890".
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							// 添加空格
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// 根据增加的空格数,光标往后移动增加的字节
					if (konggeNumberC > konggeNumberB) {
						// For example, typing the fifth digit of "12345" adds one space (0 before,
						// 1 after), so the cursor moves from 5 to 6.
						location = location + (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the cursor within 0 to the new length before it is applied.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);

					isChanged = false;
				}
			}
		});
	}
}
