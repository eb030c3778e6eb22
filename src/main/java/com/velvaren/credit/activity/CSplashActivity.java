/*
 * Shows the splash screen, loads start-page ad data into sp, then checks the server version to
 * decide between an update panel and the advertising screen. loadViewLayout sets context and a
 * request queue and fires the start-page request; processLogic creates mHandler, queues a
 * one-second fallback message and sends the version request, so both network replies race that
 * fallback. A differing version cancels the fallback and waits on the panel; an equal version, a
 * request error, a download error or the fallback itself all end in gotoMainPage, which forwards
 * imgurl and returnurl. Downloads run on a worker thread and install only after the package name
 * and signature match this app.
 */
package com.velvaren.credit.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面 欢迎界面
 */
public class CSplashActivity extends CBaseActivity {
	private ImageView ivLaunch;
	//显示更新的布局
	private RelativeLayout rlUpdateVersion;
	private ProgressDialog progressDialog;
	private ImageView cancleUpdate;
	private TextView tvNewVersion, updateContent, goUpdate;
	/**
	 * Message codes read by MyHandler; GET_UNDATAINFO_ERROR doubles as the delayed fallback that
	 * leaves the splash when no version reply cancels it in time.
	 */
	private final int CHECK_VERSION = 0;
	private final int UPDATA_SUCCESS = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 3;
	private Handler mHandler;
	private Context context;
	private RequestQueue requestQueue;
	
	/**
	 * Set by the start-page reply and passed on as the "imgurl" and "url" extras; they stay empty
	 * if that reply has not arrived or failed before the next screen starts.
	 */
	private String returnurl = "";
	private String imgurl = "";
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_splash);
        ivLaunch = (ImageView) findViewById(R.id.iv_launch);
        this.context = this;
        // Built here so getLuncherAD can send at once; getUpdateVersionInfo later replaces this
        // queue with a new one.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET , context);
        getLuncherAD();
	}

	/**
	 * Reads ReturnValue and stores the ad settings in sp; a missing key makes getString throw, so
	 * every sp write after that point is skipped, while imgurl and returnurl may already be set.
	 * Errors are ignored, so the splash goes on without ad data.
	 */
	private void getLuncherAD() {
		Map<String, String> map = new HashMap<String, String>();
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/sys/startpage",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("ReturnValue");
							imgurl = jsonObject2.getString("imgurl");
							returnurl = jsonObject2.getString("returnurl");
							String HasAct = jsonObject2.getString("HasAct");
							String ActUpdated = jsonObject2
									.getString("ActUpdated");
							// The value is discarded, but the call still needs the key: if it is
							// absent, the JSONException skips all the sp writes below.
							jsonObject2.getString("ePayEnable");
							String ActImg = jsonObject2.getString("ActImg");
							String ActUrl = jsonObject2.getString("ActUrl");
							int ActType = jsonObject2.getInt("ActType");
							// Missing sizes default to 1, giving scale 1; a 750 by 1500 image
							// gives 750 / 1500 = 0.5.
							double ImgWidth = jsonObject2.optDouble("ImgWidth",
									1);
							double ImgHeight = jsonObject2.optDouble(
									"ImgHeight", 1);
							double scale = ImgWidth / ImgHeight;
							// Only the exact string "0" means false; "1" or any other text means
							// true. ActUpdated follows the same rule.
							if (HasAct.equals("0")) {
								sp.setHasAct(false);
							} else {
								sp.setHasAct(true);
							}
							if (ActUpdated.equals("0")) {
								sp.setActUpdated(false);
							} else {
								sp.setActUpdated(true);
							}
							sp.setActImg(ActImg);
							sp.setActImgScale(scale);
							sp.setActUrl(ActUrl);
							sp.setActType(ActType);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}, map);
		requestQueue.add(postRequest);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void findViewById() {
		rlUpdateVersion = (RelativeLayout)findViewById(R.id.rlsp_update_version);
		cancleUpdate = (ImageView)findViewById(R.id.cancle_update);
		tvNewVersion = (TextView)findViewById(R.id.tv_new_version);
		updateContent = (TextView)findViewById(R.id.update_content);
		goUpdate = (TextView)findViewById(R.id.go_update);
	}


	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		mHandler = new MyHandler();
		// Unless the version reply removes it, this message sends the user on after 1000 ms,
		// whatever the network is doing.
		mHandler.sendEmptyMessageDelayed(GET_UNDATAINFO_ERROR, 1000);
		getUpdateVersionInfo();
		
		String dateStr = Utils.getDateStr();
		String dataStr = sp.getdataStr();
		//保存日期
		if(!dateStr.equals(dataStr) || sp.getisFirst()){
			sp.setdataStr(dateStr);
		}
		
	}
	private void getUpdateVersionInfo() {
		// Uses context, which loadViewLayout assigns, so this must run after that method.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
		Map<String, String> map = new HashMap<String, String>();
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/sys/Version", new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				MyLog.d("cc", "获取apk一下升级信息" + arg0);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int Result = jsonObject.getInt("Result");
					// Any Result other than 1 takes no action here; the splash then leaves through
					// the one-second fallback.
					if(Result == 1){
						JSONObject jsonObject2 = jsonObject.getJSONObject("ReturnValue");
						final String appUrl = jsonObject2.getString("url");
						final String newVersion = jsonObject2.getString("version");
						//更新版本
						String oldVersion = getVersionName();
						MyLog.d("cc", "oldVersion------" + oldVersion);
						// The new version is saved and shown even when it equals the installed
						// one.
						sp.setNewVersion(newVersion);
						tvNewVersion.setText("V" + newVersion);
						// Plain string comparison: "1.2.0" against an installed "1.2" counts as
						// different and shows the panel.
						if(!newVersion.equals(oldVersion)){
							// Cancelling the fallback keeps the panel up until the user taps
							// update or cancel.
							mHandler.removeMessages(GET_UNDATAINFO_ERROR);
							rlUpdateVersion.setVisibility(View.VISIBLE);
							updateContent.setText(Html.fromHtml(jsonObject2.getString("explain")).toString());
							//去更新版本
							goUpdate.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									downLoadApk(appUrl);
								}
							});
							//取消更新
							cancleUpdate.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									rlUpdateVersion.setVisibility(View.GONE);
									gotoMainPage();
								}
							});
						}else{
							rlUpdateVersion.setVisibility(View.GONE);
							gotoMainPage();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				//请求失败 去主页
				gotoMainPage();
			}
		}, map);
		requestQueue.add(postRequest);
	}
	/**
	 * Skipped entirely once JumpUpdata is set; that single flag covers every later version. With
	 * canClose "0" the dialog offers skip and later; with any other value only the update button
	 * exists, so the user can leave only by downloading.
	 */
	protected void showUpdataDialog(final String appUrl, String canClose, String msg) {
		if(!sp.getJumpUpdata()){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.app_update_label);
			alertDialog.setMessage(Html.fromHtml(msg).toString());
			alertDialog.setCancelable(false);
			// 更新
			alertDialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					downLoadApk(appUrl);
				}
			});
			if (canClose.equals("0")) {
				// 跳过此版本
				alertDialog.setNeutralButton("跳过此版本", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								gotoMainPage();
								// Runs after gotoMainPage has already called finish, so the skip
								// flag is still saved.
								sp.setJumpUpdata(true);
							}
						});
				// 以后再说
				alertDialog.setNegativeButton(R.string.update_later,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								gotoMainPage();
							}
						});
				alertDialog.setCancelable(false);
			} else {
				alertDialog.setCancelable(false);
			}
			alertDialog.show();
		}else {
			gotoMainPage();
		}
	}

	/**
	 * The progress dialog is built and shown on the calling thread, and the permission check,
	 * download, signature check and install run on a new thread. Each failure sends DOWN_ERROR,
	 * which MyHandler turns into gotoMainPage.
	 */
	protected void downLoadApk(final String appUrl) {
		progressDialog = new ProgressDialog(CSplashActivity.this, R.style.CustomProgressDialog);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.app_downloadding_label));
		progressDialog.setCancelable(false);
		Window wd = progressDialog.getWindow();
		WindowManager.LayoutParams lp = wd.getAttributes();
		lp.alpha = 0.8f;
		wd.setAttributes(lp);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT >= 23) {
						int REQUEST_CODE_CONTACT = 101;
						String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
						//验证是否许可权限
						for (String str : permissions) {
							// On API 23+, a missing storage permission triggers the request, ends
							// the progress dialog and returns without downloading. The download only
							// happens on a later call once the permission is granted.
							if (CSplashActivity.this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
								//申请权限
								CSplashActivity.this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
								progressDialog.dismiss();
								return;
							}
						}
					}
					File file = getFileFromServer(appUrl + "?", progressDialog);
					// A null file means external storage was not mounted.
					if (file == null || !hasSameSignature(file)) {
						mHandler.sendEmptyMessage(DOWN_ERROR);
						return;
					}
					installApk(file);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}


	// 校验安装包与当前应用的包名和签名一致
	private boolean hasSameSignature(File file) {
		try {
			// Needs a readable archive whose package name equals this app's, and signature arrays
			// that are equal element by element, in the same order, to the installed ones. A
			// missing installed package gives false.
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	private void installApk(File file) {
		// On API 24 and up the APK is passed as a content URI with a read grant; older versions
		// get a plain file URI. After the installer starts, the first-launch flag is written and
		// then this process is killed.
		Intent intent = new Intent();
		//执行动作
		if (Build.VERSION.SDK_INT >= 24){//判读版本是否在7.0以上
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			//provider authorities
			Uri apkUri = FileProvider.getUriForFile(context, "com.velvaren.credit.fileProvider", file);
			//Granting Temporary Permissions to a URI
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}else {
			intent.setAction(Intent.ACTION_VIEW);
			//执行的数据类型
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
		sp.setIsFirst(true); //apk升级完成，设置为第一次启动
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * 从服务器中下载APK
	 */
	private File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Each download overwrites the same file in the same folder. Progress is a percentage
			// of the Content-Length: 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小  
			int fileLength = conn.getContentLength();
			pd.setMax(100);
			InputStream is = conn.getInputStream();
			File boot = new File(Environment.getExternalStorageDirectory() + "/dfcy");
			if(!boot.exists()){
				if(boot.mkdir()){
				}
			}
			File file = new File(boot, "dfcy.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total * 100 / fileLength);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}
		// 如果没有SD卡
		return null;
	}
	/**
	 * Created in processLogic without a looper argument, so it runs on that thread's looper;
	 * DOWN_ERROR sent from the download thread is therefore handled there.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHECK_VERSION:
					// 在这里来检测版本是否需要更新  
					getUpdateVersionInfo();
					break;
				// The fallback and a download error both hide the panel and leave.
				case GET_UNDATAINFO_ERROR:
					rlUpdateVersion.setVisibility(View.GONE);
					gotoMainPage();
					break;
				case DOWN_ERROR:
					rlUpdateVersion.setVisibility(View.GONE);
					gotoMainPage();
					break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * The isFinishing check makes repeated calls harmless: the fallback, the reply and the error
	 * paths can all reach this point, but only the first starts CAdvertisingActivity.
	 */
	private void gotoMainPage() {
		// A reply that comes after the fallback has left does not start the next page again.
		if (isFinishing()) {
			return;
		}
		if (mHandler != null){
			mHandler.removeMessages(GET_UNDATAINFO_ERROR);
		}
		Intent i = new Intent(getApplication(), CAdvertisingActivity.class);
		try {
			// The guide flag becomes the "isFirst" extra; if reading it throws, false is sent
			// instead.
			if(sp.getIsShowGuide()){
				i.putExtra("isFirst", true);
			}else{
				i.putExtra("isFirst", false);
			}
		} catch (Exception e) {
			i.putExtra("isFirst", false);
		}
		i.putExtra("imgurl", imgurl);
		i.putExtra("url",returnurl);
		startActivity(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending fallback so it cannot fire after the activity is destroyed.
		if (mHandler != null) {
			mHandler.removeMessages(GET_UNDATAINFO_ERROR);
		}
		super.onDestroy();
	}
	
}
