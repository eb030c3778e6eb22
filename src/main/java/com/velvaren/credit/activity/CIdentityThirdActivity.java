/*
 * Shows the locally stored name and ID number for confirmation and, on the next-step tap, submits
 * them to api/user/idcard on a background thread. showIdentity builds a signed GET URL and adds an
 * HMAC header from createAuth. That header is computed over the URL after dealUrl swaps the
 * encoded name back to the stored one, and the method returns the body or a fixed failure text.
 * The worker thread parses that result and reaches the views through handler, which hides the
 * loading view and opens the next or the failure screen. A receiver registered in setListener and
 * removed in onDestroy closes this screen when either identity action arrives.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @Description: 身份认证三
 *
 */
public class CIdentityThirdActivity extends CBaseActivity implements
		View.OnClickListener {
	private LinearLayout loading;
	private ImageView leftIcon;
	private TextView commonTitle;
	private TextView idenName;
	private TextView idenNum;
	private TextView idenModify;
	private TextView identityThirstep;
	private RequestQueue requestQueue;
	private Context context;
	/**
	 * Date header value. createAuth writes it and showIdentity reads it right after, so the signed
	 * string and the header carry the same timestamp.
	 */
	private String authDate;

	/**
	 * Created on the main thread, so messages run there. For what 0 (server Result "1") it opens
	 * the fourth step. For what 1 it takes the server's Msg text from obj, opens the failure
	 * screen and shows that text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				startActivity(new Intent(CIdentityThirdActivity.this,
						CIdentityFourActivity.class));
				break;
			case 1:
				loading.setVisibility(View.GONE);
				String msgDuan = (String) msg.obj;
				startActivity(new Intent(CIdentityThirdActivity.this,
						CIdentityFailureActivity.class));
				showShortToast(msgDuan);
				break;
			}
		};
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identirythird);
		setImmerseLayout(findViewById(R.id.ll_identify_third));
		context = this;
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_authentication);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		idenName = (TextView) findViewById(R.id.tv_iden_name);
		idenNum = (TextView) findViewById(R.id.tv_iden_num);
		idenModify = (TextView) findViewById(R.id.tv_iden_modify);
		identityThirstep = (TextView) findViewById(R.id.tv_identity_thirdstep);
		loading = (LinearLayout) findViewById(R.id.layout_loading);
		idenName.setText(sp.getLocalName());
		idenNum.setText(sp.getLocalCredId());
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		identityThirstep.setOnClickListener(this);
		idenModify.setOnClickListener(this);
		registerBoradcastReceiver();
	}

	/**
	 * Listens for both identity actions; the receiver finishes this screen on either, so a later
	 * step can close it.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("identitysuccess");
		myIntentFilter.addAction("identityfail");
		// 注册广播
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Must pair with the single registration done in setListener, since unregistering a receiver
	 * that is not registered throws.
	 */
	private void unregisterBoradcastReceiver() {
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("identitysuccess")
					|| action.equals("identityfail")) {
				CIdentityThirdActivity.this.finish();
			}
		}
	};

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon: // 返回
			finish();
			break;
		case R.id.tv_identity_thirdstep: // 身份证下一步
			String identityName = idenName.getText().toString();
			String identityNum = idenNum.getText().toString();
			// Submits only when both the name and the number hold text; otherwise the tap does
			// nothing.
			if (identityName != null && !TextUtils.isEmpty(identityName)
					&& identityNum != null && !TextUtils.isEmpty(identityNum)) {
				identitySure();
			}
			break;
		case R.id.tv_iden_modify: // 重新编辑
			startActivity(new Intent(CIdentityThirdActivity.this,
					CIdentitySecActivity.class));
			break;
		}
	}

	private void identitySure() {
		loading.setVisibility(View.VISIBLE);
		// The blocking HTTP call in showIdentity runs on this new thread; results reach the views
		// only through handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = showIdentity();
				Log.d("cc", "showIdentity : " + result);
				try {
					// A failure result from showIdentity is not JSON, so it lands in the catch,
					// which hides the loading view and shows the text.
					if (new JSONObject(result).getString("Result").equals("1")) {
						handler.sendEmptyMessage(0);
					} else {
						// Any Result other than "1" sends the server's Msg to the handler; a
						// response without Msg throws and falls into the catch below.
						Message message = new Message();
						message.what = 1;
						message.obj = new JSONObject(result).getString("Msg");
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							showShortToast(result);
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * 真实姓名认证
	 * 
	 * api/user/idcard
	 * 
	 * @return
	 */
	public String showIdentity() {
		String result = "";
		String rname = idenName.getText().toString().trim();
		// Spaces are removed from the number, e.g. "1234 5678" becomes "12345678", so the signed
		// value and the URL value are the same string.
		String idcode = idenNum.getText().toString().replaceAll(" ", "");

		String timespan = Utils.getTimespan();
		// The sign hashes user id, temp password, name, id code, timespan and sKey concatenated in
		// this order; the name is hashed raw while the URL carries it encoded.
		String sign = CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + rname + idcode + timespan
				+ AppConfig.sKey);
		String loginUrl = AppConfig.baseurl + "api/user/idcard?sign=" + sign
				+ "&temppass=" + sp.getTempPasswd() + "&realname="
				+ MyRequest.encodeUrlParamValue(rname) + "&idcode=" + idcode
				+ "&userid=" + sp.getUserId() + "&timespan=" + timespan;
		Log.d("cc", "path : " + AppConfig.baseurl + "api/user/idcard");

		try {
			URL url = new URL(loginUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			// createAuth must run before the Date header is added because it sets authDate; it
			// signs the URL as rebuilt by dealUrl.
			conn.addRequestProperty("SecretToken", createAuth(dealUrl(loginUrl)));
			conn.addRequestProperty("Date", authDate);
			int code = conn.getResponseCode();
			Log.d("cc", "code : " + code);
			// Only status 200 reads the body; other statuses and any exception return the same
			// failure text.
			if (code == 200) {
				InputStream is = conn.getInputStream();
				result = streamToString(is);
				is.close();
			} else {
				result = "网络访问失败";
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			result = "网络访问失败";
		}
		return result;
	}

	private String createAuth(String url) {
		String result = "";
		// 签名串：GET、空的 content-md5、日期、请求路径，以换行分隔
		authDate = Utils.getHttpDate();
		String params = "GET" + "\n" + "" + "\n" + authDate + "\n"
				+ url;
		// The resulting HMAC becomes the SecretToken header value.
		result = HMAC.hmac(params, "YOUR_HMAC_SECRET");
		Log.d("cc", "hmac : " + result);
		return result;
	}

	// 将 URL 中编码后的姓名替换为本地保存的原始姓名
	private String dealUrl(String srcStr) {
		// Cuts out the text between "realname=" and "&idcode=", e.g. "a%20b" in
		// "...realname=a%20b&idcode=12...", and replaces every occurrence of it with the stored
		// name.
		String subStr1 = srcStr.substring(
				srcStr.indexOf("realname=") + "realname=".length(),
				srcStr.indexOf("&idcode="));
		return srcStr.replace(subStr1, sp.getLocalName());
	}

	/**
	 * 将流结果转为String
	 * 
	 * @param is
	 * @return
	 */
	public static String streamToString(InputStream is) {
		// Reads one byte at a time as a char from 0 to 255; encoding those chars as ISO-8859-1
		// restores the exact bytes, which are then decoded as UTF-8. On an exception the
		// exception's text is returned in place of the body.
		String s;
		try {
			StringBuffer sb1 = new StringBuffer();
			while (true) {
				int ss = is.read();
				if (ss == -1) {
					break;
				}
				sb1.append((char) ss);
			}
			byte[] bytes = sb1.toString().getBytes("iso8859-1");
			return new String(bytes, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
			s = e.toString();
		}
		return s;
	}

	/**
	 * Removes the receiver registered in setListener before the activity is torn down.
	 */
	public void onDestroy() {
		unregisterBoradcastReceiver();
		super.onDestroy();
	}

}
