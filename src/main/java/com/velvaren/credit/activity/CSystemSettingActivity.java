/*
 * Builds the system settings screen: a push-notification switch, a cache-clearing row, a feedback
 * link and a version check that can download, verify and install a new APK. On start it compares
 * the installed version name with the last version saved in preferences and reads the user's push
 * setting from the server. A version check sends a GET request. If the server reports a different
 * version, the update panel opens and the download button is rebound to download that APK. The
 * download runs on a worker thread and reports back through a handler created on the main thread.
 * The push switch state is sent to the server only when the user leaves the screen.
 */
package com.velvaren.credit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.dialog.LoginOutDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CacheManager;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.SlidButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置页面
 */
public class CSystemSettingActivity extends CBaseActivity implements View.OnClickListener, SlidButton.OnChangedListener {

	private Intent intent;
	private Context context;
	private ImageView leftIcon;
	private TextView commonTitle;
	private RelativeLayout feedBackAdvice;
	private RelativeLayout rlMessagePush;
	private PopupWindow popupWindow;
	private TextView versionUpdate;	//版本更新
	private TextView newversionimg;	//有新版本更新
	private RelativeLayout rlUpdateVersion;	//新版本更新提示
	private ImageView cancleUpdate;		//取消更新
	private TextView tvNewVersion;	//新版本号
	private TextView updateContent; //更新日志
	private TextView goUpdate;	//立即更新
	private RelativeLayout rlClearCache;	//清除缓存
	private RelativeLayout versionDetection;	//版本检测
	private TextView tvCacheNum;	//缓存数字
	private RequestQueue requestQueue;
	private SlidButton messagePushSwitch;	//消息推送设置按钮
	/**
	 * Message codes for the worker thread and MyHandler; MyHandler has cases only for
	 * CHECK_VERSION and DOWN_ERROR.
	 */
	private final int CHECK_VERSION = 0;
	private final int UPDATA_SUCCESS = 1;
	private final int DOWN_ERROR = 2;
	private ProgressDialog progressDialog;

	/**
	 * Static, so one listener is shared by every instance of this screen. getUpdateVersionInfo
	 * calls it with true when the server version differs from the installed one, and false
	 * otherwise.
	 */
	private static MainActivityRefreshListener mListener;
	private LoginOutDialog cacheDialog;
	/**
	 * Created in onClick for the version row, before the request starts; the download thread posts
	 * its results here.
	 */
	private Handler mHandler;

	public interface MainActivityRefreshListener {
		void onMainActivityRefreshed(boolean newVersion);
	}

	public static void setRefreshLister(MainActivityRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_pushsetting);
		setImmerseLayout(findViewById(R.id.about_layout));
		context = this;
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("系统设置");
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);

		feedBackAdvice = (RelativeLayout) findViewById(R.id.feed_back_advice);
		rlMessagePush = (RelativeLayout) findViewById(R.id.rl_message_push);
		rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);

		versionDetection = (RelativeLayout) findViewById(R.id.version_detection);
		versionUpdate = (TextView) findViewById(R.id.version_update);
		newversionimg = (TextView) findViewById(R.id.new_version_img);

		rlUpdateVersion = (RelativeLayout) findViewById(R.id.rl_update_version);
		cancleUpdate = (ImageView) findViewById(R.id.cancle_update);
		tvNewVersion = (TextView) findViewById(R.id.tv_new_version);
		updateContent = (TextView) findViewById(R.id.update_content);
		tvCacheNum = (TextView) findViewById(R.id.tv_cache_num);
		goUpdate = (TextView) findViewById(R.id.go_update);
		messagePushSwitch = (SlidButton) findViewById(R.id.message_push_switch);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		feedBackAdvice.setOnClickListener(this);
		rlClearCache.setOnClickListener(this);
		versionDetection.setOnClickListener(this);
		cancleUpdate.setOnClickListener(this);
		goUpdate.setOnClickListener(this);
		messagePushSwitch.SetOnChangedListener(this);
	}

	@Override
	protected void processLogic() {
		//获取当前版本
		String oldVersion = getVersionName();
		// A version saved by an earlier check; any difference from the installed name counts as an
		// update, e.g. installed "1.2.0" and saved "1.3.0" shows the new-version marker.
		String newVersion = sp.getNewVersion();
		//有更新版本
		if (!newVersion.equals(oldVersion)) {
			newversionimg.setVisibility(View.VISIBLE);
		}else{
			newversionimg.setVisibility(View.GONE);

		}
		versionUpdate.setText("当前版本: " + oldVersion);
		getTatolCacheSize();
		// An empty user id or "-1" hides the push row and skips both push requests.
		if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
			rlMessagePush.setVisibility(View.VISIBLE);
			// The switch starts on; getNetPushSetting turns it off only if the server lists a type
			// "7" entry.
			messagePushSwitch.setChecked(true);
			getNetPushSetting();
		} else {
			rlMessagePush.setVisibility(View.GONE);

		}
	}

	/**
	 * Any exception from CacheManager is only printed, so the label keeps its previous text.
	 */
	private void getTatolCacheSize() {
		String cacheSize;
		try {
			// 获得当前应用程序的缓存文件数据
			cacheSize = CacheManager.getTotalCacheSize(context);
			tvCacheNum.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 有新版本更新时有蒙层
	 * @param enabled
	 */
	private void enableSubControls(boolean enabled) {
		// Called with false while the update panel is showing, so the version row cannot start a
		// second check underneath it.
		versionDetection.setFocusable(enabled);
		versionDetection.setClickable(enabled);
	}

	@Override
	public void OnChanged(View v, boolean CheckState) {
		switch (v.getId()) {
		//消息推送设置
		case R.id.message_push_switch:
			// Only mirrors the state and shows a toast; the server hears about it when the user
			// leaves through the back icon or back key.
			messagePushSwitch.setChecked(CheckState);
			if (CheckState) {
				showShortToast("消息提醒推送设置打开了");
			} else {
				showShortToast("消息提醒推送设置关闭了");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:// 顶上后退键
			if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
				// Sends push type "7" with the switch state converted to text, and only for a
				// logged-in user; finish runs whether or not the request succeeds.
				postSetToServer("7", "" + messagePushSwitch.isCheck());
			}
			finish();
			break;
		case R.id.rl_clear_cache:
			// 清除缓存
			cacheDialog = new LoginOutDialog(mContext, R.style.MyDialog, R.layout.login_out_dialog, getResources().getString(R.string.is_clear_cache), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel view only closes the dialog; any other view clears the cache and
					// recomputes the size label. Both paths then reach the final dismiss.
					if (v.getId() == R.id.tv_login_cancel) {
						cacheDialog.dismiss();
					} else {
						// 清除缓存
						CacheManager.clearAllCache(context);
						getTatolCacheSize();
					}
					cacheDialog.dismiss();
				}
			},"确定","取消");
			cacheDialog.show();
			break;
		case R.id.feed_back_advice:
			// 意见反馈
			startActivity(new Intent(this, CFeedBackActivity.class));
			break;
		case R.id.version_detection: //版本检测
			// Built here, on the main thread, so that it runs on the main looper; the download
			// thread needs this handler to exist before it sends messages.
			mHandler = new MyHandler();
			getUpdateVersionInfo();
			break;
		// Default targets for these two buttons; getUpdateVersionInfo replaces both listeners when
		// it finds a newer version.
		case R.id.go_update:
			startActivity(new Intent(this, CFeedBackActivity.class));
			break;
		case R.id.cancle_update:
			startActivity(new Intent(this, CFeedBackActivity.class));
			break;
		}
	}

	/**
	 * 获取apk版本更新信息
	 */
	private void getUpdateVersionInfo() {
		// Each check builds a new queue and sends a GET with an empty parameter map.
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,context);
		Map<String, String> map = new HashMap<String, String>();
		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/sys/Version",new Response.Listener<String>()
		{
			@Override
			public void onResponse(String s) {
				MyLog.d("cc","获取apk一下升级信息"+s);
				try {
					JSONObject jsonObject =new JSONObject(s);
					// Result is read as an int here. Any value other than 1 does nothing, and a
					// missing key ends in the JSONException catch.
					if(jsonObject.getInt("Result")==1){
						JSONObject jsonObject1=jsonObject.getJSONObject("ReturnValue");
						final String appUrl = jsonObject1.getString("url");
						String newVersion = jsonObject1.getString("version");
						String oldVersion = getVersionName();
						// Saving the server version lets processLogic show the marker on the next
						// visit without a new check.
						sp.setNewVersion(newVersion);
						tvNewVersion.setText("V" + newVersion);

						//版本存在更新
						if (!newVersion.equals(oldVersion)) {
							rlUpdateVersion.setVisibility(View.VISIBLE);
							enableSubControls(false);
							// Html.fromHtml followed by toString keeps only the plain text of the
							// server's release notes.
							updateContent.setText(Html.fromHtml(jsonObject1.getString("explain")).toString());
							goUpdate.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									downLoadApk(appUrl);
								}
							});
							cancleUpdate.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//显示界面上的提示
									newversionimg.setVisibility(View.VISIBLE);
									rlUpdateVersion.setVisibility(View.GONE);
									enableSubControls(true);
								}
							});

							//刷新底部导航栏
							mListener.onMainActivityRefreshed(true);

						} else { //版本不存在更新
							showShortToast("已是最新版本");
							versionUpdate.setText("已是最新版本");
							newversionimg.setVisibility(View.GONE);
							rlUpdateVersion.setVisibility(View.GONE);
							enableSubControls(true);
							//不刷新底部导航栏
							mListener.onMainActivityRefreshed(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A failed request only shows the marker; the panel and the listener are left as
				// they were.
				newversionimg.setVisibility(View.VISIBLE);

			}
		}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * 下载apk
	 *
	 * @param appUrl
	 *            ：apk路径
	 */
	protected void downLoadApk(final String appUrl) {
		// The dialog cannot be cancelled, so it stays until the worker thread or MyHandler
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.app_downloadding_label));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// From API 23, write access to external storage must be granted at run time;
					// without it the code asks for it and ends this attempt, so the user has to
					// tap update again.
					if (Build.VERSION.SDK_INT >= 23) {
						String[] mPermissionList = new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					};
						int REQUEST_CODE_CONTACT = 101;
						for (String str : mPermissionList) {
							int permission = checkSelfPermission(str);
							if (permission != PackageManager.PERMISSION_GRANTED) {
								// 未授权时请求权限并放弃本次下载
								requestPermissions(mPermissionList, REQUEST_CODE_CONTACT);
								progressDialog.dismiss();
								return;
							}
						}
					}
					// A "?" is appended to the server URL. A null result means external storage
					// was not mounted.
					File file = getFileFromServer(appUrl+"?", progressDialog);
					// A file whose package or signing does not match this app is deleted and
					// reported as DOWN_ERROR rather than installed.
					if (file == null || !isSignedLikeInstalledApp(file)) {
						if (file != null) {
							file.delete();
						}
						mHandler.sendEmptyMessage(DOWN_ERROR);
						return;
					}
					sleep(500);
					// MyHandler has no case for this code, so it only reaches super.handleMessage.
					mHandler.sendEmptyMessage(UPDATA_SUCCESS);
					// 更新数据库/自动安装
					installApk(file);
					sleep(500);
				} catch (Exception e) {
					// Any exception, including network and file errors from getFileFromServer,
					// ends in the same error path.
					mHandler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * 校验下载的apk包名与签名是否与当前应用一致
	 */
	private boolean isSignedLikeInstalledApp(File file) {
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures straight from the downloaded file without
		// installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each equal to
			// the installed app's.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 自动安装apk
	 *
	 * @param file
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		// From API 24, file URIs cannot be handed to other apps, so a content URI is issued from
		// the FileProvider authority and read permission is granted to the installer.
		if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上，主要是Uri的问题
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			Uri contentUri = FileProvider.getUriForFile(context,"com.velvaren.credit.fileProvider",file);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive"); //设置Uri
		}else{
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}

		startActivity(intent);
		//已经下载了新版本
		sp.setIsFirst(true);
		// Ending the process here means code after installApk in the download thread does not run.
		android.os.Process.killProcess(android.os.Process.myPid()); //杀死当前进程

	}

	/**
	 * 从服务器获取到apk文件
	 *
	 * @param path
	 * @param dialog
	 */
	private File getFileFromServer(String path,ProgressDialog dialog) throws Exception {
		File file=null;
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn.setConnectTimeout(5000);
				// 获取到文件的大小
				int length = conn.getContentLength();
				dialog.setMax(100);
				is = conn.getInputStream();
				// The folder is created only if missing; the result of mkdir is not checked, and a
				// failure shows up when the output stream opens.
				File outPutFile = new File(Environment.getExternalStorageDirectory() + "/dfcy");
				if (!outPutFile.exists()) {
					boolean isCreated = outPutFile.mkdir();
					if (isCreated) {

					}
				}
				// 文件目录地址

				file = new File(outPutFile, "dfcy.apk");// apk文件
				fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				long total = 0;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					if (length > 0) {
						// total is a long, so total * 100 cannot overflow; e.g. 500000 bytes read
						// of 2000000 gives 50000000 / 2000000 = 25 percent.
						dialog.setProgress((int) (total * 100 / length));
					}
				}
				fos.close();
				bis.close();
				is.close();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} finally {
						conn.disconnect();
					}
				}
			}
		}
		return file;
	}

	/**
	 * 异步请求 获取消息推送通知开关
	 */
	private void getNetPushSetting() {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("timespan", timespan);
		// The sign is computed over user id, temporary password, timespan and AppConfig.sKey in
		// that order; the same order must be used when building the sign.
		map.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));

		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/GetNotifies", new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// Result is read as a string here. A numeric 1 in the JSON also matches,
					// because getString converts it to text.
					if (jsonObject.getString("Result").equals("1")) {
						JSONArray jsonArray = jsonObject.getJSONArray("ReturnValue");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							// An entry of type "7" means push is off for this user. With no such
							// entry, the switch stays on as set in processLogic.
							if (object.getString("NotifyType").equals("7")) {
								messagePushSwitch.setChecked(false);
							}
						}
					} else {
						showShortToast(jsonObject.getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// 判断返回错误是网络问题还是连接问题
				if (arg0 instanceof NetworkError || arg0 instanceof NoConnectionError) {
					Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
		requestQueue.add(postRequest);
	}

	/**
	 * 消息推送设置 发送post数据到服务器
	 */
	private void postSetToServer(String type, String flag) {
		String timespan = Utils.getTimespan();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", sp.getUserId());
		map.put("temppass", sp.getTempPasswd());
		map.put("timespan", timespan);
		map.put("type", type);
		map.put("flag", flag);
		// Type and flag are added to the signed text between the temporary password and the
		// timespan, so the sign also covers the values being sent.
		map.put("sign", CipherUtil
				.generatePassword(sp.getUserId() + sp.getTempPasswd() + type + flag + timespan + AppConfig.sKey));

		MyRequest postRequest = new MyRequest(Request.Method.GET, "api/user/ConfigNotify", new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// A successful save does nothing on screen; only a failure shows the server's
					// Msg.
					if (jsonObject.getString("Result").equals("1")) {
					} else {
						showShortToast(jsonObject.getString("Msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// 判断返回错误是网络问题还是连接问题
				if (arg0 instanceof NetworkError || arg0 instanceof NoConnectionError) {
					Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
				}
			}
		}, map);
		requestQueue.add(postRequest);
	}

	// 重写后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same as the back icon: send the switch state for a logged-in user, then finish; the key
		// event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
				postSetToServer("7", "" + messagePushSwitch.isCheck());
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the dialog and the views can be changed here safely
			// after the worker thread posts a message.
			switch (msg.what) {
				case CHECK_VERSION:
					//检查版本更新
					getUpdateVersionInfo();
					break;
				case DOWN_ERROR:
					// Resets the screen after a failed download: the dialog closes, the marker
					// returns, the panel hides and the version row works again.
					progressDialog.dismiss();
					newversionimg.setVisibility(View.VISIBLE);
					rlUpdateVersion.setVisibility(View.GONE);
					enableSubControls(true);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
