/*
 * Builds a loan home screen with three parts, all loaded by GET requests that onCreateView fires
 * once: an auto-advancing ad carousel with dot indicators, a vertically flipping marquee of user
 * names and amounts, and a list of hot loan products. onCreateView finds the views first, then
 * wires clicks, defers the scroll listener until layout, starts the three requests and configures
 * pull-to-refresh. A pull-down refresh reloads only the loan list. The carousel adapter, the
 * auto-advance handler and the page-change listener share adviImageViews, tipsImageViews and
 * currentItem, all of which dealData fills. Scrolling the page fades in the title bar over the
 * distance in height, which dealData also sets.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.ViewFlipper;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.ApplyLoanActivity;
import com.velvaren.credit.activity.CProductDetailActivity;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.adapter.HomeCreditAdapter;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.HomeADvo;
import com.velvaren.credit.bean.LeastProfit;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.HomeADParse;
import com.velvaren.credit.parse.LeastProfitParse;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MyListView;
import com.velvaren.credit.view.MyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hankkin.gradationscroll.GradationScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class COldHomeFragment extends CBaseFragment implements GradationScrollView.ScrollViewListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Built in onCreateView; each request method silently does nothing while it is null.
     */
    private RequestQueue requestQueue;

    private BGARefreshLayout rlRefresh;
    private Activity mContext;

    private ImageView[] adviImageViews;//广告图片列表
    /**
     * 首页顶部广告栏
     */
    private MyViewPager vpHomeViewpager;
    /**
     * Holds only the marquee item inflated last, because dealProfit reassigns it for every entry.
     */
    private View vfViewFlipperSub;
    /**
     * 跑马灯流水
     */
    private ViewFlipper vfViewFlipper;
    private LinearLayout llMarquee;
    private TextView tvHomeTitle;
    private ImageView ivHomeCustmer;
    private RelativeLayout rlHomeTitle;
    private GradationScrollView myPrslCampus;
    /**
     * 头部布局按钮
     */
    private TextView tvHomeCreditRange;//额度区间
    private TextView tvHomeCreditName;//类型名称
    private TextView tvHomeCreditProName;//产品名称
    private TextView tvHomeCreditTimeLimit;//期限
    private TextView tvHomeCreditRates;//利率
    private TextView tvHomeBorrow;
    private MyListView lvHomeCredit;
    private LinearLayout llHomeMiddle;

    private HomeCreditAdapter homeCreditAdapter;
    /**
     * Latest parsed hot-loan response. List item clicks index into its list by position, so it
     * must be the same list the adapter was given.
     */
    public CreditListvo creditListvo;
    /**
     * First product of the latest non-empty successful response. It stays null until then, and the
     * borrow button and middle panel ignore taps while it is null.
     */
    private CreditListvo.ReturnValueEntity.ListEntity mCredit;

    /**
     * Scroll distance over which the title bar fades in: the carousel height minus 60dp, set in
     * dealData. While it is still 0, any positive scroll falls through to the fully opaque branch.
     */
    private int height;
    /**
     * 图片轮播，
     */
    private final int IMAGE_WHAT_FLAG = 0x000;
    /**
     * 图片休眠时间
     */
    private final int VIEW_LOOP_TIME = 3000;
    /**
     * 图片轮播索引
     */
    private int currentItem = 0;

    /**
     * 滚动圆点，在其中添加小红点
     */
    private LinearLayout mViewGroup;
    /**
     * 小圆点
     */
    private View[] tipsImageViews;
    /**
     * 之前选中位置
     */
    private int previousSelectPosition = 0;
    /**
     * 跑马灯条目中的用户名和金额
     */
    private TextView tvGainer;
    private TextView tvGainMoney;
    private RelativeLayout rlHomePoints;
    private RelativeLayout rlHomeViewpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because every later step here uses the views it looks up.
        View view = inflater.inflate(R.layout.fragment_home_old, null);
        mContext = getActivity();
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());

        initView(view);
        setListener();
        initListeners();
        dealLogic();
        initFresh();
        return view;
    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        // The three clicks are handled by onClick below, keyed on the view id.
        tvHomeBorrow.setOnClickListener(this);
        llHomeMiddle.setOnClickListener(this);
        ivHomeCustmer.setOnClickListener(this);
        lvHomeCredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CProductDetailActivity.class);
                // The tapped row's position indexes straight into creditListvo's list, which is
                // the list handed to the adapter.
                intent.putExtra("CreditListvo", creditListvo.getReturnValue().getList().get(position));
                mContext.startActivity(intent);
            }
        });
    }

    private void initFresh() {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        rlRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        rlRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_home_borrow:
                // Before the first successful list response mCredit is null, and the tap is
                // ignored.
                if (mCredit == null) break;
                intent.setClass(mContext, ApplyLoanActivity.class);
                // The id is turned into a string by concatenation; for example, 12 becomes "12".
                intent.putExtra("productId",mCredit.getId()+"");
                mContext.startActivity(intent);
                break;
            case R.id.ll_home_middle:
                if (mCredit == null) break;
                intent.setClass(mContext, CProductDetailActivity.class);
                intent.putExtra("CreditListvo", mCredit);
                mContext.startActivity(intent);
                break;
            case R.id.iv_home_custmer:
                // Opens the customer-service chat page in the shared web view, titled with the
                // help-center string.
                intent.setClass(mContext, CommonWebViewActivity.class);
                intent.putExtra("url", "http://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID");
                intent.putExtra("title", getResources().getString(R.string.fragment_help_center));
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void dealLogic() {
        //获取轮播图片
        getAdsList();
        //最低收益(显示跑马灯)
        getLeastProfit();
        //热门信贷
        getcreditList();
        lvHomeCredit.setFocusable(false);
    }

    /**
     * 热门信贷
     */
    private void getcreditList() {
        if (requestQueue != null) {

            // Asks for page 0 with up to 50 products, with all amount, term and rate bounds set to
            // 0.
            String requestUrl = "api/xindai/GetHotLoan";
            String timespan = Utils.getTimespan();
            Map<String, String> maps = new HashMap<>();
            maps.put("pageIndex", "0");
            maps.put("pagesize", "50");
            maps.put("jinerStart", "0");
            maps.put("jinerEnd", "0");
            maps.put("qixianStart", "0");
            maps.put("qixianEnd", "0");
            maps.put("lilvStart", "0");
            maps.put("lilvEnd", "0");
            maps.put("timespan", timespan);
            // 签名原文：各参数值依次拼接后加上时间戳
            String sourceData = "050000000" + timespan;
            // The same timespan goes into both the map and the signature, so a new timestamp must
            // be taken once and used for both.
            String sign = CipherUtil.generatePassword(sourceData + AppConfig.sKey);
            maps.put("sign", sign);
            MyRequest postRequest = new MyRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("cc", "text--------" + text);
                    // The spinner is stopped on every parsed response, including results other
                    // than 1.
                    rlRefresh.endRefreshing();

                    Gson gson = new Gson();
                    creditListvo = gson.fromJson(text, new TypeToken<CreditListvo>() {
                    }.getType());
                    // Only result 1 updates the screen; any other result leaves the previous list
                    // and mCredit in place.
                    if (creditListvo.getResult() == 1) {
                        if (creditListvo.getReturnValue().getList().size() > 0) {
                            mCredit = creditListvo.getReturnValue().getList().get(0);
                            dealCreditData(mCredit);
                        }

                        if (homeCreditAdapter == null) {
                            // Each successful response installs a fresh adapter over the new list
                            // instead of updating the old one.
                            homeCreditAdapter = new HomeCreditAdapter(mContext, creditListvo.getReturnValue().getList(), 0);
                            lvHomeCredit.setAdapter(homeCreditAdapter);
                        }else{
                            homeCreditAdapter = new HomeCreditAdapter(mContext, creditListvo.getReturnValue().getList(), 0);
                            lvHomeCredit.setAdapter(homeCreditAdapter);
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rlRefresh.endRefreshing();
                    // On a network error the user sees a toast, and the current list stays as it
                    // is.
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }, maps);
            requestQueue.add(postRequest);
        }
    }

    private void dealCreditData(CreditListvo.ReturnValueEntity.ListEntity creditListvoList) {
    }

    /**
     * 最低收益(显示跑马灯)
     */
    private void getLeastProfit() {
        if (requestQueue != null) {

            String requestUrl = "api/sys/GetProfitWithImg";
            Map<String, String> maps = new HashMap<>();
            String timespan = Utils.getTimespan();
            maps.put("timespan", timespan);
            // Unlike the loan request, this signature covers only the timestamp plus
            // AppConfig.sKey.
            String sign = CipherUtil.generatePassword(timespan + AppConfig.sKey);
            maps.put("sign", sign);

            MyRequest postRequest = new MyRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("cc", "text--------" + text);
                    try {
                        // A parse failure is only logged, so the marquee keeps whatever it showed
                        // before.
                        List<LeastProfit> list = new LeastProfitParse().parseJSON(text);
                        dealProfit(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored, and the marquee keeps its previous items.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, maps);
            requestQueue.add(postRequest);
        }
    }

    /**
     * 处理返回的流水数据
     */
    private void dealProfit(List<LeastProfit> list) {
        // A response can arrive after the fragment has left its activity. Inflating and loading
        // animations need the activity, so the whole update is then skipped.
        if (list != null && getActivity() != null) {
            // Clears earlier items so that a repeated call replaces the marquee instead of growing
            // it.
            vfViewFlipper.removeAllViewsInLayout();
            for (int i = 0; i < list.size(); i++) {

                vfViewFlipperSub = LayoutInflater.from(getActivity()).inflate(R.layout.home_marquee_item, null);
                // Inserting at index 0 reverses the order: the list A, B, C becomes children C, B,
                // A.
                vfViewFlipper.addView(vfViewFlipperSub, 0);
                tvGainer = (TextView) vfViewFlipperSub.findViewById(R.id.tv_gainer);
                tvGainMoney = (TextView) vfViewFlipperSub.findViewById(R.id.tv_gain_money);
                final String profit = list.get(i).money;
                tvGainer.setText(list.get(i).username);
                tvGainMoney.setText(profit);
            }
            vfViewFlipper.setInAnimation(getActivity(), R.anim.push_up_in);
            vfViewFlipper.setOutAnimation(getActivity(), R.anim.push_up_out);
            // Each name and amount stays on screen for 5 seconds before sliding up.
            vfViewFlipper.setFlipInterval(5000);
            vfViewFlipper.startFlipping();
        }
    }

    /**
     * 获取广告图片
     */
    private void getAdsList() {
        if (requestQueue != null) {
            // This request sends no timestamp and no signature.
            String requestUrl = "api/sys/notice";

            Map<String, String> maps = new HashMap<>();

            MyRequest postRequest = new MyRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("cc", "text--------" + text);
                    try {
                        List<HomeADvo> list = new HomeADParse().parseJSON(text);
                        dealData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, maps);
            requestQueue.add(postRequest);
        }
    }

    /**
     * 设置轮播图片
     *
     */
    private void dealData(List<HomeADvo> adList) {
        // Starts the auto-advance chain after 3 seconds. Each handled message schedules the next
        // one until onDestroyView clears the handler.
        Message msg = myHandler.obtainMessage();
        msg.what = IMAGE_WHAT_FLAG;
        myHandler.sendMessageDelayed(msg, VIEW_LOOP_TIME);
        /**
         * 添加小圆点
         */
        tipsImageViews = new View[adList.size()];
        // Two ads get four image views laid out as a, b, a, b. With only two views, the pages on
        // both sides of the current page would need the same ImageView, which can have only one
        // parent.
        adviImageViews = new ImageView[adList.size() == 2 ? 4 : adList.size()];

        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            mViewGroup.removeViewAt(i);
        }
        // One dot per real ad, not per duplicated view; only the first dot starts enabled.
        for (int i = 0; i < tipsImageViews.length; i++) {
            View view = new View(getActivity());
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_background));
            // Sizes are raw pixels: each dot is 15 by 15 with a 15-pixel left gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
            lp.leftMargin = 15;
            view.setLayoutParams(lp);
            if (i == 0) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            tipsImageViews[i] = view;
            mViewGroup.addView(view);
        }
        //重置vpHomeViewpager的高度
        int width = Utils.getDisplayWidth(getActivity());
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vpHomeViewpager.getLayoutParams();
        // Keeps a 2.4:1 shape; for example, a width of 1080 gives 450 pixels, and height becomes
        // 450 minus 60dp in pixels.
        rp.height = (int) (width / 2.4);
        height = rp.height - Utils.dip2px(mContext,60);
        vpHomeViewpager.setLayoutParams(rp);

        /**
         * 添加广告图片
         */
        for (int j = 0; j < adviImageViews.length; j++) {
            // j % size maps duplicates back to their ad; with two ads, j = 2 uses ad 0 and j = 3
            // uses ad 1.
            final String noticeData = adList.get(j % adList.size()).noticeData;
            final ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) (width / 2.4);
            adviImageViews[j] = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(noticeData)) {
                        Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                        // A link that starts with AppConfig.baseurl and contains "10" gets the
                        // user id and temporary password appended as query parameters. Any other
                        // non-empty link opens unchanged.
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

        /**
         * 显示图片
         */
        for (int i = 0; i < adviImageViews.length; i++) {
            // Duplicated views load the same image as the ad they wrap to.
            disPlayImage(adList.get(i % adList.size()).img, adviImageViews[i]);
        }
        // With a single ad, swiping is disabled and the dots are hidden. Auto-advance keeps
        // running but stays on page 0, since 0 is already the last index.
        if (adList.size() == 1) {
            vpHomeViewpager.setCanScroll(false);
            mViewGroup.setVisibility(View.GONE);
        }
        vpHomeViewpager.setAdapter(new MyAdapter());
        vpHomeViewpager.setCurrentItem(0);

        vpHomeViewpager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * 轮播翻页时更新小圆点的选中状态
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight from the previous dot to the dot for this page. For example,
            // with two ads (four views, two dots), page 3 lights dot 1.
            if (mViewGroup != null && mViewGroup.getChildAt(previousSelectPosition) != null) {
                mViewGroup.getChildAt(previousSelectPosition).setEnabled(false);
            }
            if (mViewGroup != null && mViewGroup.getChildAt(position % tipsImageViews.length) != null) {
                mViewGroup.getChildAt(position % tipsImageViews.length).setEnabled(true);
            }
            previousSelectPosition = position % tipsImageViews.length;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Syncs the handler's next page with the page the user left the pager on.
            currentItem = vpHomeViewpager.getCurrentItem();
        }
    };

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 10000 pages so the user can keep swiping; it reports 0 when there are no
            // ads, so the pager shows nothing.
            return adviImageViews.length == 0 ? 0 : 10000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wraps any page number onto the view array; for example, page 7 with four views uses
            // view 3. The negative branch keeps the index in range.
            int index = position % adviImageViews.length;
            if (index < 0) {
                index = index + adviImageViews.length;
            }

            ImageView view = adviImageViews[index];
            // The same ImageView serves many page positions, so it must leave its current parent
            // before it can be added again.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_WHAT_FLAG:
                    vpHomeViewpager.setCurrentItem(currentItem);
                    if (currentItem == adviImageViews.length - 1) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }
                    msg = this.obtainMessage();
                    msg.what = IMAGE_WHAT_FLAG;
                    myHandler.sendMessageDelayed(msg, VIEW_LOOP_TIME);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initView(View view) {
        rlRefresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        llHomeMiddle = (LinearLayout) view.findViewById(R.id.ll_home_middle);
        vpHomeViewpager = (MyViewPager) view.findViewById(R.id.vp_home_viewpager);
        vfViewFlipper = (ViewFlipper) view.findViewById(R.id.vf_viewFlipper);
        llMarquee = (LinearLayout) view.findViewById(R.id.ll_marquee);
        mViewGroup = (LinearLayout) view.findViewById(R.id.ll_home_points);
        rlHomePoints = (RelativeLayout) view.findViewById(R.id.rl_home_points);
        rlHomeViewpager = (RelativeLayout) view.findViewById(R.id.rl_home_viewpager);
        myPrslCampus = (GradationScrollView) view.findViewById(R.id.my_prsl_campus);
        tvHomeTitle = (TextView) view.findViewById(R.id.tv_home_title);
        ivHomeCustmer = (ImageView) view.findViewById(R.id.iv_home_custmer);
        rlHomeTitle = (RelativeLayout) view.findViewById(R.id.rl_home_title);
        tvHomeCreditRange = (TextView) view.findViewById(R.id.tv_home_credit_range);
        tvHomeCreditName = (TextView) view.findViewById(R.id.tv_home_credit_name);
        tvHomeCreditProName = (TextView) view.findViewById(R.id.tv_home_credit_proname);
        tvHomeCreditTimeLimit = (TextView) view.findViewById(R.id.tv_home_credit_timelimit);
        tvHomeCreditRates = (TextView) view.findViewById(R.id.tv_home_credit_rates);
        tvHomeBorrow = (TextView) view.findViewById(R.id.tv_home_borrow);
        lvHomeCredit = (MyListView) view.findViewById(R.id.lv_home_credit);

        // On devices with a navigation bar, or on API 19 and below, the title is centred with 15dp
        // vertical margins, and the customer icon becomes 20dp square, right-aligned and
        // vertically centred, with a 15dp right margin.
        if (Utils.checkDeviceHasNavigationBar(mContext) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, Utils.dip2px(mContext, 15), 0, Utils.dip2px(mContext, 15));
            tvHomeTitle.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20), Utils.dip2px(mContext, 20));
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.setMargins(0, 0, Utils.dip2px(mContext, 15), 0);
            ivHomeCustmer.setLayoutParams(params2);
        }
    }

    private void initListeners() {
        // Attaches the scroll listener only once a layout pass has happened; the callback
        // unregisters itself so this runs one time.
        ViewTreeObserver vto = vpHomeViewpager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvHomeTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                myPrslCampus.setScrollViewListener(COldHomeFragment.this);
            }
        });


    }


    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Alpha grows linearly with y. For example, with height 300 and y 150, the scale is 0.5
        // and the alpha is (int) 127.5, which is 127, for both background and title text. Above
        // height the background is fully opaque.
        if (y <= 0) {
            rlHomeTitle.setBackgroundColor(Color.argb(0, 19, 187, 126));
            tvHomeTitle.setTextColor(Color.argb(0, 255, 255, 255));
        } else if (y > 0 && y <= height) {
            float scale = (float) y / height;
            float alpha = 255 * scale;
            tvHomeTitle.setTextColor(Color.argb((int) alpha, 255, 255, 255));
            rlHomeTitle.setBackgroundColor(Color.argb((int) alpha, 19, 187, 126));
        } else {
            rlHomeTitle.setBackgroundColor(Color.argb(255, 19, 187, 126));
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down reloads only the loan list; ads and marquee are left as they are.
        getcreditList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more fetches nothing; it ends after 3 seconds with a toast. Returning true keeps
        // the loading indicator visible until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlRefresh.endLoadingMore();
                Toast.makeText(mContext, "上拉加载完成", Toast.LENGTH_SHORT).show();
            }
        }, 3000);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending auto-advance messages so the handler no longer touches the pager after its
        // view is destroyed.
        myHandler.removeCallbacksAndMessages(null);
    }

}
