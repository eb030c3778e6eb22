/*
 * Collects two emergency contacts and submits them to the server. Each contact has a name, a
 * mobile number and a relation code from 0 to 3. The fields are prefilled from a UserBasicInfo
 * extra. Relation codes are chosen through action sheets, and a name and number can be picked from
 * the system contacts through startActivityForResult. On submit, the four fields are checked for
 * emptiness. A background thread then sends a signed GET request carrying an HMAC header and posts
 * the outcome to a main-thread Handler, which closes the screen, shows an error or opens the login
 * screen.
 */
package com.velvaren.credit.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.LoanPagevo;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.dialog.ActionSheetDialog;
import com.velvaren.credit.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.velvaren.credit.dialog.ActionSheetDialog.SheetItemColor;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.HMAC;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectActivity extends CBaseActivity implements OnClickListener {

	/**应用标题*/
	private TextView commonTitle;
	private TextView tvPerfectRelation;
	private RelativeLayout llPerfectRelation;
	private EditTextWithClearButon etPerfectContact;
	private EditTextWithClearButon etPerfectContactphone1;
	private ImageView ivPerfectTip3;
	private TextView tvPerfectContact2;
	private RelativeLayout llPerfectContact2;
	private EditTextWithClearButon etPerfectContactname;
	private EditTextWithClearButon etPerfectContactphone2;
	private CreditListvo.ReturnValueEntity.ListEntity creditListvo;
	private UserBasicInfo userBasicInfo;
	private RequestQueue requestQueue;
	/**
	 * Relation code of the first contact: 0 parents, 1 spouse, 2 brother, 3 sister. It is set by
	 * the prefill or the action sheet and sent as relation1. relation2 uses the same codes for the
	 * second contact.
	 */
	private int relation1;
	private int relation2;
	private Button tvCommint;
	private ImageView ivContact;
	private ImageView ivContact2;
	private LoanPagevo loanPagevo;
	public UserInfo userInfo;
	private ArrayList<BankCardInfo> bankCardList = new ArrayList<BankCardInfo>();
	/**
	 * Written by createAuth and read right after it as the Date header, so the header carries the
	 * same timestamp that went into the HMAC.
	 */
	private String authDate;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_perfect);

		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, PerfectActivity.this);
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.urgent_contact);
		tvPerfectRelation = (TextView) findViewById(R.id.tv_perfect_relation);
		llPerfectRelation = (RelativeLayout) findViewById(R.id.ll_perfect_relation);
		etPerfectContact = (EditTextWithClearButon) findViewById(R.id.et_perfect_contact);
		ivContact = (ImageView) findViewById(R.id.iv_go_contact);
		ivContact2 = (ImageView) findViewById(R.id.iv_go_contact2);
		etPerfectContactphone1 = (EditTextWithClearButon) findViewById(R.id.et_perfect_contactphone1);
		ivPerfectTip3 = (ImageView) findViewById(R.id.iv_perfect_tip3);
		tvPerfectContact2 = (TextView) findViewById(R.id.tv_perfect_contact2);
		llPerfectContact2 = (RelativeLayout) findViewById(R.id.ll_perfect_contact2);
		etPerfectContactname = (EditTextWithClearButon) findViewById(R.id.et_perfect_contactname);
		etPerfectContactphone2 = (EditTextWithClearButon) findViewById(R.id.et_perfect_contactphone2);
		tvCommint = (Button) findViewById(R.id.tv_commint);
	}

	@Override
	protected void setListener() {
		llPerfectRelation.setOnClickListener(this);
		llPerfectContact2.setOnClickListener(this);
		tvCommint.setOnClickListener(this);
		ivContact.setOnClickListener(this);
		ivContact2.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Only userBasicInfo drives the screen below. When that extra is absent the block is
		// skipped: fields stay empty, labels keep their layout text, and both relation codes stay
		// at their default 0, which is still sent on submit.
		creditListvo = (CreditListvo.ReturnValueEntity.ListEntity) getIntent().getParcelableExtra("creditListvo");
		loanPagevo = (LoanPagevo)getIntent().getSerializableExtra("loanPagevo");
		userBasicInfo = (UserBasicInfo) getIntent().getSerializableExtra("userBasicInfo");

		if (userBasicInfo != null) {

			relation1 = userBasicInfo.getReturnValue().getContactRelationshipA();
			// Empty server values are skipped, so the field keeps its current text instead of
			// being blanked.
			if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getContactPersonA())){
				etPerfectContact.setText(userBasicInfo.getReturnValue().getContactPersonA());
			}
			if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getContactMobileA())){
				etPerfectContactphone1.setText(userBasicInfo.getReturnValue().getContactMobileA());
			}
			if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getContactPersonB())){
				etPerfectContactname.setText(userBasicInfo.getReturnValue().getContactPersonB());
			}
			if (!TextUtils.isEmpty(userBasicInfo.getReturnValue().getContactMobileB())){
				etPerfectContactphone2.setText(userBasicInfo.getReturnValue().getContactMobileB());
			}
			// A code outside 0 to 3 leaves the label as laid out, while relation1 keeps that code
			// for submission.
			switch (relation1) {
			case 0:
				tvPerfectRelation.setText("父母");
				break;
			case 1:
				tvPerfectRelation.setText("配偶");
				break;
			case 2:
				tvPerfectRelation.setText("兄弟");
				break;
			case 3:
				tvPerfectRelation.setText("姐妹");
				break;
			default:
				break;
			}
			relation2 = userBasicInfo.getReturnValue().getContactRelationshipB();
			switch (relation2) {
			case 0:
				tvPerfectContact2.setText("父母");
				break;
			case 1:
				tvPerfectContact2.setText("配偶");
				break;
			case 2:
				tvPerfectContact2.setText("兄弟");
				break;
			case 3:
				tvPerfectContact2.setText("姐妹");
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_commint:
			// submit only validates; the network call runs only when all four fields are
			// non-empty.
			if(submit()){
				postPerfectApplyInfo();
			}

			break;

		case R.id.ll_perfect_relation:
			// Each sheet item sets the label and relation1 together, so the shown text and the
			// submitted code stay paired. The second sheet below does the same for relation2.
			new ActionSheetDialog(PerfectActivity.this).builder()
					.setTitle("请选择").setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("父母", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									tvPerfectRelation.setText("父母");
									relation1 = 0;
								}
							})
					.addSheetItem("配偶", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									tvPerfectRelation.setText("配偶");
									relation1 = 1;
								}
							})
							.addSheetItem("兄弟", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											tvPerfectRelation.setText("兄弟");
											relation1 = 2;
										}
									})
							.addSheetItem("姐妹", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											tvPerfectRelation.setText("姐妹");
											relation1 = 3;
										}
									})
					.show();

			break;
		case R.id.iv_go_contact:
			// 读取系统联系人
			Uri uri = Contacts.CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_PICK, uri);
			// Request code 0 routes the picked contact into the first name and phone fields in
			// onActivityResult. Request code 1 below fills the second pair.
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_perfect_contact2:
			new ActionSheetDialog(PerfectActivity.this).builder()
					.setTitle("请选择").setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("父母", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									tvPerfectContact2.setText("父母");
									relation2 = 0;
								}
							})
					.addSheetItem("配偶", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									tvPerfectContact2.setText("配偶");
									relation2 = 1;
								}
							})
							.addSheetItem("兄弟", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											tvPerfectContact2.setText("兄弟");
											relation2 = 2;
										}
									})
							.addSheetItem("姐妹", SheetItemColor.Blue,
									new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											tvPerfectContact2.setText("姐妹");
											relation2 = 3;
										}
									})
					.show();

			break;
		case R.id.iv_go_contact2:
			// 读取系统联系人
			uri = Contacts.CONTENT_URI;
			intent = new Intent(Intent.ACTION_PICK, uri);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	private void postPerfectApplyInfo() {
		// The HTTP call blocks, so it runs off the main thread; results reach the UI only through
		// handler messages.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String result = submitPerfectApplyInfo();
				Message message = new Message();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A Result of "1" sends what 0. Otherwise an errorCode of 9996 sends what 2
					// with the relogin text, and any other error sends what 1 with the server's
					// Msg.
					if(jsonObject.getString("Result").equals("1")){
						handler.sendEmptyMessage(0);
					}else{
						if(jsonObject.getString("errorCode").equals("9996")){
							message.what = 2;
							message.obj = getString(R.string.relogin);
							handler.sendMessage(message);
							return;
						}
						message.what = 1;
						message.obj = new JSONObject(result).getString("Msg");
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Any non-JSON result lands here and shows a generic network failure toast.
					// This includes the failure text that submitPerfectApplyInfo returns on a
					// non-200 status or an exception. A JSON body missing Result, errorCode or Msg
					// also makes getString throw and ends here.
					handler.obtainMessage(1, "网络访问失败").sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Built with the no-argument constructor, it binds to the looper of the thread that creates
	 * the activity. That is how messages from the worker thread get to run UI code here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Result code 24 is handed back to the caller before this screen closes.
				setResult(24);
				showShortToast("提交成功");
				finish();
				break;
			case 1:
				String message = (String) msg.obj;
				showShortToast(message);
			break;
			case 2:
				String msgString = (String) msg.obj;
				showShortToast(msgString);
				// Clears saved session data and broadcasts a logout action, then reuses the same
				// intent to open the login screen.
				sp.clear();
				Intent intent = new Intent();
				intent.setAction("com.yod.movie.all.loginout");
				sendBroadcast(intent);
				intent.setClass(PerfectActivity.this, CLoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread and reads the EditTexts directly from there. Returns the response
	 * body, or the fixed failure text on a non-200 status or any exception.
	 */
	private String submitPerfectApplyInfo() {
		String timespan = Utils.getTimespan();
		String Name1 = etPerfectContact.getText().toString();
		String Name2 = etPerfectContactname.getText().toString();
		String Mobile1 = etPerfectContactphone1.getText().toString();
		String Mobile2 = etPerfectContactphone2.getText().toString();
		// Raw, unencoded values are joined in query order with AppConfig.sKey appended. CipherUtil
		// turns this string into the sign parameter.
		String signString = sp.getUserId() + sp.getTempPasswd() + relation1
				+ Name1 + Mobile1 + relation2 + Name2 + Mobile2 + timespan
				+ AppConfig.sKey;
		String sign = CipherUtil.generatePassword(signString);
		// Names and mobiles are URL-encoded; relation codes, user id, temp password and timespan
		// go in as they are.
		String path = AppConfig.baseurl + "api/xindai/AddUserOtherInfo?"
				+ "sign=" + sign + 
				"&userid=" + sp.getUserId() + 
				"&temppass=" + sp.getTempPasswd() + 
				"&relation1=" + relation1 + 
				"&name1=" + MyRequest.encodeUrlParamValue(Name1) + 
				"&mobile1=" + MyRequest.encodeUrlParamValue(Mobile1) + 
				"&relation2=" + relation2 + 
				"&name2=" + MyRequest.encodeUrlParamValue(Name2) + 
				"&mobile2=" + MyRequest.encodeUrlParamValue(Mobile2) +
				"&timespan=" + timespan;
		String result = "";
		try {
			URL url = new URL(path);
			// the query carries the temporary password and signature, so only the endpoint is logged
			Log.d("dd", "path : " + path.substring(0, path.indexOf('?')));
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");

			// createAuth must run before the Date header is added, because it is what sets
			// authDate. The token is computed over the URL after dealUrl has restored the raw
			// contact values.
			conn.addRequestProperty("SecretToken", createAuth(dealUrl(path)));
			conn.addRequestProperty("Date", authDate);
			int code = conn.getResponseCode();
			Log.d("dd", "code : " + code);
			// Only status 200 reads the body. Any other status returns the failure text, which
			// later fails JSON parsing in the worker thread.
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

	/**
	 * Trims and checks, in order, the first name, first mobile, second name and second mobile. The
	 * first empty one shows a toast and the method returns false; otherwise it returns true. Only
	 * emptiness is checked, not number format.
	 */
	private boolean submit() {
		boolean flag = false;
		String contact = etPerfectContact.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			Toast.makeText(PerfectActivity.this, "请输入", Toast.LENGTH_SHORT)
					.show();
		} else {
			String contactphone1 = etPerfectContactphone1.getText().toString()
					.trim();
			if (TextUtils.isEmpty(contactphone1)) {
				Toast.makeText(PerfectActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				String contactname = etPerfectContactname.getText().toString()
						.trim();
				if (TextUtils.isEmpty(contactname)) {
					Toast.makeText(PerfectActivity.this, "请输入",
							Toast.LENGTH_SHORT).show();
				} else {
					String contactphone = etPerfectContactphone2.getText()
							.toString().trim();
					if (TextUtils.isEmpty(contactphone)) {
						Toast.makeText(PerfectActivity.this, "请输入手机号码",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Reads one byte at a time and stores each as a char from 0 to 255. Encoding with ISO-8859-1
	 * restores the exact bytes, which are then decoded as UTF-8. On an I/O or encoding error, the
	 * exception's text is returned in place of a body.
	 */
	public static String streamToString(InputStream is) {
		try {
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}
			byte[] bytes = sb.toString().getBytes("iso8859-1");
			return new String(bytes, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	/**
	 * The signed string is four lines joined by newlines: "GET", an empty line, the HTTP date and
	 * the path. HMAC over it becomes the SecretToken header value.
	 */
	private String createAuth(String path) {
		String sKey = "YOUR_HMAC_SECRET";
		authDate = Utils.getHttpDate();
		String signString = "GET" + "\n" + "" + "\n" + authDate
				+ "\n" + path;
		return HMAC.hmac(signString, sKey);
	}

	/** Replaces the URL-encoded contact names and mobiles with the raw ones for signing. */
	private String dealUrl(String url) {
		// Each encoded value is the text between its own key and the next key. This relies on the
		// query order built in submitPerfectApplyInfo: name1 before mobile1, mobile1 before
		// relation2, name2 before mobile2, mobile2 before timespan. The offsets 7 and 9 are the
		// lengths of "&name1=" and "&mobile1=".
		String Name1 = url.substring(url.indexOf("&name1=")+7,
				url.indexOf("&mobile1="));
		String Name2 = url.substring(url.indexOf("&name2=")+7,
				url.indexOf("&mobile2="));
		url = url.replace(Name1, etPerfectContact.getText().toString());
		url = url.replace(Name2, etPerfectContactname.getText().toString());
		// Mobiles are cut from the string after the names were already replaced, so the index
		// lookups run on the updated URL.
		String Mobile1 = url.substring(url.indexOf("&mobile1=")+9,
				url.indexOf("&relation2="));
		String Mobile2 = url.substring(url.indexOf("&mobile2=")+9,
				url.indexOf("&timespan="));
		url = url.replace(Mobile1, etPerfectContactphone1.getText().toString());
		url = url.replace(Mobile2, etPerfectContactphone2.getText().toString());
		return url;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches return early without calling super when no intent came back.
		switch (requestCode) {
		case 0:
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			String[] contacts = getPhoneContacts(uri);
			// contacts[1] stays null when the contact has no phone row, and setText(null) then
			// empties the phone field.
			etPerfectContact.setText(contacts[0]);
			etPerfectContactphone1.setText(contacts[1]);
			break;
		case 1:
			if (data == null) {
				return;
			}
			uri = data.getData();
			contacts = getPhoneContacts(uri);
			etPerfectContactname.setText(contacts[0]);
			etPerfectContactphone2.setText(contacts[1]);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the display name and first phone number of the picked contact, or null when the
	 * query yields no cursor. The contact's _ID links the picked row to the phone data table.
	 */
	private String[] getPhoneContacts(Uri uri) {
		String[] contact = new String[2];
		// 得到ContentProvider
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(uri, null, null, null, null);

		if (cursor != null) {
			// Positions on the first row of the picked contact's data before reading its name and
			// _ID.
			cursor.moveToFirst();
			// 取得联系人姓名
			int nameFieldColumIndex = cursor
					.getColumnIndex(Phone.DISPLAY_NAME);
			contact[0] = cursor.getString(nameFieldColumIndex);
			// 取得电话号码

			String ContactId = cursor.getString(cursor
					.getColumnIndex(BaseColumns._ID));
			// Phone rows are filtered by CONTACT_ID; when a contact has several numbers, only the
			// first row returned is used.
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ ContactId, null, null);
			if (phone != null) {
				if (phone.moveToFirst()) {
					contact[1] = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();
			}
			cursor.close();
		} else {
			return null;
		}
		return contact;
	}
}
