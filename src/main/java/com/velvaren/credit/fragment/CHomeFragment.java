/*
 * Builds a home screen with an auto-rotating ad banner, a grid of scene loan products, lists of
 * hot loans, hot link loans and hot credit cards, a city label and a quota header. onCreateView
 * binds the views, wires click handlers, starts the Volley requests and Baidu location, then sets
 * up pull-to-refresh. Each response callback parses JSON with Gson or HomeADParse and installs an
 * adapter. The banner pieces (dealData, MyAdapter, myHandler and onPageChangeListener) share
 * adviImageViews, tipsImageViews and currentItem. onDestroy stops the location client, receiver
 * and handler work that creation started.
 */
package com.velvaren.credit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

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
import com.velvaren.credit.activity.CHotCardActivity;
import com.velvaren.credit.activity.CHotLoanActivity;
import com.velvaren.credit.activity.CMessageRemindActivity;
import com.velvaren.credit.activity.CMyQuotaActivity;
import com.velvaren.credit.activity.CProductDetailActivity;
import com.velvaren.credit.activity.CThirdTransitionActivity;
import com.velvaren.credit.activity.CitySeleActivity;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.activity.HomeHotActivity;
import com.velvaren.credit.adapter.HomeCardAdapter;
import com.velvaren.credit.adapter.HomeHotAdapter;
import com.velvaren.credit.adapter.LoanAdapter;
import com.velvaren.credit.adapter.LoanHotAdapter;
import com.velvaren.credit.bean.CardListvo;
import com.velvaren.credit.bean.CityBeanNew;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.HomeADvo;
import com.velvaren.credit.bean.HotLoanvo;
import com.velvaren.credit.bean.LoanProductvo;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.parse.HomeADParse;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.FileUtils;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MoneyView;
import com.velvaren.credit.view.MyGridView;
import com.velvaren.credit.view.MyListView;
import com.velvaren.credit.view.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hankkin.gradationscroll.GradationScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, scroll and refresh listener. onClick, onScrollChanged and the two
 * BGA callbacks below are where those views call back in.
 */
public class CHomeFragment extends CBaseFragment implements GradationScrollView.ScrollViewListener,BGARefreshLayout.BGARefreshLayoutDelegate {

    private MyViewPager homeViewpager;
    private MyGridView gvHomeLoan;
    private MyListView lvHomeCredit;
    private MyListView lvHomeHotcredit;
    private MyListView lvHomeCard;
    private BGARefreshLayout rlRefresh;
    private BGARefreshLayout bgaRefresh;
    /**
     * Created and started in dealLogic and stopped in onDestroy, so it is null until onCreateView
     * has run.
     */
    public LocationClient mLocationClient = null;
    /**
     * Holds the last parsed hot-loan response. Clicks on lvHomeCredit index into its list by
     * position, so it must hold the same list the adapter shows.
     */
    public CreditListvo creditListvo;
    public CreditListvo.ReturnValueEntity mCredit;
    /**
     * Holds the last parsed card response. Clicks on lvHomeCard read the apply URL from its list
     * by position.
     */
    public CardListvo cardListvo;
    private FragmentActivity mContext;
    private RequestQueue requestQueue;
    public MyLocationListener myListener = new MyLocationListener();
    /**
     * Holds the products parsed from LinkLoanProduct.json. The grid adapter is built from copies
     * made in the same order, so a grid position indexes this list directly.
     */
    private ArrayList<LoanProductvo> loanProductvos;
    /**
     * Holds the parsed hot link loans. Clicks on lvHomeHotcredit read the link and the name from
     * this list by position.
     */
    private ArrayList<HotLoanvo> mHotloans;
    /**
     * Holds the banner's indicator dots, one child view per ad, in ad order.
     */
    private LinearLayout mViewGroup;
    /**
     * Holds one ImageView per ad. MyAdapter reuses these same instances for every virtual page.
     */
    private ImageView[] adviImageViews;
    /**
     * Registered with mContext in dealLogic and unregistered in onDestroy. Those two calls must
     * stay paired.
     */
    private ReceiveBroadCast receiveBroadCast;
    //轮播消息的标识
    private final int IMAGE_WHAT_FLAG = 0;
    //定义界面停留的时间间隔
    private final int VIEW_LOOP_TIME = 3000;
    //定义ViewPager显示的默认位置
    private int currentItem = 0;
    /**
     * Scroll distance in pixels that onScrollChanged compares against. initView sets it from
     * rlHomeTop, and dealData replaces it with the banner height.
     */
    private int height;
    private TextView tvHomeTitle;
    private ImageView ivHomeCity;
    private TextView tvHomeForecast;
    private TextView tvHomeCityName;
    private TextView tvHomeTip;
    private ImageView ivHomeMessage;
    private MoneyView tvQuotaForecast;
    private RelativeLayout rlHomeTop;
    private RelativeLayout rlHomeLoanTitle;
    private RelativeLayout rlHomeCardTitle;
    private RelativeLayout rlHomeCreditTitle;
    public LoanAdapter homeCreditAdapter;
    private HomeCardAdapter homeCardAdapter;
    private LoanHotAdapter loanHotAdapter;
    private RelativeLayout rlHomeTitle;

    //指示点
    private View[] tipsImageViews;
    private RelativeLayout rlHomeViewpager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root takes no layout params from a
        // container. The fragment manager attaches the returned view later.
        View view = inflater.inflate(R.layout.fragment_home,null);
        mContext = getActivity();
        // The queue must exist before dealLogic runs, because each request method skips its work
        // when requestQueue is null.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());
        // initView has to run first, because the listener setup, the requests and the refresh
        // setup all use the fields it assigns.
        initView(view);
        initListeners();
        dealLogic();
        // This runs after dealLogic has queued the requests. Volley delivers their callbacks later
        // on the main thread, so bgaRefresh is already configured when they call endRefreshing.
        initFresh();

        return view;
    }

    //初始化下拉刷新
    private void initFresh() {
        // Makes this fragment receive onBGARefreshLayoutBeginRefreshing and
        // onBGARefreshLayoutBeginLoadingMore.
        bgaRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, false);

        //这里设置下拉刷新的图片
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        //这里设置松开刷新的动图
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        //这里设置刷新时的动图
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        // The holder supplies the pull-down image and the two animations set above.
        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by every branch. Only the branches that give it a class start an
        // activity.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.rl_home_top:
            case R.id.tv_home_forecast:
                // Throughout this class, a non-empty user id other than "-1" counts as signed in.
                // Signed-in users go to the quota screen and others go to login.
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")){
                    intent.setClass(mContext,CMyQuotaActivity.class);

                }else {
                    intent.setClass(mContext,CLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.iv_home_city:
            case R.id.tv_home_city_name:
                intent.setClass(mContext,CitySeleActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_home_message:
                intent.setClass(mContext,CMessageRemindActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_home_loan_title:
                intent.setClass(mContext,CHotLoanActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_home_card_title:
                intent.setClass(mContext,CHotCardActivity.class);
                startActivity(intent);
                break;
            // The other ids registered in initView reach this branch and do nothing: the tip text,
            // the quota view, the banner container, the scroll view and the title views.
            default:
                break;
        }

    }


    /**
     * Fires all five content requests at once: hot loans, hot link loans, cards, scene products
     * and ads. They finish independently, in whatever order the server answers, and each fills
     * only its own view.
     */
    private void dealLogic() {
        getcreditList();
        //热门链接贷款
        getcreditLinkList();
        getCardList();
        //场景贷款
        getLoanProduct();
        getAdsList();
        // Keeps the two lists from taking focus inside the scrolling page.
        lvHomeCredit.setFocusable(false);
        lvHomeCard.setFocusable(false);
        //实例化LocationCleint类
        mLocationClient = new LocationClient(mContext.getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        //设置定位选项
        setLocationOption();
        //开始定位
        mLocationClient.start();

        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        // The receiver listens for both actions and is registered against the activity.
        // Registration happens once per view creation, matching the single unregister in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvaren.group.loginsucc");
        filter.addAction("com.yod.movie.all.loginout");
        mContext.registerReceiver(receiveBroadCast,filter);
    }

    //热门链接贷款
    private void getcreditLinkList() {
        // A null queue means no request, and the list keeps whatever it showed before.
        if (requestQueue!=null) {
            Map<String,String> map = new HashMap<String,String>();
            MyRequest postRequest = new MyRequest(Request.Method.GET, "json/HotLinkLoan.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    // A null activity means the fragment is detached by the time the response
                    // arrives, so it returns before touching any views.
                    if (getActivity() == null) {
                        return;
                    }
                    MyLog.d("dd","text---------"+text);
                    //url链接列表
                    mHotloans = (new Gson()).fromJson(text, new TypeToken<List<HotLoanvo>>() {}.getType());
                    if (loanHotAdapter==null) {
                        loanHotAdapter = new LoanHotAdapter(getActivity(), mHotloans);
                        lvHomeHotcredit.setAdapter(loanHotAdapter);
                    }else {
                        loanHotAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored, and the list keeps its previous contents.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    //场景贷款
    private void getLoanProduct() {
        if (requestQueue!=null) {
            Map<String,String> map = new HashMap<String,String>();
            MyRequest postRequest = new MyRequest(Request.Method.GET, "/json/LinkLoanProduct.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("dd","text---------"+text);
                    // The old list is emptied before the field is pointed at the newly parsed
                    // list.
                    if (loanProductvos!=null) {
                        loanProductvos.clear();
                    }
                    loanProductvos = (new Gson()).fromJson(text, new TypeToken<List<LoanProductvo>>() {}.getType());
                    // Copies seven fields of each product into a ListEntity, so the grid gets one
                    // cell per top-level product in the same order as loanProductvos.
                    List<LoanProductvo.ListEntity> listEntitys = new ArrayList<>();
                        for (LoanProductvo loanProductvo : loanProductvos) {
                            listEntitys.add(new LoanProductvo.ListEntity(loanProductvo.getName(),
                                    loanProductvo.getAttr(),
                                    loanProductvo.getRate(),
                                    loanProductvo.getQuota(),
                                    loanProductvo.getImg(),
                                    loanProductvo.getRemark(),
                                    loanProductvo.getLink()));
                        }

                        // A new adapter is set on every response, so a refresh replaces the grid
                        // contents wholesale.
                        gvHomeLoan.setAdapter(new HomeHotAdapter(mContext, listEntitys));

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    //首页获取广告开始
    private void getAdsList() {
        if (requestQueue!=null) {
            Map<String,String> map = new HashMap<String,String>();
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/sys/notice", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // If parsing throws, the exception is only printed and no banner is built.
                        List<HomeADvo> homeADvoList = new HomeADParse().parseJSON(text);
                        dealData(homeADvoList);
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
    }

    /**
     * Builds the banner from the parsed ads. It creates the dots and the ImageViews, sizes the
     * pager, loads the images and attaches the looping adapter and the page listener. The first
     * rotation tick is posted at the start.
     */
    private void dealData(final List<HomeADvo> homeADvos) {
        //发送一个消息，开启轮播
        Message message=myHandler.obtainMessage();
        message.what=IMAGE_WHAT_FLAG;
        // This tick fires 3000 ms later, by which time the adapter set at the end of this method
        // is in place.
        myHandler.sendMessageDelayed(message,VIEW_LOOP_TIME);

        //实例化tipsImageViews和adviImageViews
        tipsImageViews = new View[homeADvos.size()];
        adviImageViews = new ImageView[homeADvos.size()];

        //删除指示点
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            mViewGroup.removeViewAt(i);
        }
        //初始化指示点
        for (int i = 0; i < tipsImageViews.length; i++) {
            View view = new View(getActivity());
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
            // LinearLayout.LayoutParams take raw pixels, so each dot is 15 by 15 pixels with a
            // 15-pixel gap on its left.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
            lp.leftMargin = 15;
            view.setLayoutParams(lp);
            // The first dot starts enabled, matching the pager's first item set below. The enabled
            // flag marks the selected dot, and its look comes from point_background.
            if (i == 0) {
                 //默认选中第一张广告
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            tipsImageViews[i] = view;
            mViewGroup.addView(view);
        }

        int displayWidth = Utils.getDisplayWidth(getActivity());
        //设置viewpager宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeViewpager.getLayoutParams();
        // The banner height follows the screen width. For example, a 1080-pixel-wide display gives
        // 1080 / 1.81 = 596.68, which the cast truncates to 596.
        params.height = (int) (displayWidth / 1.81);
        // From here on, onScrollChanged treats the banner height as the point where the title bar
        // becomes fully opaque.
        height = params.height;
        homeViewpager.setLayoutParams(params);

        for (int j = 0; j < adviImageViews.length; j++) {
            // The value is captured as final in each iteration, so every image's click handler
            // uses its own ad's link.
            final String noticeData=homeADvos.get(j).noticeData;
            //生成viewpager的内容
            ImageView imageView =new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置图片宽高
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width= displayWidth;
            // Each image fills the display width at a fixed ratio. For example, 1080 / 2.40 gives
            // 450 pixels high, and FIT_XY then stretches the picture to that box.
            layoutParams.height= (int) (displayWidth/2.40);
            adviImageViews[j]=imageView;
            //设置图片拉伸
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(noticeData)) {
                        Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                        // Links that start with AppConfig.baseurl and contain "10" get the
                        // signed-in user's id and temporary password appended as query parameters.
                        // Any other link opens unchanged.
                        if (noticeData.contains("10") && noticeData.startsWith(AppConfig.baseurl)) {
                            intent.putExtra("url", noticeData + "?userid=" + sp.getUserId() + "&temppass=" + sp.getTempPasswd());
                        } else {
                            intent.putExtra("url", noticeData);
                        }
                        intent.putExtra("title", "我的活动");
                        intent.putExtra("isShare", false);
                        intent.putExtra("isShowTitle", false);
                        getActivity().startActivity(intent);
                    }
                }
            });

        }
        //加载广告图片
        for (int i = 0; i < adviImageViews.length; i++) {
            // Loads each ad's image URL into the ImageView with the same index.
            disPlayImage(homeADvos.get(i).img,adviImageViews[i]);
        }
        // With exactly one ad, swiping is turned off and the dots are hidden.
        if (homeADvos.size()==1){
            //设置viewpager不能滚动
            homeViewpager.setCanScroll(false);
            mViewGroup.setVisibility(View.GONE);
        }
        // The adapter is set only after every ImageView exists, because instantiateItem indexes
        // adviImageViews.
        homeViewpager.setAdapter(new MyAdapter());
        homeViewpager.setCurrentItem(0);
        // The listener moves the enabled dot and keeps currentItem in step with manual swipes.
        homeViewpager.setOnPageChangeListener(onPageChangeListener);

    }

    //服务端获取用户基本信息
    private UserBasicInfo userBasicInfo;
    private void getUserBasicInfo() {
        String timespan = Utils.getTimespan();
        Map<String,String> map = new HashMap<String,String>();
        map.put("userid",sp.getUserId());
        map.put("temppass",sp.getTempPasswd());
        map.put("timespan",timespan);
        map.put("sign", CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()+timespan+ AppConfig.sKey));

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetUserBasicInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                MyLog.d("dd","result-------"+result);
                try {
                    if (result != null && new JSONObject(result).getString("Result").equals("1")) {
                        userBasicInfo = (new Gson()).fromJson(result, new TypeToken<UserBasicInfo>() {
                        }.getType());
                        if (userBasicInfo.getErrorCode().equals("1086")) {
                            tvQuotaForecast.setDuration(2000);
                            tvQuotaForecast.setNumber(200000).start();
                        } else {
                            tvQuotaForecast.setDuration(2000);
                            tvQuotaForecast.setNumber((int) userBasicInfo.getReturnValue().getMoney()).start();
                        }

                    }else {
                        tvQuotaForecast.setDuration(2000);
                        tvQuotaForecast.setNumber(200000).start();
                    }

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    Toast.makeText(mContext, R.string.no_net_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }, map);

        requestQueue.add(postRequest);
    }

    //热门信用卡
    private void getCardList() {
        if (requestQueue!=null) {
            String timespan = Utils.getTimespan();
            Map<String,String> map = new HashMap<String,String>();
            map.put("pageIndex","0");
            map.put("pagesize","4");
            map.put("timespan",timespan);
            // The sign is produced by CipherUtil.generatePassword from "04", the request's
            // timespan and AppConfig.sKey. The same timespan value is sent in the map.
            map.put("sign",CipherUtil.generatePassword("04"+timespan+ AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/GetHotCreaditCards", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("dd","text--------"+text);
                    // The refresh indicator is ended on both success and error, so a
                    // pull-to-refresh always finishes.
                    bgaRefresh.endRefreshing();
                    // The body is parsed without checking a result field.
                    cardListvo = (new Gson()).fromJson(text, new TypeToken<CardListvo>() {}.getType());
                    //信用卡列表
                    if (homeCardAdapter==null) {
                        homeCardAdapter = new HomeCardAdapter(mContext, cardListvo.getReturnValue().getList());
                        lvHomeCard.setAdapter(homeCardAdapter);
                    }else {
                        homeCardAdapter = new HomeCardAdapter(mContext, cardListvo.getReturnValue().getList());
                        lvHomeCard.setAdapter(homeCardAdapter);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endRefreshing();
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }
    //热门贷款
    private void getcreditList() {
        if (requestQueue!=null) {
            String timespan = Utils.getTimespan();
            Map<String,String> map = new HashMap<String,String>();
            map.put("pageIndex","0");
            map.put("pagesize","4");
            map.put("timespan",timespan);
            map.put("sign",CipherUtil.generatePassword("04"+timespan+ AppConfig.sKey));
            // The request is signed the same way as the card request, with the same page index and
            // page size.
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetHotLoan", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The log line uses the tag "cc", while the other requests use "dd".
                    MyLog.d("cc","text--------"+text);
                    bgaRefresh.endRefreshing();
                    creditListvo = (new Gson()).fromJson(text, new TypeToken<CreditListvo>() {}.getType());
                    // Only a result of 1 replaces the list. Any other result keeps the previous
                    // adapter and creditListvo still points at the new response.
                    if (creditListvo.getResult()==1) {
                        //列表
                        if (homeCreditAdapter==null) {
                            homeCreditAdapter = new LoanAdapter(getActivity(), creditListvo.getReturnValue().getList());
                            lvHomeCredit.setAdapter(homeCreditAdapter);

                        }else {
                            homeCreditAdapter = new LoanAdapter(getActivity(), creditListvo.getReturnValue().getList());
                            lvHomeCredit.setAdapter(homeCreditAdapter);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endRefreshing();
                    // The credit request is the only one here that shows a toast on failure.
                    Toast.makeText(mContext, R.string.net_tip, Toast.LENGTH_SHORT).show();
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }
    //初始化控件
    private void initView(View view){
        homeViewpager = (MyViewPager) view.findViewById(R.id.vp_home_viewpager);
         //指示点
        mViewGroup = (LinearLayout) view.findViewById(R.id.ll_home_points);

         //场景贷款
        gvHomeLoan = (MyGridView) view.findViewById(R.id.gv_home_loan);

         //热门小额贷款
        lvHomeCredit = (MyListView) view.findViewById(R.id.lv_home_credit);
        //热门链接贷款
        lvHomeHotcredit = (MyListView) view.findViewById(R.id.lv_home_hotcredit);

        // This is the pull-to-refresh container that initFresh configures. The content requests
        // call its endRefreshing.
        bgaRefresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
         //信用卡控件
        lvHomeCard = (MyListView) view.findViewById(R.id.lv_home_card);
        tvHomeForecast = (TextView) view.findViewById(R.id.tv_home_forecast);
        tvHomeCityName = (TextView) view.findViewById(R.id.tv_home_city_name);
        ivHomeMessage = (ImageView) view.findViewById(R.id.iv_home_message);
        tvHomeForecast.setOnClickListener(this);
        //额度预测指引
        tvHomeTip = (TextView) view.findViewById(R.id.tv_home_tip);
        tvHomeTip.setOnClickListener(this);
        tvQuotaForecast = (MoneyView) view.findViewById(R.id.tv_quota_forecast);
        tvQuotaForecast.setOnClickListener(this);
        rlHomeTop = (RelativeLayout) view.findViewById(R.id.rl_home_top);
        rlHomeTop.setOnClickListener(this);
        rlHomeViewpager = (RelativeLayout) view.findViewById(R.id.rl_home_viewpager);
        rlHomeViewpager.setOnClickListener(this);

        myPrslCampus = (GradationScrollView) view.findViewById(R.id.my_prsl_campus);
        myPrslCampus.setOnClickListener(this);
        tvHomeTitle = (TextView) view.findViewById(R.id.tv_home_title);
        tvHomeTitle.setOnClickListener(this);
        ivHomeCity = (ImageView) view.findViewById(R.id.iv_home_city);
        ivHomeCity.setOnClickListener(this);
        rlHomeTitle = (RelativeLayout) view.findViewById(R.id.rl_home_title);
        rlHomeTitle.setOnClickListener(this);
        rlHomeLoanTitle = (RelativeLayout) view.findViewById(R.id.rl_home_loan_title);
        rlHomeLoanTitle.setOnClickListener(this);
        rlHomeCardTitle = (RelativeLayout) view.findViewById(R.id.rl_home_card_title);
        rlHomeCardTitle.setOnClickListener(this);

        // This is the first value of height, read from the header's declared layout height.
        // dealData overwrites it once ads arrive.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlHomeTop.getLayoutParams();
        height =  params2.height;
    }
    private GradationScrollView myPrslCampus;

    //设置监听
    private void initListeners() {
        tvHomeCityName.setOnClickListener(this);
        ivHomeCity.setOnClickListener(this);
        ivHomeMessage.setOnClickListener(this);
        lvHomeCredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mContext, CProductDetailActivity.class);
                // Passes the tapped entry from creditListvo, which holds the list the adapter was
                // built from in the Result-1 case.
                intent.putExtra("creditListvo", creditListvo.getReturnValue().getList().get(position));
                startActivity(intent);
            }
        });
        lvHomeHotcredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                    Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                    // The position indexes mHotloans, the list the hot link adapter was first
                    // created with.
                    intent.putExtra("url", mHotloans.get(position).getLink());
                    intent.putExtra("isShowTitle", true);
                    intent.putExtra("title", mHotloans.get(position).getName());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, CLoginActivity.class));
                }
            }
        });
        lvHomeCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                    Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                    // Only signed-in users get the card's apply page. Everyone else is sent to
                    // login.
                    intent.putExtra("url", cardListvo.getReturnValue().getList().get(position).getApplyUrl());
                    intent.putExtra("isShowTitle", true);
                    intent.putExtra("title","信用卡申请");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, CLoginActivity.class));
                }
            }
        });
        gvHomeLoan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                MyLog.d("dd", "" + loanProductvos.size());
                // A product with more than one sub-item opens HomeHotActivity with those
                // sub-items. A product whose list is null or has a single entry opens its own link
                // directly. For example, a list of three opens the listing, and a list of one
                // opens the link.
                if (loanProductvos.get(position).getList() != null && loanProductvos.get(position).getList().size() > 1) {
                    if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")){
                        Intent hotIntent = new Intent(mContext, HomeHotActivity.class);
                        hotIntent.putExtra("title", loanProductvos.get(position).getName());
                        // Gson builds List fields as ArrayList, which is Serializable, so the cast
                        // holds for parsed data.
                        hotIntent.putExtra("loanProductvos", (Serializable) loanProductvos.get(position).getList());
                        startActivity(hotIntent);
                    }else {
                        startActivity(new Intent(mContext,CLoginActivity.class));
                    }

                } else {
                    if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                        Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                        intent.putExtra("url", loanProductvos.get(position).getLink());
                        intent.putExtra("isShowTitle", true);
                        intent.putExtra("title", loanProductvos.get(position).getName());
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(mContext, CLoginActivity.class));
                    }
                }
                    }
        });
        ViewTreeObserver vto = rlHomeViewpager. getViewTreeObserver();
        // Waits for the first global layout before attaching the scroll listener. It then removes
        // itself through tvHomeTitle's observer, so the listener is attached once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvHomeTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                myPrslCampus.setScrollViewListener(CHomeFragment.this);
            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // At the top of the page the title bar is fully transparent, and past height it is fully
        // opaque. Both cases use the same RGB values with alpha 0 and alpha 255.
        if (y <=0) {   //设置标题的背景颜色
            rlHomeTitle.setBackgroundColor(Color.argb(0, 19, 187,126));
        } else if (y > 0 && y <= height) {
            float scale = (float) y / height;
            float alpha = (255 * scale);
        } else {    //滑动到banner下面设置普通颜色
            rlHomeTitle.setBackgroundColor(Color.argb(255, 19, 187, 126));
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A pull-down reloads hot loans, cards and scene products. The banner and hot link loans
        // are not reloaded.
        getcreditList();
        getCardList();
        getLoanProduct();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Loading more requests the same first pages again, with no page increment, and returns
        // true to the layout.
        getcreditList();
        getCardList();
        return true;
    }

    //自定义的百度定位
    public class MyLocationListener implements BDLocationListener {
        //定位的一系列信息都封装在了BDLocation类中
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The located city is stored only when none is saved yet. Once a city is stored, later
            // fixes just redisplay the stored one.
            if (TextUtils.isEmpty(sp.getCurrentCity())) {
                tvHomeCityName.setText(bdLocation.getCity());
                sp.setCurrentCity(bdLocation.getCity());

                JSONParser parser = new JSONParser();
                // Reads the bundled area.json and maps the city name to its id. An unmatched name
                // stores an empty id.
                String area_str = FileUtils.readAssets(mContext, "area.json");
                String cityID = parser.getJSONParserResultArray(area_str, bdLocation.getCity());
                sp.setCurrentCityID(cityID);
            }else {
                tvHomeCityName.setText(sp.getCurrentCity());
            }
        }

        public void onReceivePoi(BDLocation location){

        }
    }

    /**
     * Scans the parsed area list linearly and compares each area name to cityName. The last match
     * wins, and the empty string comes back when nothing matches.
     */
    public static class JSONParser {
        public String getJSONParserResultArray(String JSONString, String cityName) {
            String cityID = "";
            List<CityBeanNew> cityBeans = (new Gson()).fromJson(JSONString, new TypeToken<List<CityBeanNew>>() {
            }.getType());
            for (CityBeanNew subEntity : cityBeans) {
                // String.valueOf turns a null area into the text "null", so the comparison never
                // dereferences null.
                if (String.valueOf(subEntity.getArea()).equals(cityName)) {
                    cityID = subEntity.getId()+"";
                }
            }
            return cityID;
        }
    }

    public class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Reports 10000 virtual pages so the banner can keep scrolling forward and wrap
            // through the ads. With no ads it reports 0, which leaves the pager empty.
            return adviImageViews.length == 0 ? 0 : 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageView objects themselves, so identity comparison is enough.
            return view==object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container,int position) {
            // Maps a virtual page to an ad index. For example, with 3 ads, position 7 gives 7 % 3
            // = 1. The negative check only matters for a negative position.
            int newPosition=position%adviImageViews.length;
            if (newPosition<0){
                newPosition=newPosition+adviImageViews.length;
            }
            ImageView view=adviImageViews[newPosition];

            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // The same ImageView is therefore removed from wherever it sits before being added
            // here.
            ViewParent tag=view.getParent();
            if (tag!=null){
                ViewGroup parent=(ViewGroup)tag;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    //设置选项
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Asks the client to use GPS for fixes.
        option.setOpenGps(true);//打开GPS
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setPriority(2);
        option.setPriority(1);
        option.disableCache(true);//禁止启用缓存定位
        // The option takes effect on the client before mLocationClient.start() in dealLogic.
        mLocationClient.setLocOption(option);
    }


    //广播接收者
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows any city stored in sp since the view was built. An empty value leaves the label as
        // it is.
        if (!TextUtils.isEmpty(sp.getCurrentCity())) {
            tvHomeCityName.setText(sp.getCurrentCity());
        }
    }
    //用户转换为不可视状态
    @Override
    protected void onInvisible() {
        super.onInvisible();
        // The header label depends on the sign-in check used throughout this class, and is
        // refreshed whenever the fragment becomes invisible.
        if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
            tvHomeForecast.setText("提升额度");
        }else {
            tvHomeForecast.setText("预估额度");
        }
    }

    @Override
    public void onDestroy() {
        // These three steps undo what dealLogic and dealData started: location updates, the
        // broadcast registration and the pending banner ticks.
        mLocationClient.stop();//停止定位服务
        mContext.unregisterReceiver(receiveBroadCast);
        // A null token removes every pending message and callback, which stops the banner loop
        // after destruction.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //viewpager轮播实现页卡切换
    //异步消息处理机制
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Each tick shows currentItem and then advances it, wrapping to 0 after the last ad
            // index. It then posts the next tick 3000 ms later. For example, with 3 ads, the
            // values run 0, 1, 2, 0.
            switch (msg.what){
                case IMAGE_WHAT_FLAG:
                    homeViewpager.setCurrentItem(currentItem);
                    if (currentItem==adviImageViews.length-1){
                        currentItem=0;
                    }else {
                        currentItem++;
                    }
                    // The incoming message is not reused. A fresh one is obtained so the loop
                    // continues indefinitely until onDestroy clears the queue.
                    msg=myHandler.obtainMessage();
                    msg.what=IMAGE_WHAT_FLAG;
                    myHandler.sendMessageDelayed(msg,VIEW_LOOP_TIME);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //监听ViewPager更改
    private int previousSelectPosition = 0;
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        //页面被选中的事件
        @Override
        public void onPageSelected(int current) {
            // Disables the previously selected dot and enables the one for this page. The virtual
            // position is reduced modulo the dot count, so with 3 dots, page 5 selects dot 2.
            if (mViewGroup!=null&&mViewGroup.getChildAt(previousSelectPosition)!=null){
                mViewGroup.getChildAt(previousSelectPosition).setEnabled(false);
            }
            if (mViewGroup!=null&&mViewGroup.getChildAt(current%tipsImageViews.length)!=null){
                mViewGroup.getChildAt(current%tipsImageViews.length).setEnabled(true);
            }
            // Stores the dot index rather than the virtual page, so the next call disables the
            // right child.
            previousSelectPosition = current%tipsImageViews.length;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
              // Copies the pager's position into currentItem, so the next handler tick continues
              // from where a manual swipe left off.
              currentItem = homeViewpager.getCurrentItem();
        }
    };
}
