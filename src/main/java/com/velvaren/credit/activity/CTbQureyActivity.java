/*
 * Runs a Taobao data-authorization task for the signed-in user. onResume either creates a task on
 * the server (queryTbJH) or, once one exists, reports the QR login as scanned (identityCode), and
 * both lead into getJHComStatus. That method reads the task's phase and status and does one of
 * four things: opens an SMS-code screen, downloads a QR image on a worker thread for the shared
 * handler to show and save to the gallery, polls again through statusQuery, or finishes with
 * result 27. The flag field carries the step across resumes, and loadingDialog is created only by
 * queryTbJH, which the first onResume reaches because flag starts at 0.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.JhComBean;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTbQureyActivity extends CBaseActivity implements View.OnClickListener {
	private TextView commonTitle;
	private ImageView leftIcon;
	private TextView tvQueryTb;
	private TextView tvImgTip;
	private TextView tvAgreement;
	private TextView scanCode;
	//二维码相关
	private ImageView ivCodeBg;
	private ImageView ivCcanCode; // 显示二维码图片
	/**
	 * Built in findViewById for GET requests; every server call on this screen is added to this
	 * one queue.
	 */
	private RequestQueue requestQueue ;
	/**
	 * Set by savaBitmap to the name of the last QR image written to the gallery folder.
	 */
	private String timestr;
	private File imagefile;
	/** 常量，表示修改Bitmap */
	private static final int SET_BITMAP = 1;
	private Context context = this;
	/**
	 * Built on the main thread, so it runs there and may touch views. A null bitmap (the QR could
	 * not be fetched) closes the loading dialog and says so.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SET_BITMAP:
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null && ivCcanCode != null) {
						ivCcanCode.setImageBitmap(bitmap);
						savaBitmap(bitmap);
						loadingDialog.dismiss();
					} else {
						loadingDialog.dismiss();
						showShortToast("获取二维码出错，请重新获取");
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Overlay holding the scan tip; the scan_code tap shows it and a tap on its background image
	 * hides it.
	 */
	private LinearLayout llCodeTip;
	/**
	 * Kept from the last status reply that carried a QR link.
	 */
	private String qrcodeUrl;
	/**
	 * Last parsed QueryNormalTaskStatus reply; the QR download thread reads the image address from
	 * it after the reply has been handled.
	 */
	private  JhComBean jhComBean;
	/** Queries the task's status again; posted with a delay, so that the screen does not wait. */
	private Runnable statusQuery = new Runnable() {
		@Override
		public void run() {
			getJHComStatus();
		}
	};
	/**
	 * queryTbJH sets it to 1 once the task is created, so the next onResume (for example after
	 * returning from Taobao) sends "scanned" instead of creating a new task. A failed or timed-out
	 * task sets it back to 0, so the next onResume creates a new one.
	 */
	private int flag;	//数字标识符：用来记录登录时的流程，  0代表在输入账号阶段，  1代表在输入验证码阶段。屏幕旋转后保存这个数字。
	/**
	 * Shown in queryTbJH and dismissed by whichever later step stops the wait: a QR image
	 * arriving, a failure, a timeout or a network error.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_tb_query);
		setImmerseLayout(findViewById(R.id.ll_tb_query));
		// A new screen starts at 0, so its first onResume creates a task without any tap.
		flag = 0;
	}
	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.tb_query);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		ivCodeBg = (ImageView) findViewById(R.id.iv_code_bg);
		ivCcanCode= (ImageView) findViewById(R.id.iv_scan_code); // 显示二维码图片
		scanCode= (TextView) findViewById(R.id.scan_code);
		tvQueryTb = (TextView) findViewById(R.id.tv_query_tb);
		tvImgTip = (TextView) findViewById(R.id.tv_tb_tip);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_tb);
		// Grey lead-in text followed by the green notice title; tapping it opens the notice in a
		// web view.
		tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
		//二维码相关
		llCodeTip = (LinearLayout) findViewById(R.id.ll_code_tip);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		tvQueryTb.setOnClickListener(this);
		scanCode.setOnClickListener(this);
		// All five views share onClick, which switches on the view id.
		ivCodeBg.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}
	//查询淘宝状态
	private void getCommStatus() {
		final String timespan = Utils.getTimespan();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userid", sp.getUserId());
		paramMap.put("temppass", sp.getTempPasswd());
		paramMap.put("type",4096+"");
		paramMap.put("timespan", timespan);
		// The sign is the CipherUtil hash of userid, temppass, 4096, the timespan and
		// AppConfig.sKey joined in that order, so a change to any parameter must also change this
		// string.
		paramMap.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+4096+timespan+AppConfig.sKey));
		MyRequest postRequest =new MyRequest(Request.Method.GET, "api/xindai/tzsj/CommonQueryStatus", new Response.Listener<String>() {

			@Override
			public void onResponse(String text) {
				try {
					if (new JSONObject(text).getString("errorCode").equals("0012")){
						final String imgUrl = new JSONObject(text).getString("ReturnValue");
						if (!TextUtils.isEmpty(imgUrl)){
							// The image is fetched off the main thread and handed to handler as a
							// SET_BITMAP message.
							new Thread(){
								@Override
								public void run() {
									try {
										Bitmap bitmap = DisplayUtils.getBitmap(imgUrl);
										Message msg = new Message();
										msg.what = SET_BITMAP;
										msg.obj = bitmap;
										handler.sendMessage(msg);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					}else if (new JSONObject(text).getString("errorCode").equals("0001")){
						Intent identify = new Intent(CTbQureyActivity.this, CIdentifyCodeActivity.class);
						identify.putExtra("isFrom", "Tb");
						// Request code 112; onActivityResult looks only at the result code, so a
						// reply of 6 finishes this screen.
						startActivityForResult(identify, 112);
					}else if (new JSONObject(text).getString("errorCode").equals("0100")){
						showShortToast("查询已提交成功");
						// Result 27 is what every success path on this screen returns to its
						// caller.
						setResult(27);
						finish();
					}else {
						showShortToast(new JSONObject(text).getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		},paramMap);
		requestQueue.add(postRequest);
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG into Utils.imagedir. The quoted 'IMG' in the pattern
	 * is literal text, so the name is IMG_ followed by fourteen digits of date and time, then
	 * .jpg. Two saves within the same second share a name, and the second overwrites the first
	 * because FileOutputStream truncates. The method then asks the media scanner to index the file
	 * so it shows up in the gallery, and makes the image tip visible.
	 */
	public void savaBitmap(Bitmap bitmap) {
		Utils.createFile();
		Date date=new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		timestr = dateFormat.format(date) + ".jpg";
		imagefile = new File(Utils.imagedir, timestr);
		try {
			if (!imagefile.exists()) {
				imagefile.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(imagefile);
			if (bitmap == null) {
				Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 通知系统扫描该文件，使其出现在图库中
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(imagefile);
		intent.setData(uri);
		this.sendBroadcast(intent);
		// Shown after the save so the user knows the QR image is now in the gallery.
		tvImgTip.setVisibility(View.VISIBLE);
	}
	//查询淘宝信息
	private void queryTb() {
		final String timespan = Utils.getTimespan();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userid", sp.getUserId());
		paramMap.put("temppass", sp.getTempPasswd());
		paramMap.put("timespan", timespan);
		paramMap.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+timespan+AppConfig.sKey));
		MyRequest postRequest =new MyRequest(Request.Method.GET, "api/xindai/tzsj/TaoBaoInfoQuery", new Response.Listener<String>() {

			@Override
			public void onResponse(String text) {
				try {
					if (new JSONObject(text).getString("errorCode").equals("0010")){
						Thread.sleep(1000);
						getCommStatus();
					}else {
						showShortToast(new JSONObject(text).getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		},paramMap);
		requestQueue.add(postRequest);
	}
	//淘宝查询-极海
	private void queryTbJH() {
		//显示加载框
		loadingDialog = new LoadingDialog(this, "正在加载中，请稍后", R.raw.kitty, "GIF", R.style.Widget_GifView);
		loadingDialog.show();
		final String timespan = Utils.getTimespan();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userid", sp.getUserId());
		paramMap.put("temppass", sp.getTempPasswd());
		paramMap.put("taskType", 4096+"");
		paramMap.put("timespan", timespan);
		// Same sign order as the other type-4096 calls: userid, temppass, 4096, timespan, then the
		// key.
		paramMap.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+4096+timespan+AppConfig.sKey));
		MyRequest postRequest =new MyRequest(Request.Method.GET, "api/xindai/jhsj/CreateNormalTask", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (new JSONObject(response).getInt("Result")==1){
						if(new JSONObject(response).getString("errorCode").equals("0000")) {
							flag = 1;
							handler.postDelayed(statusQuery, 1000);
						}
					}else {
						loadingDialog.dismiss();
						showShortToast(new JSONObject(response).getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		},paramMap);
		requestQueue.add(postRequest);
	}
	/**
	 * Polls the task and branches on phase. In LOGIN, the phase_status decides: WAIT_CODE asks the
	 * user for input (an SMS screen, or a QR image), DOING polls again, DONE_SUCC finishes, and
	 * DONE_FAIL or DONE_TIMEOUT reset flag. RECEIVE and DONE are treated as success. A reply whose
	 * Result is not 1 shows its Msg. Any exception while parsing or reading fields closes the
	 * dialog.
	 */
	private void getJHComStatus() {
		final String timespan = Utils.getTimespan();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userid", sp.getUserId());
		paramMap.put("temppass", sp.getTempPasswd());
		paramMap.put("taskType", 4096+"");
		paramMap.put("timespan", timespan);
		paramMap.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+4096+timespan+AppConfig.sKey));
		MyRequest postRequest =new MyRequest(Request.Method.GET, "api/xindai/jhsj/QueryNormalTaskStatus", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(response !=null){
					try {
						// Parsed with Gson into JhComBean; a missing nested object makes the
						// getter chains below throw, and the catch at the end turns that into a
						// dismissed dialog.
						jhComBean = new Gson().fromJson(response, new TypeToken<JhComBean>() {}.getType());
						if (jhComBean.getResult() ==1) {
							if (jhComBean.getReturnValue().getPhase().equals("LOGIN")){
								if (jhComBean.getReturnValue().getPhase_status().equals("WAIT_CODE")){
									// Input type sms needs a typed code, so the code screen opens;
									// any other input type is treated as a QR login whose image
									// address is in input value.
									if (jhComBean.getReturnValue().getInput().getType().equals("sms")){
										Intent intent = new Intent(CTbQureyActivity.this, CIdentifyCodeJHActivity.class);
										intent.putExtra("isFrom", "Tb");
										// Passes an empty imgUrl, since the SMS case has no image
										// to show.
										intent.putExtra("imgUrl", "");
										startActivityForResult(intent,112);
									}else {
										if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getValue())) {
											// Downloads off the main thread and hands the bitmap
											// to handler. An IOException hands it no bitmap.
											new Thread(){
												@Override
												public void run() {
													try {
														Bitmap bitmap = DisplayUtils.getBitmap(jhComBean.getReturnValue().getInput().getValue());
														Message msg = new Message();
														msg.what = SET_BITMAP;
														msg.obj = bitmap;
														handler.sendMessage(msg);
													} catch (IOException e) {
														e.printStackTrace();
														handler.sendEmptyMessage(SET_BITMAP);
													}
												}
											}.start();
										}else {
											showShortToast("获取二维码出错，请重新获取");
										}
										// The QR link is kept if present; without it the user is
										// told to open Taobao and scan the image saved in the
										// album.
										if (!TextUtils.isEmpty(jhComBean.getReturnValue().getInput().getQrcodeUrl())) {
											qrcodeUrl = jhComBean.getReturnValue().getInput().getQrcodeUrl();
										}else {
											showShortToast("点击打开淘宝,扫相册中已经保存的二维码登录");
										}
									}

								}else if (jhComBean.getReturnValue().getPhase_status().equals("DOING")){
									// The call repeats itself every 2 s until the status stops
									// being DOING or the screen goes.
									handler.postDelayed(statusQuery, 2000);
								}else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_SUCC")){
									showShortToast("淘宝查询已提交成功");
									setResult(27);
									finish();
								}else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_FAIL")){
									loadingDialog.dismiss();
									// Back to 0 so the next onResume creates a fresh task instead
									// of reporting a scan.
									flag = 0;
									showShortToast("提交失败，请重新提交");
								}else if (jhComBean.getReturnValue().getPhase_status().equals("DONE_TIMEOUT")){
									loadingDialog.dismiss();
									flag = 0;
									showShortToast("提交超时，请重新提交");
								}
							}else if (jhComBean.getReturnValue().getPhase().equals("RECEIVE")){

								showShortToast("淘宝查询已提交成功");
								setResult(27);
								finish();

							}else if (jhComBean.getReturnValue().getPhase().equals("DONE")){

								showShortToast("淘宝查询已提交成功");
								setResult(27);
								finish();

							}
						}else {
							loadingDialog.dismiss();
							showShortToast(new JSONObject(response).getString("Msg"));
						}

					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		},paramMap);
		requestQueue.add(postRequest);
	}

	/**
	 * Reports the QR login as done by sending the fixed verifyCode "scanned". The sign places
	 * "scanned" between temppass and 4096, which is not the order the parameters are put in the
	 * map. Result 1 polls status at once; any other Result closes the dialog and shows Msg.
	 */
	private void identityCode() {
		final String timespan = Utils.getTimespan();
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("userid", sp.getUserId());
		paramMap.put("temppass", sp.getTempPasswd());
		paramMap.put("verifyCode", "scanned");
		paramMap.put("taskType", 4096+"");
		paramMap.put("timespan", timespan);
		paramMap.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+"scanned"+4096+timespan+AppConfig.sKey));
		MyRequest postRequest =new MyRequest(Request.Method.GET, "api/xindai/jhsj/SendNormaltaskVerifyCode", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result != null) {
					try {
						if (new JSONObject(result).getInt("Result")==1){
							getJHComStatus();
						}else {
							loadingDialog.dismiss();
							showShortToast(new JSONObject(result).getString("Msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		},paramMap);
		requestQueue.add(postRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.left_icon:
				finish();
				break;
			case R.id.tv_agreement_tb:
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
				intent.putExtra("url", AppConstant.serviceUrl);
				intent.putExtra("title", "服务告知书");
				intent.putExtra("isShare", false);
				startActivity(intent);
				break;
			case R.id.tv_query_tb:
				if(checkPackage("com.taobao.taobao")){
					Intent intent1 = new Intent();
					intent1.setAction("android.intent.action.VIEW");
					Uri uri = Uri.parse("taobao://taobao.com");
					intent1.setData(uri);
					startActivity(intent1);

				}
				break;
			case R.id.scan_code:
				// The tip overlay is shown and its background decoded only at this point, on
				// demand.
				llCodeTip.setVisibility(View.VISIBLE);
				setBg();
				break;
			case R.id.iv_code_bg:
				llCodeTip.setVisibility(View.GONE);
				break;
			default:
				break;

		}
	}
	/**
	 * Decodes the tip image as RGB_565, two bytes per pixel instead of four for ARGB_8888; a 1080
	 * by 1920 image takes 1080 × 1920 × 2 = 4,147,200 bytes, about 4 MB instead of 8 MB.
	 */
	private void setBg() {
		//565编码每个像素占2B，len=width*height
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		ivCodeBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.icon_zfb_tip), null, opt);
		ivCodeBg.setImageBitmap(bm);
	}
	// 检查apk是否已经安装
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			mContext.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
		// Stores 1 under flag; the restore below reads it back, so a screen rebuilt through this
		// pair goes to identityCode on its next onResume.
		savedInstanceState.putInt("flag", 1);
		super.onSaveInstanceState(savedInstanceState, outPersistentState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState ){
		super.onRestoreInstanceState(savedInstanceState , persistentState );
		flag = savedInstanceState.getInt("flag");
	}
	@Override
	protected void onDestroy() {
		// Drops any pending poll so no status request is started after the screen is destroyed.
		handler.removeCallbacks(statusQuery);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		// Result 6 from the code screens means the task was completed there, so this screen passes
		// success (27) on to its caller.
		if(resultCode==6){
			setResult(27);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (flag==0){
			tvImgTip.setVisibility(View.GONE);
			queryTbJH();
		}else if (flag==1){
			tvImgTip.setVisibility(View.VISIBLE);
			identityCode();
		}
	}
}
