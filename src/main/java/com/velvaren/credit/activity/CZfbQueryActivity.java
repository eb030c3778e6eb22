/*
 * Runs a remote login task for a query: the first onResume creates the task through queryZfbJH,
 * and getJHComStatus then polls it and acts on the phase and status that come back. Depending on
 * the status it opens a code-entry screen, fetches a QR image on a worker thread, polls again
 * every two seconds, or finishes with result 27. Fetched bitmaps reach the view only through
 * handler, which shows the image, saves it to the gallery and closes loadingDialog. The flag field
 * decides whether a resume creates a task or polls one. loadingDialog is created in queryZfbJH and
 * dismissed by the later callbacks. queryZfb and getCommStatus form a second chain of the same
 * shape that checks errorCode values instead.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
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

public class CZfbQueryActivity extends CBaseActivity implements
		View.OnClickListener {

	private TextView commonTitle;
	private Context context;
	private ImageView leftIcon; // 返回键
	private ImageView ivCodeBg, ivCcanCode;
	private TextView scanCode, tvImgTip;
	private LinearLayout llCodeTip, loading;
	private RequestQueue requestQueue;
	private TextView tvAgreement, tvQueryZfb;
	/**
	 * Both are set by savaBitmap to the most recently saved QR image file and its name.
	 */
	private File imagefile;
	private String timestr;
	/**
	 * Message id used by both QR-fetch threads, so handler has a single path for showing the
	 * image.
	 */
	private static final int SET_BITMAP = 0x01;
	private int flag;
	/**
	 * Latest parsed status response; the QR-fetch thread reads it after the callback has returned.
	 */
	private JhComBean jhComBean;
	/** Queries the task's status again; posted with a delay, so that the screen does not wait. */
	private Runnable statusQuery = new Runnable() {
		@Override
		public void run() {
			getJHComStatus();
		}
	};
	private LoadingDialog loadingDialog;
	/**
	 * Holds the QR link from the latest WAIT_CODE response that carries one.
	 */
	private String qrcodeUrl;
	/**
	 * Bitmaps fetched on worker threads are posted here so the view is touched only on the main
	 * thread. A null bitmap (the QR could not be fetched) closes the loading dialog and says so.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_BITMAP:
				Bitmap photo = (Bitmap) msg.obj;
				if (photo != null && ivCcanCode != null) {
					ivCcanCode.setImageBitmap(photo);
					// The image is saved only when a bitmap actually arrived, after it is already
					// on screen.
					savaBitmap(photo);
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

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_zfb_query);
		setImmerseLayout(findViewById(R.id.ll_zfb_query));
		context = this;
		// 0 makes the first onResume create a new task. Once a task exists, 1 makes every later
		// resume poll its status instead, until the task fails or times out.
		flag = 0;
	}

	@Override
	protected void findViewById() {
		// A single queue serves every request this screen sends.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.zfb_query);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		ivCodeBg = (ImageView) findViewById(R.id.iv_code_bg);
		ivCcanCode = (ImageView) findViewById(R.id.iv_scan_code);
		scanCode = (TextView) findViewById(R.id.scan_code);
		tvQueryZfb = (TextView) findViewById(R.id.tv_query_zfb);
		tvImgTip = (TextView) findViewById(R.id.tv_img_tip);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement_zfb);
		// Two-colour agreement text; tapping it opens the service notice page in onClick.
		tvAgreement.setText(Html
				.fromHtml("<font color=\"#999999\">我已阅读并同意 </font><font color=\"#12bb7f\">《服务告知书》</font>"));
		llCodeTip = (LinearLayout) findViewById(R.id.ll_code_tip);
		loading = (LinearLayout) findViewById(R.id.ll_loading);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
		tvQueryZfb.setOnClickListener(this);
		scanCode.setOnClickListener(this);
		ivCodeBg.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	/**
	 * Sends a signed status request with type "1024" and branches on errorCode: "0012" fetches the
	 * image at ReturnValue, "0001" opens the code screen, "0100" finishes with result 27, and
	 * anything else shows the server's Msg.
	 */
	private void getCommStatus() {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("type", "1024");
		map.put("timespan", timespan);
		// sign is CipherUtil.generatePassword over the same values put in the map, in this order,
		// followed by AppConfig.sKey, so changing a field means changing this string too.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + "1024" + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/tzsj/CommonQueryStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("errorCode")
									.equals("0012")) {
								final String imgUrl = new JSONObject(response)
										.getString("ReturnValue");
								if (!TextUtils.isEmpty(imgUrl)) {
									// The fetch runs off the main thread and only the Bitmap
									// crosses back through handler; on IOException the trace is
									// printed and no message is sent.
									new Thread() {
										public void run() {
											try {
												Bitmap bitmap = DisplayUtils
														.getBitmap(imgUrl);
												Message msg = new Message();
												// 把消息发送到主线程，在主线程中更新UI
												msg.what = SET_BITMAP;
												msg.obj = bitmap;
												handler.sendMessage(msg);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
							} else if (new JSONObject(response).getString(
									"errorCode").equals("0001")) {
								Intent intent = new Intent(CZfbQueryActivity.this,
										CIdentifyCodeActivity.class);
								intent.putExtra("isFrom", "Zfb");
								// Request code 110; onActivityResult ignores it and reacts only to
								// result code 6.
								startActivityForResult(intent, 110);
							} else if (new JSONObject(response).getString(
									"errorCode").equals("0100")) {
								showShortToast("支付宝查询已提交成功");
								setResult(27);
								finish();
							} else {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Writes the bitmap as a full-quality JPEG into Utils.imagedir, then broadcasts a media scan
	 * so the gallery lists it and shows the saved-image tip.
	 */
	public void savaBitmap(Bitmap bitmap) {
		Utils.createFile();
		Date dt = new Date(System.currentTimeMillis());
		// The pattern gives "IMG_" plus 14 digits, then ".jpg" is appended, so two saves within
		// the same second share a name and the second overwrites the first.
		SimpleDateFormat fmt = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		timestr = fmt.format(dt) + ".jpg";
		imagefile = new File(Utils.imagedir, timestr);
		FileOutputStream fOut = null;
		try {
			if (!imagefile.exists()) {
				imagefile.createNewFile();
			}
			fOut = new FileOutputStream(imagefile);
			// A null bitmap leaves an empty file behind and returns before the scan broadcast and
			// the tip.
			if (null == bitmap) {
				Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 其次把文件插入到系统图库
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(imagefile);
		intent.setData(uri);
		sendBroadcast(intent);
		tvImgTip.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the server to start the query; errorCode "0010" waits one second, then calls
	 * getCommStatus, and any other code shows Msg.
	 */
	private void queryZfb() {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("timespan", timespan);
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/tzsj/AlipayInfoQuery",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (new JSONObject(response).getString("errorCode")
									.equals("0010")) {
								Thread.sleep(1000);
								getCommStatus();
							} else {
								showShortToast(new JSONObject(response)
										.getString("Msg"));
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
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Shows the loading dialog, then creates the task. Result 1 with errorCode "0000" sets flag to
	 * 1 and schedules the first poll one second later. Result 1 with any other code leaves the
	 * dialog up and does nothing else. A Result other than 1, or a network error, dismisses the
	 * dialog.
	 */
	private void queryZfbJH() {
		loadingDialog = new LoadingDialog(this, "正在加载中，请稍后", R.raw.kitty,
				"GIF", R.style.Widget_GifView);
		loadingDialog.show();
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("taskType", "1024");
		map.put("timespan", timespan);
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + "1024" + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/jhsj/CreateNormalTask",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The dialog stays open on success and is closed later by the poll
							// callbacks or by handler.
							if (new JSONObject(response).getInt("Result") == 1) {
								if (new JSONObject(response).getString(
										"errorCode").equals("0000")) {
									flag = 1;
									handler.postDelayed(statusQuery, 1000);
								}
							} else {
								loadingDialog.dismiss();
								showShortToast(new JSONObject(response)
										.getString("Msg"));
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
				}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * Polls the task status and walks phase, then phase_status, then input type. For example,
	 * LOGIN, WAIT_CODE with type "sms" opens CIdentifyCodeJHActivity, while LOGIN, WAIT_CODE with
	 * another type treats input value as an image URL to fetch.
	 */
	private void getJHComStatus() {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("taskType", "1024");
		map.put("timespan", timespan);
		map.put("sign", CipherUtil.generatePassword(sp.getUserId()
				+ sp.getTempPasswd() + "1024" + timespan + AppConfig.sKey));
		MyRequest postRequest = new MyRequest(Request.Method.GET,
				"api/xindai/jhsj/QueryNormalTaskStatus",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								jhComBean = new Gson().fromJson(response,
										new TypeToken<JhComBean>() {
										}.getType());
								// Any phase or status not matched below posts nothing, so polling
								// stops with the dialog still shown.
								if (jhComBean.getResult() == 1) {
									if (jhComBean.getReturnValue().getPhase()
											.equals("LOGIN")) {
										if (jhComBean.getReturnValue()
												.getPhase_status()
												.equals("WAIT_CODE")) {
											if (jhComBean.getReturnValue()
													.getInput().getType()
													.equals("sms")) {
												// An empty imgUrl is passed because this path needs
												// no picture.
												Intent intent = new Intent(
														CZfbQueryActivity.this,
														CIdentifyCodeJHActivity.class);
												intent.putExtra("isFrom", "Zfb");
												intent.putExtra("imgUrl", "");
												startActivityForResult(intent,
														110);
											} else {
												if (!TextUtils
														.isEmpty(jhComBean
																.getReturnValue()
																.getInput()
																.getValue())) {
													// A failed fetch sends an empty SET_BITMAP, so
													// handler sees a null obj, closes the dialog and
													// asks for a retry.
													new Thread() {
														public void run() {
															try {
																Bitmap bitmap = DisplayUtils
																		.getBitmap(jhComBean
																				.getReturnValue()
																				.getInput()
																				.getValue());
																Message msg = new Message();
																// 把消息发送到主线程，在主线程中更新UI
																msg.what = SET_BITMAP;
																msg.obj = bitmap;
																handler.sendMessage(msg);
															} catch (IOException e) {
																e.printStackTrace();
																handler.sendEmptyMessage(SET_BITMAP);
															}
														}
													}.start();
												} else {
													// Here the dialog is left open; only the toast
													// reports the missing image.
													showShortToast("获取二维码出错，请重新获取");
												}
												if (!TextUtils
														.isEmpty(jhComBean
																.getReturnValue()
																.getInput()
																.getQrcodeUrl())) {
													qrcodeUrl = jhComBean
															.getReturnValue()
															.getInput()
															.getQrcodeUrl();
												} else {
													// Without a link, the user is told to scan the QR
													// already saved to the album.
													showShortToast("点击打开支付宝,扫相册中已经保存的二维码登录");
												}
											}
										} else if (jhComBean.getReturnValue()
												.getPhase_status()
												.equals("DOING")) {
											// While the task is DOING, this polls again every two
											// seconds, with no limit, until the status changes or
											// the screen goes.
											handler.postDelayed(statusQuery, 2000);
										} else if (jhComBean.getReturnValue()
												.getPhase_status()
												.equals("DONE_SUCC")) {
											showShortToast("支付宝查询已提交成功");
											setResult(27);
											finish();
										} else if (jhComBean.getReturnValue()
												.getPhase_status()
												.equals("DONE_FAIL")) {
											// Resetting flag to 0 makes the next onResume create a
											// fresh task rather than poll the failed one.
											loadingDialog.dismiss();
											flag = 0;
											showShortToast("提交失败，请重新提交");
										} else if (jhComBean.getReturnValue()
												.getPhase_status()
												.equals("DONE_TIMEOUT")) {
											loadingDialog.dismiss();
											flag = 0;
											showShortToast("提交超时，请重新提交");
										}
									} else if (jhComBean.getReturnValue()
											.getPhase().equals("RECEIVE")) {
										showShortToast("支付宝查询已提交成功");
										setResult(27);
										finish();
									} else if (jhComBean.getReturnValue()
											.getPhase().equals("DONE")) {
										showShortToast("支付宝查询已提交成功");
										setResult(27);
										finish();
									}
								} else {
									loadingDialog.dismiss();
									// The message is read from the raw JSON because it is not
									// taken from the bean.
									showShortToast(new JSONObject(response)
											.getString("Msg"));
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
				}, map);
		requestQueue.add(postRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.scan_code:
			llCodeTip.setVisibility(View.VISIBLE);
			// Shows the tip overlay and decodes its background on every tap; tapping the
			// background hides the overlay again.
			setBg();
			break;
		case R.id.iv_code_bg:
			llCodeTip.setVisibility(View.GONE);
			break;
		case R.id.tv_agreement_zfb:
			Intent intent1 = new Intent(mContext, CommonWebViewActivity.class);
			intent1.putExtra("url", AppConstant.serviceUrl);
			intent1.putExtra("title", "服务告知书");
			intent1.putExtra("isShare", false);
			startActivity(intent1);
			break;
		case R.id.tv_query_zfb:
			try {
				// If no installed app handles this scheme, startActivity throws and the catch
				// shows the install hint.
				Uri uri = Uri
						.parse("alipayqr://platformapi/startapp?saId=10000007");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "无法跳转到支付宝，请检查您是否安装了支付宝！",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 1080×1920 image takes about 4 MB instead
	 * of 8 MB.
	 */
	private void setBg() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		ivCodeBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bm = BitmapFactory.decodeStream(
				getResources().openRawResource(R.drawable.icon_zfb_tip), null,
				opt);
		ivCodeBg.setImageBitmap(bm);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		// Stores 1 whatever flag currently is, so a restored screen always polls rather than
		// creating a task.
		outState.putInt("flag", 1);
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// Restore runs before onResume, so the restored value decides that resume's branch.
		flag = savedInstanceState.getInt("flag");
	}

	@Override
	protected void onDestroy() {
		// Drops any pending poll so it cannot run after the screen is destroyed.
		handler.removeCallbacks(statusQuery);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either code screen returning result code 6 ends this screen too, passing 27 up.
		if (resultCode == 6) {
			setResult(27);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only 0 and 1 trigger work; any other flag value leaves the screen idle.
		if (flag == 0) {
			tvImgTip.setVisibility(View.GONE);
			queryZfbJH();
		} else if (flag == 1) {
			tvImgTip.setVisibility(View.VISIBLE);
			getJHComStatus();
		}
	}
}
