/*
 * City-picker screen. It downloads the city list for the task type passed in the intent, converts
 * each name to pinyin, sorts the list alphabetically and shows it with an A–Z side bar. Tapping a
 * city either forwards its name and ID to a certification screen, or returns them to the caller as
 * the activity result, depending on the "from" extra. It also starts a location client whose
 * callback only resets the title. A receiver for the "credit_reporting" action closes the picker.
 * The loading dialog opens in processLogic and is dismissed in both the success and the error
 * callback of the request.
 */
package com.velvaren.credit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.CityAdapter;
import com.velvaren.credit.adapter.SortAdapter;
import com.velvaren.credit.bean.CityBeanNew;
import com.velvaren.credit.bean.SocialCityvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.dialog.SwitchCityDialog;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.FileUtils;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.CitySortModel;
import com.velvaren.credit.view.LoadingDialog;
import com.velvaren.credit.view.PinyinComparator;
import com.velvaren.credit.view.PinyinUtils;
import com.velvaren.credit.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SocialCitySeleActivity
 */
public class SocialCitySeleActivity extends CBaseActivity implements View.OnClickListener {
    private ListView countryLvcountry;
    /**
     * Handed to the side bar in processLogic so it can show the letter being touched.
     */
    private TextView dialog, tvCurrentCity;
    private RequestQueue requestQueue;

    private SortAdapter adapter;
    private SideBar sidrbar;
    private ImageView ivCityBack;

    private GridView mGvCity;
    private Button cityName;
    private CityAdapter cityAdapter;

    // gridview所需的数据
    private String[] datas;
    // 切换城市对话框
    private SwitchCityDialog switchCityDialog;
    // 定位相关
    public LocationClient mLocationClient = null;
    public MyLocationListener myListener = new MyLocationListener();
    // 城市ID数组
    private String[] cityIDs;
    /**
     * Shown before the city request is sent. Both request callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Collects every parsed city from the response. It is created once in processLogic.
     */
    private List<SocialCityvo> socialCityvos;
    /**
     * Sorted models that back the list adapter. List positions index into this list.
     */
    private List<CitySortModel> SourceDateList;
    /**
     * Both extras are read in setListener. getCityList sends type as taskType, so setListener must
     * run before processLogic.
     */
    private String from;
    private String type;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forecast);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void findViewById() {
        // The queue is built here, before processLogic sends the city request.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);

        countryLvcountry = (ListView) findViewById(R.id.country_lvcountry);
        dialog = (TextView) findViewById(R.id.dialog);
        tvCurrentCity = (TextView) findViewById(R.id.tv_current_city);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);// 字母栏
        ivCityBack = (ImageView) findViewById(R.id.iv_city_back);// 返回

        tvCurrentCity.setText("选择城市");
    }

    @Override
    protected void setListener() {
        from = getIntent().getStringExtra("from");
        type = getIntent().getStringExtra("type");

        // 设置右侧[A-Z]快速导航栏触摸监听
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryLvcountry.setSelection(position);
                }

            }
        });
        countryLvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((CitySortModel) adapter.getItem(position)).getName();// 城市名
                String cityID = ((CitySortModel) adapter.getItem(position)).getCityID();// 城市ID
                // When from is "forward", type "64" opens CSocialCertificaAty and any other type
                // opens CFundCertificaAty. Both receive name and cityID, and the picker stays open
                // until the broadcast closes it. Any other from value returns RESULT_OK with the
                // same two extras and finishes.
                if (from.equals("forward")) {
                    if (type.equals("64")) {
                        Intent intent = new Intent(SocialCitySeleActivity.this, CSocialCertificaAty.class);
                        intent.putExtra("name", name);
                        intent.putExtra("cityID", cityID);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SocialCitySeleActivity.this, CFundCertificaAty.class);
                        intent.putExtra("name", name);
                        intent.putExtra("cityID", cityID);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("cityID", cityID);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        ivCityBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        loadingDialog = new LoadingDialog(this, "正在加载中，请稍后", R.raw.abc, "GIF", R.style.Widget_GifView);
        loadingDialog.show();
        socialCityvos = new ArrayList<>();
        // The city request is sent before location starts, so the list can load while a fix is
        // pending.
        getCityList(type);

        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //设置定位参数
        setLocationOption();
        //启动定位
        mLocationClient.start();

        //设置加载字母栏
        sidrbar.setTextView(dialog);

        registerBoradcastReceiver();
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("credit_reporting");
        // Registered on mContext for one action. unregisterBoradcastReceiver uses the same
        // context.
        mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void unregisterBoradcastReceiver(){
        if(mBroadcastReceiver != null){
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Any "credit_reporting" broadcast closes this picker, for example after a certification
     * screen it opened finishes its work.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SocialCitySeleActivity.this.finish();
        }
    };

    //获取城市列表
    private void getCityList(final String type) {
        String timespan = Utils.getTimespan();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", sp.getUserId());
        params.put("temppass", sp.getTempPasswd());
        params.put("taskType", type);
        params.put("timespan", timespan);
        // Unlike the parameter order, the sign input places type between the temp password and the
        // timespan before the key.
        params.put("sign", CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + type + timespan + AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/jhsj/GetCityList",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String text) {
                        MyLog.d("dd", "text-------------" + text);
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        loadingDialog.dismiss();
                        try {
                            // getString returns the text of ReturnValue whether it holds an array
                            // or a string, and JSONArray then parses that text. A JSONException is
                            // swallowed and leaves the list without an adapter.
                            String jsonstrtemp = new JSONObject(text).getString("ReturnValue");
                            JSONArray jsonarray = new JSONArray(jsonstrtemp);
                            MyLog.d("dd", "jsonarray-======+" + jsonarray.length());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                SocialCityvo socialCityvo = new SocialCityvo();
                                JSONObject obj = (JSONObject) jsonarray.get(i);
                                // optString yields "" for a missing key, so a city without a code
                                // gets an empty ID rather than an error.
                                socialCityvo.setArea_code(obj.optString("area_code"));
                                socialCityvo.setCity_name(obj.optString("city_name"));
                                socialCityvos.add(socialCityvo);
                            }
                            SourceDateList = filledData(socialCityvos);
                            // 根据A-Z排序
                            Collections.sort(SourceDateList, new PinyinComparator());
                            adapter = new SortAdapter(SocialCitySeleActivity.this, SourceDateList);
                            countryLvcountry.setAdapter(adapter);
                        } catch (JSONException e) {
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 错误返回
                        loadingDialog.dismiss();
                    }
                }, params);

        requestQueue.add(postRequest);
    }

    /**
     * 加载汉字转拼音
     *
     * @param socialCityvos
     * @return
     */
    private List<CitySortModel> filledData(List<SocialCityvo> socialCityvos) {
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        ArrayList<String> indexString = new ArrayList<String>();
        // For each city, the name is kept, area_code becomes the ID, and the uppercased first
        // pinyin letter is the candidate sort key. Only a result in A–Z is stored as sortLetters
        // and added to the index. For example, "beijing" gives "B". Names whose pinyin starts with
        // another character keep no sort letter.
        for (int i = 0; i < socialCityvos.size(); i++) {
            CitySortModel sortModel = new CitySortModel();
            sortModel.setName(socialCityvos.get(i).getCity_name());
            sortModel.setCityID(socialCityvos.get(i).getArea_code());
            // 汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(socialCityvos.get(i).getCity_name());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        // The index holds each present letter once. Sorting it lets the side bar show only letters
        // that actually have cities, in A–Z order.
        Collections.sort(indexString);
        sidrbar.setIndexText(indexString);// 根据A-Z排序
        return mSortList;

    }

    /**
     * 初始化头部
     *
     * @return
     */
    private View initHeadView() {
        // Builds a header holding a grid of hot cities from R.array.city. A grid tap stores the
        // city at that position along with cityIDs at the same position, so the two arrays must
        // line up by index.
        View headView = getLayoutInflater().inflate(R.layout.headview, null);
        mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);
        cityName = (Button) headView.findViewById(R.id.btn_city_name);
        datas = getResources().getStringArray(R.array.city);

        ArrayList<String> cityList = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            cityList.add(datas[i]);
        }
        cityAdapter = new CityAdapter(this, R.layout.gridview_item, cityList, sp, cityIDs);
        mGvCity.setAdapter(cityAdapter);

        // 热门城市item的点击事件
        mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sp.setCurrentCity(datas[position]);// 存储当前定位城市
                sp.setCurrentCityID(cityIDs[position]);// 存储城市ID
                finish();
            }
        });

        // 定位城市
        cityName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The located-city button stores its own text as the city, and stores the ID found
                // for that text in area.json, which is "" when no area matches.
                sp.setCurrentCity(cityName.getText().toString());// 存储当前定位城市
                JSONParser4Cityid parser = new JSONParser4Cityid();
                String area_str = FileUtils.readAssets(mContext, "area.json");
                String cityID = parser.getJSONParser4Cityid(area_str, cityName.getText().toString());
                sp.setCurrentCityID(cityID);// 存储城市ID
                finish();
            }
        });

        return headView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Back only finishes the activity. No result is set on this path.
            case R.id.iv_city_back:// 返回键
                finish();
                break;

            default:
                break;
        }

    }

    //销毁定位
    @Override
    public void onDestroy() {
        // Stops location and unregisters the receiver that processLogic set up.
        mLocationClient.stop();
        unregisterBoradcastReceiver();
        super.onDestroy();
    }

    //设置定位属性
    private void setLocationOption() {
        // Turns on GPS, asks for full address data and disables cached fixes. The options are
        // applied before start.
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
            // Ignores the received location and writes back the same title that findViewById
            // already set.
            tvCurrentCity.setText("选择城市");
        }

        public void onReceivePoi(BDLocation location) {
        }

    }

    /**
     * Same lookup as in QuotaForecastActivity. The whole asset is parsed on each call, the last
     * entry whose area equals the name wins, and "" is returned when nothing matches.
     */
    public static class JSONParser4Cityid {
        /* 通过城市名称获取城市ID */
        public String getJSONParser4Cityid(String JSONString, String cityName) {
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
}
