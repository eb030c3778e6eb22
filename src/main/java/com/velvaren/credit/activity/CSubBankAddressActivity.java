/*
 * Loads the branch banks for the bank, province and city passed in the intent and returns the one
 * the user picks. A worker thread sends a signed GET request with an HMAC header, parses
 * ReturnValue into subbankList and tells the handler, which binds or refreshes the adapter on the
 * UI thread. Picking a row returns its bank name; the back icon returns the original address. Both
 * use result code 105 and the "address" extra.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.SubBankListAdapter;
import com.velvaren.credit.bean.SubBankAdressInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSubBankAddressActivity extends CBaseActivity implements View.OnClickListener{

	private TextView commonTitle;
	private ImageView winLeftIcon;
	private ListView subbankListview;
	private Context context;
	private String address;
	private String provice;
	private String city;
	private String bankId;

	/**
	 * Filled on the worker thread and read by the adapter once the handler gets message 0.
	 */
	private List<SubBankAdressInfo> subbankList;
	private SubBankListAdapter subBankListAdapter;
	private RequestQueue requestQueue;
	private String authDate;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_subbank_address);
		setImmerseLayout(findViewById(R.id.ll_subbank_layout));
		context = this;
		subbankList = new ArrayList<SubBankAdressInfo>();
	}



	@Override
	protected void findViewById(){
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.subbank_address);
		winLeftIcon = (ImageView) findViewById(R.id.win_left_icon);
		winLeftIcon.setImageResource(R.drawable.icon_back_selector);
		subbankListview = (ListView) findViewById(R.id.subbank_listview);
	}

	@Override
	protected void setListener() {
		winLeftIcon.setOnClickListener(this);
		subbankListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(subbankList!=null && subbankList.size()>0){
					SubBankAdressInfo	subBankAdressInfo = (SubBankAdressInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("address",subBankAdressInfo.getBankName());
					setResult(105, intent);
				    finish();
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		bankId = getIntent().getStringExtra("bankId");
		provice = getIntent().getStringExtra("provice");
		city = getIntent().getStringExtra("city");
		address = getIntent().getStringExtra("address");
		getSubBankAdress(bankId, provice, city);
	}

	private void getSubBankAdress(final String bankId, final String provice, final String city) {
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// On a non-200 reply or a failure, showSubAddress returns fixed non-JSON text, so
				// parsing throws JSONException and no list or toast appears.
				String resultStr = showSubAddress();
				Log.d("cc", "openAccountNew : " + resultStr);
				if (resultStr != null) {
					try {
						JSONObject json = new JSONObject(resultStr);
						String result = json.getString("Result");
						if (result.equals("1")) {  // 获取开户行地址支行成功
							JSONArray jsonData = json.getJSONArray("ReturnValue");
							// Cleared before refilling, so an empty ReturnValue still sends
							// message 0 and shows an empty list.
							subbankList.clear();
							if(jsonData != null && jsonData.length() > 0){
								for (int i = 0; i < jsonData.length(); i++) {
									JSONObject jdata = jsonData.getJSONObject(i);
									SubBankAdressInfo subBankInfo = new SubBankAdressInfo();
									subBankInfo.setId(jdata.getString("Id"));
									subBankInfo.setProvinceName(jdata.getString("ProvinceName"));
									subBankInfo.setCityName(jdata.getString("CityName"));
									subBankInfo.setBankType(jdata.getString("BankType"));
									subBankInfo.setBankName(jdata.getString("BankName"));
									subbankList.add(subBankInfo);
								}
							}
							handler.sendEmptyMessage(0);
						}else{ // 获取开户行地址支行失败
							// The server's Msg is shown as a toast through case 1.
							Message message = new Message();
							message.what = 1;
							message.obj = new JSONObject(resultStr).getString("Msg");
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:	
				if(subBankListAdapter == null){
					subBankListAdapter = new SubBankListAdapter(CSubBankAddressActivity.this, subbankList);
					subbankListview.setAdapter(subBankListAdapter);
				}else{
					subBankListAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				showShortToast((String)msg.obj);
				break;
			}
		};
	};
	// 获取支行地址 传 户行 ， 开户地址 查询支行
	private  String showSubAddress() {
		String result = "网络访问失败";
		String timeSpan = Utils.getTimespan();
		// The sign covers bankId, province, city, timestamp and sKey joined with no separators;
		// the same timestamp is sent as the timespan parameter.
		String checkStr = bankId + provice + city + timeSpan + AppConfig.sKey;
		String sign = CipherUtil.generatePassword(checkStr);
		// Province and city are URL-encoded in the request URL; dealUrl restores the raw text for
		// the HMAC.
		String mUrl2 = AppConfig.baseurl + "api/user/banklist?sign=" + sign + "&bankid="+bankId+"&pname="+MyRequest.encodeUrlParamValue(provice)+"&cname="+MyRequest.encodeUrlParamValue(city)+"&timespan="+timeSpan;
		Log.d("cc", "provice : " + provice + "city : " + city);
		Log.d("cc", "path : " + mUrl2);
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl2);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			// authDate must be set before createAuth reads it, and the same value is sent in the
			// Date header.
			authDate = Utils.getHttpDate();
			conn.addRequestProperty("SecretToken",  createAuth(dealUrl(mUrl2)));
			// This header must equal the date line in the HMAC plaintext. Both use the same
			// Utils.getHttpDate() value.
			conn.addRequestProperty("Date",  authDate);
			int code = conn.getResponseCode();
			Log.d("cc", "code : " + code);
			if (code == 200) {
				is = conn.getInputStream();
				return streamToString(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	// 生成 auth 字符串
	private   String createAuth(String mUrl2) {
		// The plaintext has four lines: the method, an empty line, the date and the URL with raw
		// province and city names.
		String plaintext = "GET" + "\n" + "" + "\n" + authDate
				+ "\n" + mUrl2;
		String secret = "YOUR_HMAC_SECRET";
		return HMAC.hmac(plaintext, secret);
	}
	// 处理  传入中文参数  auth  实际用的中文 的编码化   而网络请求用的是  为编码的中文 所以 处理  url 将编码化的中文 换成 中文
	private   String dealUrl(String mUrl2) {
		// The offset 6 is the length of both "pname=" and "cname="; each encoded value runs up to
		// the next parameter marker and is replaced by the raw name.
		int index1 = mUrl2.indexOf("pname=");
		int index2 = mUrl2.indexOf("&cname=");
		String proviceName = mUrl2.substring(index1 + 6, index2);

		int index3 = mUrl2.indexOf("cname=");
		int index4 = mUrl2.indexOf("&timespan=");
		String cityName = mUrl2.substring(index3 + 6, index4);

		mUrl2 = mUrl2.replace(proviceName, provice);
		mUrl2 = mUrl2.replace(cityName, city);
		return mUrl2;
	}

	/**
	 * Each byte is read as one char from 0 to 255; ISO-8859-1 turns those chars back into the same
	 * bytes, which are then decoded as UTF-8, so a three-byte character becomes one char. On
	 * failure the exception text is returned.
	 */
	public static String streamToString(InputStream is) {
		try {
			StringBuffer sb1 = new StringBuffer();
			int ss;
			while ((ss = is.read()) != -1) {
				sb1.append((char) ss);
			}
			byte[] bytes = sb1.toString().getBytes("iso8859-1");
			return new String(bytes, "utf8"); // 将一个utf编码的url按照iso88591进行解码,然后将其转换为utf8
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.win_left_icon:
			Intent intent = new Intent();
			intent.putExtra("address",address);
			setResult(105, intent);
		    finish();
			break;

		default:
			break;
		}

	}



}
