/*
 * Shows an animated credit-quota figure fetched from the server, along with the user's current
 * city, and routes taps to the login, quota, city-selection or main screens. processLogic does the
 * setup in order: it registers a login broadcast receiver, starts the background rotation, sends
 * the user-info GET request, starts the location client and sets a scaled background. The response
 * callback picks the number MoneyView counts up to. The location listener fills in the city only
 * when none is stored yet, and resolves its ID from the area.json asset through JSONParser.
 * onDestroy stops the location client and unregisters the receiver that processLogic created, so
 * the two must stay paired.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velvaren.credit.R;
import com.velvaren.credit.bean.CityBeanNew;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.FileUtils;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MoneyView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: QuotaForecastActivity
 */
public class QuotaForecastActivity extends CBaseActivity implements View.OnClickListener {

    private TextView quotaForecast, tvForecastCity, tvQuotaGomain;
    private RequestQueue requestQueue;
    private ImageView ivForecastArrow, ivForecastTopBg, ivMessage;
    /**
     * Animated counter. It receives either the server amount or the fallback of 200000 once the
     * user-info request returns.
     */
    private MoneyView tvQuotaForecast;
    /**
     * Parsed user-info response. It is assigned only when the server reports Result "1".
     */
    private UserBasicInfo userBasicInfo;
    private RelativeLayout rlForecastMid;

    /**
     * Created in processLogic and stopped in onDestroy, so onDestroy relies on processLogic having
     * run.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Opens the main screen when the login-success action arrives. It is registered in
     * processLogic and unregistered in onDestroy.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.quota_forecast_activity);
        // A single GET queue per activity. getUserBasicInfo adds its request to it.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
    }

    @Override
    protected void findViewById() {
        ivForecastTopBg = (ImageView) findViewById(R.id.iv_forecast_top_bg);
        tvQuotaForecast = (MoneyView) findViewById(R.id.tv_quota_forecast);
        rlForecastMid = (RelativeLayout) findViewById(R.id.rl_forecast_mid);
        ivMessage = (ImageView) findViewById(R.id.iv_message);//消息
        ivForecastArrow = (ImageView) findViewById(R.id.iv_forecast_arrow);//箭头
        tvForecastCity = (TextView) findViewById(R.id.tv_forecast_city);
        quotaForecast = (TextView) findViewById(R.id.quota_forecast);
        tvQuotaGomain = (TextView) findViewById(R.id.tv_quota_gomain);
    }

    @Override
    protected void setListener() {
        quotaForecast.setOnClickListener(this);
        tvQuotaGomain.setOnClickListener(this);
        rlForecastMid.setOnClickListener(this);
        ivForecastArrow.setOnClickListener(this);
        tvForecastCity.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The receiver is registered on mContext for the one login-success action. Its onReceive
        // starts CMainActivity without closing this screen.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("com.velvaren.group.loginsucc");
        mContext.registerReceiver(receiveBroadCast, intentFilter);

        Animation animation = AnimationUtils.loadAnimation(this,R.anim.rotate);
        ivForecastTopBg.startAnimation(animation);
        //获取基础信息
        getUserBasicInfo();

        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //设置定位参数
        setLocationOption();
        //启动定位
        mLocationClient.start();
        // Decodes the background with the screen width and height as the target size before
        // wrapping it as the drawable of the middle layout.
        Bitmap bitmap = DisplayUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.forecast_background, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this));
        rlForecastMid.setBackground(new BitmapDrawable(bitmap));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_forecast_mid:
            case R.id.quota_forecast:// 马上查额度
                // The user counts as logged out when the stored id is empty or "-1". In that case
                // the login screen opens and this activity stays underneath. Otherwise the quota
                // screen opens with from=true and this activity finishes.
                if (TextUtils.isEmpty(sp.getUserId()) || sp.getUserId().equals("-1")) {
                    Intent intent1 = new Intent(this, CLoginActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent = new Intent(this, CMyQuotaActivity.class);
                    intent.putExtra("from", true);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_forecast_arrow:// 箭头
            case R.id.tv_forecast_city:// 城市
                // City selection stores its choice elsewhere. onResume then shows the stored city
                // when the user comes back.
                startActivity(new Intent(this, CitySeleActivity.class));
                break;
            case R.id.tv_quota_gomain:
                startActivity(new Intent(this, CMainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    //极光统计
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
        // Re-reads the stored city on every resume, so a city picked on another screen appears
        // here. An empty value leaves the current text as it is.
        if (!TextUtils.isEmpty(sp.getCurrentCity())) {
            tvForecastCity.setText(sp.getCurrentCity());
        }
    }

    //极光统计
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }

    @Override
    public void onDestroy() {
        //销毁定位
        mLocationClient.stop();
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    //设置定位属性
    private void setLocationOption() {
        // Turns on GPS, asks for full address data and disables cached fixes. The options are
        // applied before processLogic calls start.
        LocationClientOption option = new LocationClientOption();
        //打开gps
        option.setOpenGps(true);
        //设置需要地址信息
        option.setAddrType("all");
        //设置定位优先级
        option.setPriority(2);
        option.setPriority(1);
        //禁用缓存定位
        option.disableCache(true);
        //应用定位参数
        mLocationClient.setLocOption(option);
    }

    /**
     * 自定义的定位监听器
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The stored city wins over the device location. Only when nothing is stored does a
            // fix fill the label, store the city name and store its ID. For example, with an empty
            // store and a fix reporting city X, the label shows X, X is saved, and the ID found
            // for X in area.json is saved. If X is missing from the asset, the saved ID is the
            // empty string.
            if (TextUtils.isEmpty(sp.getCurrentCity())) {
                tvForecastCity.setText(location.getCity());
                sp.setCurrentCity(location.getCity());// 存储当前定位城市
                JSONParser parser = new JSONParser();
                String area_str = FileUtils.readAssets(mContext, "area.json");
                String cityID = parser.getJSONParserResultArray(area_str, location.getCity());
                sp.setCurrentCityID(cityID);// 存储城市ID
            } else {
                tvForecastCity.setText(sp.getCurrentCity());
            }
        }

        public void onReceivePoi(BDLocation location) {
        }

    }

    //获取基础信息
    private void getUserBasicInfo() {
        // A fresh timespan is generated for each request, and the same value is sent both as a
        // parameter and inside the sign input.
        String timespan = Utils.getTimespan();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", sp.getUserId());
        params.put("temppass", sp.getTempPasswd());
        params.put("timespan", timespan);
        // The sign input is the user id, temp password, timespan and AppConfig.sKey concatenated
        // in that order. The server request uses the same fields.
        params.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetUserBasicInfo",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        MyLog.d("dd", "result-------" + result);
                        try {
                            // Only Result "1" leads to parsing. Any other Result value, or a null
                            // body, falls back to animating 200000. A JSONException is only
                            // printed, so no number is animated in that case.
                            if (result != null && new JSONObject(result).getString("Result").equals("1")) {
                                // 返回成功，数据解析
                                userBasicInfo = new Gson().fromJson(result, new TypeToken<UserBasicInfo>() {
                                }.getType());
                                // Error code "1086" also gets the 200000 fallback. Otherwise the
                                // returned money is cast to int, which drops the fraction, so
                                // 12345.67 is shown as 12345.
                                if (userBasicInfo.getErrorCode().equals("1086")) {
                                    tvQuotaForecast.setDuration(2000L);
                                    tvQuotaForecast.setNumber(200000).start();
                                } else {
                                    tvQuotaForecast.setDuration(2000L);
                                    tvQuotaForecast.setNumber((int) userBasicInfo.getReturnValue().getMoney()).start();
                                }
                            } else {
                                tvQuotaForecast.setDuration(2000L);
                                tvQuotaForecast.setNumber(200000).start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 错误返回
                        if ((error instanceof NetworkError) || (error instanceof NoConnectionError)) {
                            Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                        }

                    }
                }, params);

        requestQueue.add(postRequest);
    }



    /**
     * Parses the whole asset list on each call and scans every entry. When several areas share the
     * name, the last match wins. The result is "" when no area matches.
     */
    public static class JSONParser {
        /* 通过城市名称获取城市ID */
        public String getJSONParserResultArray(String JSONString, String cityName) {
            String cityID = "";
            List<CityBeanNew> entityList = new Gson().fromJson(JSONString, new TypeToken<List<CityBeanNew>>() {
            }.getType());
            for (CityBeanNew subEntity : entityList) {
                if (String.valueOf(subEntity.getArea()).equals(cityName)) {
                    cityID = "" + subEntity.getId();
                }
            }

            return cityID;
        }
    }

    class ReceiveBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the main screen on top of this activity without finishing it.
            startActivity(new Intent(QuotaForecastActivity.this, CMainActivity.class));
        }
    }
}
