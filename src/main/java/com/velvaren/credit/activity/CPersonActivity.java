/*
 * Shows and edits the signed-in user's profile: nickname, avatar, bound phone and password. It
 * also offers logout and an invitation share menu that routes to QQ, WeChat or Weibo. The avatar
 * flow works like this: a popup item starts a gallery pick (request 1) or camera capture (request
 * 2), and onActivityResult sends either one into a square crop (request 3). setPicToView then
 * saves the crop to imagefile, uploads it on a worker thread, and passes the returned URL to
 * setHeadimg. Worker threads hand bitmaps back to the UI only through the handler messages
 * CHANGE_UI and SET_BITMAP. The inherited store sp supplies the user id, temporary password,
 * nickname and phone, and the code writes the phone back to it.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.dialog.LoginOutDialog;
import com.velvaren.credit.dialog.ShareInvitationCodeDialog;
import com.velvaren.credit.fragment.CUpdateNickNameFragment;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.UploadUtil;
import com.velvaren.credit.util.Util;
import com.velvaren.credit.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CPersonActivity extends CBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Camera mCamera;
	/**
	 * Last cropped avatar, written by setPicToView and read by its upload thread when it posts
	 * CHANGE_UI.
	 */
	private Bitmap photo;
	/**
	 * Built once in initEvents, so every capture and every cropped save in one activity instance
	 * reuse this same file.
	 */
	private File imagefile;// 拍照时的文件名
	private String timestr;// 拍照时图片名
	private Intent intent;
	/**
	 * Both message codes put a bitmap in the avatar view; only CHANGE_UI, sent after a successful
	 * upload, also hides the popup.
	 */
	private static final int CHANGE_UI = 0;
	private static final int SET_BITMAP = 1;
	private TextView commonTitle, personNickName, personPhone, bindStatus;
	private ImageView winLeftIcon, circleivAccoutHead;
	private RelativeLayout modifyHeaImg, modifyNickname,rlInvite1, bindModifyPhone, modifyPassword, loginBackBtn, tvCancel, tvSure;
	private Dialog dialog;
	private CUpdateNickNameFragment updateNickNameFragment;
	private LoginOutDialog loginOutDialog;
	private Context context;
	private UserInfo userInfo;
	private DisplayImageOptions options;
	private PopupWindow popupWindow;
	private RequestQueue requestQueue;
	private ShareInvitationCodeDialog shareDialog;
	private Tencent mTencent; // QQ分享
	/**
	 * Default share text; sendSMS() replaces it with a longer text.
	 */
	private String shareBody = "我在斗斗金送你神秘大礼，点击立即领取";
	private String title = "斗斗金送豪礼";
	private IWXAPI winxinApi;// 微信
	private IWeiboShareAPI mWeiboShareAPI; // 微博分享
	/**
	 * Appended after "?" to the share URLs and into the share and SMS texts.
	 */
	private String incode;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_person_setting);
		setImmerseLayout(findViewById(R.id.my_main));
		// Kept so anonymous listeners and the request queue in setHeadimg can use the activity as
		// a Context.
		context = this;
		intent = new Intent();
		// May be null when the extra is absent; initEvents checks it before each use.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_my_head)
				.showImageForEmptyUri(R.drawable.bg_my_head)
				.showImageOnFail(R.drawable.bg_my_head).cacheInMemory(true)
				.considerExifParams(true).build();
	}

	@Override
	protected void findViewById() {
		// Runs before initEvents builds imagefile inside Utils.imagedir.
		Utils.createFile();
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("个人设置");
		winLeftIcon = (ImageView) findViewById(R.id.left_icon);
		winLeftIcon.setImageResource(R.drawable.icon_back_selector);
		modifyHeaImg = (RelativeLayout) findViewById(R.id.modify_head_img);
		rlInvite1 = (RelativeLayout) findViewById(R.id.modify_welcome_psd);
		modifyNickname = (RelativeLayout) findViewById(R.id.modify_nickname);
		bindModifyPhone = (RelativeLayout) findViewById(R.id.bind_modify_phone);
		modifyPassword = (RelativeLayout) findViewById(R.id.modify_password);
		loginBackBtn = (RelativeLayout) findViewById(R.id.login_backBtn);
		circleivAccoutHead = (ImageView) findViewById(R.id.circleiv_accouthead);
		personNickName = (TextView) findViewById(R.id.person_nickname);
		personPhone = (TextView) findViewById(R.id.person_phone);
		bindStatus = (TextView) findViewById(R.id.bind_status);

		// The nickname editor is a fragment declared in the layout; it starts hidden, the nickname
		// row shows it, and the back key hides it again.
		updateNickNameFragment = (CUpdateNickNameFragment) getSupportFragmentManager().findFragmentById(R.id.updatePersonNameFragment);
		getSupportFragmentManager().beginTransaction().hide(updateNickNameFragment).commit();// 隐藏fragment
		// Must run after the lookups above, because it writes into those views, and after
		// loadViewLayout, because it reads userInfo.
		initEvents();
	}

	private void initEvents() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names look like IMG_ plus fourteen digits from year to
		// second, then .jpg; captures within the same second would share a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		timestr = dateFormat.format(date) + ".jpg";
		imagefile = new File(Utils.imagedir, timestr);
		if (userInfo != null && userInfo.getName() != null) {
			personNickName.setText(userInfo.getName());
		}
		if (userInfo != null && userInfo.getHeadImgUrl() != null) {
			// DisplayUtils.getBitmap runs on a plain thread, and the result comes back as
			// SET_BITMAP so only the main thread touches the ImageView; on IOException the
			// layout's default image stays.
			new Thread() {
				public void run() {
					Bitmap bitmap;
					try {
						bitmap = DisplayUtils.getBitmap(userInfo
								.getHeadImgUrl());
						Message msg = new Message();
						msg.what = SET_BITMAP;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		// Only the value 1 hides the password row; any other value shows it.
		if (sp.getIsOtherLogin()==1) {
			modifyPassword.setVisibility(View.GONE);
		}else{
			modifyPassword.setVisibility(View.VISIBLE);
		}
		// A non-empty mobile is also stored in sp, because onResume later refills the phone text
		// from sp.
		if (userInfo != null && userInfo.getMobile() != null&& !TextUtils.isEmpty(userInfo.getMobile())) {
			personPhone.setText(userInfo.getMobile());
			sp.setPhoneNumber(userInfo.getMobile());
			bindStatus.setText("已绑定");
		} else {
			bindStatus.setText("未绑定");
		}
	}

	@Override
	protected void setListener() {
		// The head-image row and the avatar itself share one handler in onClick, and both open the
		// photo popup.
		winLeftIcon.setOnClickListener(this);
		modifyHeaImg.setOnClickListener(this);
		modifyNickname.setOnClickListener(this);
		bindModifyPhone.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		loginBackBtn.setOnClickListener(this);
		circleivAccoutHead.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Registers the WeChat, Weibo and QQ share clients that onItemClick and its helpers use;
		// the share dialog gets this activity as its listener.
		winxinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		winxinApi.registerApp("YOUR_WEIXIN_APP_ID");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		shareDialog = new ShareInvitationCodeDialog(this, R.style.MyDialog, R.layout.share_dialog, this);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there even when worker
	 * threads send the messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_UI:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null && circleivAccoutHead != null) {
					circleivAccoutHead.setImageBitmap(bitmap);
				}
				hidePopupWindow();
				break;
			case SET_BITMAP:
				Bitmap bitmap1 = (Bitmap) msg.obj;
				if (bitmap1 != null && circleivAccoutHead != null) {
					circleivAccoutHead.setImageBitmap(bitmap1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the fragment's public updatePerName into the page; a null or empty value leaves the
	 * shown nickname unchanged.
	 */
	public void updateName() {
		if (updateNickNameFragment.updatePerName != null
				&& !"".equals(updateNickNameFragment.updatePerName)) {
			personNickName.setText(updateNickNameFragment.updatePerName);
		}
	}

	/* **********************修改头像段开始********************************** */
	/**
	 * 创建头像的自定义菜单
	 */
	private void getPopupWindow() {
		// Works as a toggle: a tap while the popup shows closes it, otherwise a new popup is
		// inflated and shown.
		if ((null != popupWindow) && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		LinearLayout letme_takingPictures, letme_photo, letme_dismiss;
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.update_head_portrait, null, false);
		// Full-screen and focusable, so the popup covers the page and takes touches until it is
		// dismissed.
		popupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.my_main),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		// Receives touches that the three item rows do not consume, such as the dimmed area. It
		// dismisses the popup and drops the reference so the next tap builds a new one. Returning
		// false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		popupWindow.showAsDropDown(circleivAccoutHead);
		letme_dismiss = (LinearLayout) popupWindow_view.findViewById(R.id.letme_dismiss);
		letme_takingPictures = (LinearLayout) popupWindow_view.findViewById(R.id.letme_takingPictures);
		letme_photo = (LinearLayout) popupWindow_view.findViewById(R.id.letme_photo);
		letme_dismiss.setOnClickListener(this);
		letme_takingPictures.setOnClickListener(this);
		letme_photo.setOnClickListener(this);
		// Case-sensitive substring match on the manufacturer name; on a match only gallery pick
		// and dismiss remain.
		String carrier = android.os.Build.MANUFACTURER;
		if (carrier.contains("OPPO") || carrier.contains("VIVO")) {
			letme_takingPictures.setVisibility(View.GONE);
		}
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Sends the image to the crop action. Aspect 2:2 gives a square, output is 200 by 200
		// pixels, and return-data puts the bitmap under "data" in the result extras, which
		// setPicToView reads; the result returns as request 3.
		int dp = 200;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 */
	public void startPhotoZoomTwo(Uri uri) {
		// Builds the same square 200 by 200 crop request as startPhotoZoom, also answered as
		// request 3.
		int dp = 200;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", dp);
		intent.putExtra("outputY", dp);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存头像在本地并上传
	 * 
	 * @param picdata
	 */
	public void setPicToView(Intent picdata) {
		// A null intent or null extras ends here, with nothing saved or uploaded.
		Bundle extras = picdata == null ? null : picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// Saving happens first on the calling thread; if savaBitmap fails it deletes the file,
			// and the exists() check below then skips the upload.
			savaBitmap(photo);
			new Thread() {
				public void run() {
					String requestUrl = AppConfig.baseurl
							+ "api/user/upload";
					if (imagefile != null && imagefile.exists()) {
						// Form fields sent with the file: upType "0" plus user id and temporary
						// password from sp.
						Map<String, String> map = new HashMap<String, String>();
						map.put("upType", "0");
						map.put("userid", sp.getUserId());
						map.put("temppass", sp.getTempPasswd());
						String result = UploadUtil.uploadFile(imagefile,requestUrl, map);
						if (result != null) {
							try {
								// Success is the string "1" in Result; ReturnValue holds the
								// uploaded image URL, and any other Result shows the server's Msg.
								if (new JSONObject(result).getString("Result").equals("1")) {
									String imgUrl = new JSONObject(result).getString("ReturnValue");
									Message msg = new Message();
									msg.what = CHANGE_UI;
									// The local cropped bitmap is shown right away, before
									// setHeadimg hears back from the server.
									msg.obj = photo;
									handler.sendMessage(msg);
									// Volley queues the request from this worker thread, and its
									// callbacks are delivered on the main thread.
									setHeadimg(imgUrl);
								} else {
									showShortToast(new JSONObject(result).getString("Msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
			}.start();
		}
	}

	/**
	 * 将图片保存在本地
	 * 
	 */
	public void savaBitmap(Bitmap photo) {
		// Overwrites imagefile with a JPEG at quality 100. On failure the file is removed, so the
		// caller's upload is skipped.
		FileOutputStream fOut = null;
		try {
			// imagefile must already be set by initEvents; existing content is truncated by the
			// stream below.
			if (!imagefile.exists()) {
				imagefile.createNewFile();
			}
			fOut = new FileOutputStream(imagefile);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // 把位图输出到指定的文件中
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			imagefile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			imagefile.delete();
		} finally {
			// Covers the path where compress or flush throws before the first close; closing a
			// FileOutputStream twice does no harm.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (updateNickNameFragment.isVisible()) {
					getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.slide_left_in,
									R.anim.slide_right_out)
							.hide(updateNickNameFragment).commit();
				} else {
					finish();
				}
				consumed = true;
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for the page rows and for the popup items registered in initPopuptWindow.
		switch (v.getId()) {
		case R.id.modify_head_img:
		case R.id.circleiv_accouthead:
			getPopupWindow();
			break;
		case R.id.modify_nickname:// 修改昵框
			// The current nickname is copied into the fragment's edit field before the fragment is
			// shown, so editing starts from the shown value.
			String name = personNickName.getText().toString();
			updateNickNameFragment.updateName.setText(name);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_left_in,
							R.anim.slide_right_out)
					.show(updateNickNameFragment).commit();
			break;
		case R.id.bind_modify_phone:
			// Chooses by the label text set in initEvents. A bound phone goes to the modify screen
			// as request 100, whose result updates the phone here. The unbound path expects no
			// result, and onResume later reloads the phone from sp.
			if (bindStatus.getText().toString().equals("已绑定")) {
				String phone = personPhone.getText().toString().trim();
				Intent mintent = new Intent();
				mintent.setClass(getApplicationContext(),CModifyLoginPhoneFirstActivity.class);
				mintent.putExtra("phone", phone);
				this.startActivityForResult(mintent, 100);
			} else {
				startActivity(new Intent(this, CBindAndModifyPhoneActivity.class));
			}
			break;
		case R.id.modify_password:
			startActivity(new Intent(this, CModifyLoginPasswordActivity.class));
			break;
		case R.id.login_backBtn:// 注销按钮
			// With no user id in sp the button does nothing.
			if (sp.getUserId() == null
					|| TextUtils.isEmpty(sp.getUserId())) {
			} else {
				loginOutDialog = new LoginOutDialog(
						mContext,
						R.style.MyDialog,
						R.layout.login_out_dialog,
						getResources().getString(R.string.outlogin_reminder),new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only the cancel id just closes the dialog; any other view acts
								// as confirm. Confirm clears sp, broadcasts the logout action,
								// opens the login screen with the same intent (its explicit class
								// picks the target), then finishes.
								if ((v.getId() == R.id.tv_login_cancel)) {
									loginOutDialog.dismiss();
								} else {// 点击确定注销按钮
									sp.clear();
									Intent intent = new Intent();
									intent.setAction("com.yod.movie.all.loginout");
									sendBroadcast(intent);
									intent.setClass(mContext, CLoginActivity.class);
									startActivity(intent);
									loginOutDialog.dismiss();
									finish();
								}
								loginOutDialog.dismiss();
								
							}
						}, "确定退出","取消");
				loginOutDialog.show();
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		case R.id.letme_photo:// 选择已有图片
			// Gallery pick, answered as request 1; onActivityResult crops the returned content
			// URI.
			intent = new Intent( "android.intent.action.PICK", null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 1);
			break;
			
		case R.id.letme_takingPictures:// 选择按拍照
			// The camera writes straight into imagefile through EXTRA_OUTPUT, so request 2 crops
			// that file rather than the result intent; without the directory only a warning is
			// logged.
			if (Utils.imagedir.exists()) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
				/* 存储路径 */
				startActivityForResult(intent, 2);
			} else {
				MyLog.w("路径的返回", "不存在路径" + Utils.imagedir.getAbsolutePath());
			}
			break;
		case R.id.letme_dismiss:
			if (null != popupWindow && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * Opens the SMS composer with the invitation text, incode and webUrl; result code 1002 has no
	 * case in onActivityResult.
	 */
	private void sendSMS(String webUrl) {
		String smsBody = "我在斗斗金送你神秘大礼，可以进行大宗商品实时交易，获取高额回报，注册输入邀请码：" + incode + " 就送豪礼，快来一起体验吧！下载地址：" + webUrl;
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	/**
	 * Runs on every return to this page and replaces the nickname and phone set from UserInfo with
	 * the values in sp.
	 */
	protected void onResume() {
		super.onResume();
		personNickName.setText(sp.getNickname());
		personPhone.setText(sp.getPhoneNumber());
	}

	// 设置头像
	public void setHeadimg(final String imgurl) {
		// Builds a new request queue on each call.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
		String timespan = Utils.getTimespan();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sp.getUserId());
		params.put("temppass", sp.getTempPasswd());
		params.put("img", imgurl);
		params.put("timespan", timespan);
		// The sign hashes user id, temporary password, image URL, timespan and AppConfig.sKey
		// concatenated in that order, so any change to these params or their order changes the
		// sign.
		params.put(
				"sign",CipherUtil.generatePassword(sp.getUserId()+ sp.getTempPasswd()+ imgurl+ timespan+ AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,"api/user/setheadimg", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Result is read as an int here; 1 shows a toast and broadcasts
								// the refresh action, and anything else shows Msg.
								if (jsonObject.getInt("Result") == 1) {
									showShortToast("设置用户头像成功");
									Intent mIntent = new Intent("com.yod.movie.all.refresh");
									sendBroadcast(mIntent);
								} else {
									Toast.makeText(context,jsonObject.getString("Msg"),	Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures only show a toast; the local avatar set by
						// CHANGE_UI stays.
						showShortToast("设置用户头像失败");
					}
				}, params);

		requestQueue.add(postRequest);
	}

	/**
	 * 隐藏 popupwindow
	 */
	private void hidePopupWindow() {
		// Dismisses but keeps the reference, unlike the touch listener, so getPopupWindow rebuilds
		// on the next tap either way.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * 获得照片或修改手机号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2 and 3 chain pick or capture into crop and then upload. Codes 100 and 1000 carry
		// the new phone in the "mlogphone" extra. Cancelled results do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// For a gallery pick, data carries the chosen image URI.
				startPhotoZoom(data.getData());
				break;
			case 2:
				// The camera result intent is not used; the photo is already in imagefile.
				startPhotoZoom(Uri.fromFile(imagefile));
				break;
			case 3:
				// setPicToView tolerates a null intent.
				setPicToView(data);
				break;
			case 100:
			case 1000:
				if (data != null) {
					personPhone.setText(data.getStringExtra("mlogphone"));
					sp.setPhoneNumber(data.getStringExtra("mlogphone"));
				}
				break;
			}
		}
		// Called for every code, including cancelled and unknown results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 退出
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing is dismissed when the activity is destroyed, and the reference is
		// dropped.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle params = new Bundle();
		switch (position) {
		case 0://QQ
			params.putString("title", title);
			// Target is the share page with incode appended after "?"; the same URL form is used
			// for WeChat and Weibo below.
			params.putString("targetUrl", "http://m.shareapp.example/?" + incode);
			params.putString("summary", shareBody);
			params.putString("imageUrl",	"http://203.0.113.10:8111/images/logo.png");
			params.putString("appName", "斗斗金");
			params.putInt("req_type", 1);
			doShareToQQ(params);
			// 支持QQ分享
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			break;
		case 1://我的好友
			shareWeixinFriendUrl("http://m.shareapp.example/?"+incode,title, shareBody);
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			break;
		case 2://新浪
			getWebpageObjUrl(title,"http://m.shareapp.example/?"+incode,shareBody, mWeiboShareAPI, this);
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			break;
		case 3://朋友圈
			shareWeixinUrl("http://m.shareapp.example/?"+incode,title, shareBody);
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			break;
		case 4://取消
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			break;
		}
	}

	private void sendSMS() {
		// Overwrites the shareBody field, so later QQ and WeChat shares carry this longer text.
		shareBody = "我在斗斗金送你神秘大礼，可以进行大宗商品实时交易，获取高额回报快来一起体验吧！下载地址：http://m.shareapp.example/?" + incode;
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", shareBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	/**
	 * QQ分享回调
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Util.toastMessage(CPersonActivity.this, "onCancel: ");
		}

		public void onComplete(Object response) {
			Util.toastMessage(CPersonActivity.this,"onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			Util.toastMessage(CPersonActivity.this,	"onError: " + e.errorMessage, "e");
		}
	};

	private void doShareToQQ(final Bundle params) {
		// Posts to the SDK's main-thread handler so shareToQQ runs on the UI thread; nothing
		// happens if mTencent is null.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(CPersonActivity.this, params,qqShareListener);
				}
			}

		});
	}

	// 微信分享
	public void shareWeixinFriendUrl(String url, String title, String description) {
		// Ends with a toast when WeChat is not installed. A null or empty description becomes "".
		// The thumbnail is the launcher icon, recycled after encoding, and the scene is a chat
		// session.
		if (!winxinApi.isWXAppInstalled()) {
			Toast.makeText(this, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			if (!TextUtils.isEmpty(description)) {
				msg.description = description;
			} else {
				msg.description = "";
			}
			Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			winxinApi.sendReq(req);
		}
	}

	// 新浪微博
	public void getWebpageObjUrl(String title, String url, String description, IWeiboShareAPI mWeiboShareAPI,
			Activity mActivity) {
		// The check reads the field while the calls use the parameter; the Weibo text is built
		// from incode, url becomes the action URL, and the transaction is the millisecond clock as
		// a string.
		if (this.mWeiboShareAPI != null) {
			mWeiboShareAPI.registerApp();
			TextObject textObject = new TextObject();
			textObject.title = title;
			textObject.text = "我在斗斗金送你神秘大礼，可以进行大宗商品实时交易，获取高额回报快来一起体验吧！下载地址：http://m.shareapp.example/?"
					+ incode;
			textObject.actionUrl = url;
			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = textObject;
			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			mWeiboShareAPI.sendRequest(mActivity, request);
		}
	}

	// 微信分享到朋友圈
	public void shareWeixinUrl(String url, String title, String description) {
		if (!winxinApi.isWXAppInstalled()) {
			Toast.makeText(this, "分享失败，请先安装微信", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// For the timeline, title and description are joined with a newline in the title, and
			// the description is also set on its own.
			msg.title = title + "\n" + description;
			msg.description = description;
			Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			winxinApi.sendReq(req);
		}
	}

	/**
	 * Encodes to JPEG at quality 100 in memory. With needRecycle true the bitmap is recycled after
	 * compress, so the caller must not use it again.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends the millisecond clock to the type: "webpage" at clock 12345 gives "webpage12345",
	 * and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
