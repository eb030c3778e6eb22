/*
 * Shows a paged list of loan products from the server, with loan type, term and amount filters
 * picked in a drop-down popup, plus pull-to-refresh and load-more. onCreateView binds the views,
 * registers the layout, click and scroll listeners, then dealLogic resets paging and makes the
 * first request. getLoantList builds a signed GET query from the page, the filter fields and the
 * current city, and its callback appends the rows to the static localList and recomputes
 * totalPage. Refresh, confirming the popup and load-more each reset or advance page before calling
 * getLoantList, and a failed request rolls page back. While scrolling, the filter header is moved
 * between two containers so it docks once the top content scrolls past.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CLoanActivity;
import com.velvaren.credit.activity.CProductDetailActivity;
import com.velvaren.credit.adapter.LoanAdapter;
import com.velvaren.credit.adapter.TagAdapter;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MyListView;
import com.velvaren.credit.view.MyScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnTagSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贷款页面
 */
public class LoanFragment extends CBaseFragment implements
        View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, MyScrollView.OnScrollListener {
    /**
     * Ten category rows; onClick opens CLoanActivity from each one with its own fixed type number
     * and name.
     */
    private LinearLayout llLoanPhone,llLoanYuegong,llLoanBaodan,llLoanXindai,
            llLoanYezhu,llLoanZhuangxiu,llLoanWorking,llLoanSocial,llLoanCar,llLoanDaedai;
    private Activity mContext;

    private RelativeLayout rlHomeCardTitle;
    private MyListView lvMarketCredit;
    private LoanAdapter homeCreditAdapter;
    private PopupWindow window;
    private EditText etPopMoney;
    /**
     * Both adapters are rebuilt each time the popup opens and are filled by initTypeData and
     * initLimitData.
     */
    private TagAdapter mTypeAdapter,mLimitAdapter;
    /**
     * mTypeTag holds the chosen type positions, 1-based and comma-joined, with "" meaning no type
     * filter; mLimitTag holds the chosen term position, 1-based; mLimitNetTag holds the month
     * count sent as limitmax, with "-1" meaning no term filter.
     */
    private String mTypeTag = "",mLimitTag = "0",mLimitNetTag = "-1";
    /**
     * Static, so it is shared by every instance of this fragment; it is cleared before each fresh
     * load and grows by one page per response, and item clicks index into it by list position, so
     * it must hold exactly what the adapter shows.
     */
    public static List<CreditListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<>();
    private RequestQueue requestQueue;
    private CreditListvo creditListvo;
    private BGARefreshLayout bgaRefresh;
    private TextView tvLoanCount;
    /**
     * page is the zero-based index sent as pageIndex; totalPage is recomputed from the row count
     * of each successful response and stays 0 until then.
     */
    public int page = 0,totalPage;
    private MyScrollView myScrollview;
    private    LinearLayout ll1,ll2;
    private ImageView ivLoanTip;
    private LinearLayout mTopLayout;
    /**
     * Bottom edge of mTopLayout, refreshed on every layout pass by initListeners and compared with
     * the scroll offset in onScroll.
     */
    private int topContentLoca;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached here and used later for intents, inflation, toasts and
        // screen measurements.
        mContext = getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.fragment_loan, null);
        // The queue must exist before dealLogic runs, because getLoantList returns without doing
        // anything while it is null.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());
        // initView has to run first, since the listener setup and the first load below all use the
        // views it binds.
        initView(view); // 初始化控件
        initListeners(); // 初始化监听器
        setListener();
        dealLogic();
        return view;
    }

    /**
     * Setting the adapter to null makes the next successful response create and attach a new
     * LoanAdapter instead of notifying one that belongs to an old view.
     */
    private void dealLogic() {
        initFresh();
        lvMarketCredit.setFocusable(false);
        page = 0;
        localList.clear();
        homeCreditAdapter = null;
        getLoantList();
    }

    private void initFresh() {
        // Registering this fragment as delegate sends pull-down to
        // onBGARefreshLayoutBeginRefreshing and pull-up to onBGARefreshLayoutBeginLoadingMore.
        bgaRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    /**
     * 获取贷款列表
     */
    public void getLoantList() {
        // Returns silently if called before onCreateView has created the queue.
        if (requestQueue == null)
            return;
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageIndex", page+"");
        map.put("pageSize", "10");
        map.put("loantype", mTypeTag);
        // Sends the popup's amount text when the popup has been opened at least once and the field
        // is not empty; otherwise sends "-1".
        map.put("quotamax", etPopMoney != null&&!TextUtils.isEmpty(etPopMoney.getText().toString())?etPopMoney.getText().toString():"-1");
        map.put("limitmax",mLimitNetTag);
        // sp comes from CBaseFragment and supplies the current city id.
        map.put("city", sp.getCurrentCityID());
        MyLog.d("dd","cityid -----"+sp.getCurrentCityID());
        map.put("timespan", timespan);
        // The signature input joins the same values in the same order as the query: pageIndex,
        // pageSize, loantype, quotamax, limitmax, city, timespan, then AppConfig.sKey. For page 0
        // with no filters that is "0"+"10"+""+"-1"+"-1"+city+timespan+key, so any parameter that
        // changes must change here as well.
        map.put("sign",CipherUtil.generatePassword(page+"" + "10" +mTypeTag+(etPopMoney != null&&!TextUtils.isEmpty(etPopMoney.getText().toString())?etPopMoney.getText().toString():"-1")+mLimitNetTag+sp.getCurrentCityID()+ timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/SearchLoanProducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        MyLog.d("dd","贷款列表--------"+result);
                        // Both indicators are stopped because this one callback serves refresh,
                        // filter and load-more requests alike.
                        bgaRefresh.endRefreshing();
                        bgaRefresh.endLoadingMore();
                        Gson gson = new Gson();
                        creditListvo = gson.fromJson(result,
                                new TypeToken<CreditListvo>(){}.getType());
                        // Only result 1 updates the list; any other value leaves the rows and the
                        // count as they were.
                        if (creditListvo.getResult() == 1) {
                            localList.addAll(creditListvo.getReturnValue().getList());
                            int totalCount = creditListvo.getReturnValue().getPage().getRowCount();
                            tvLoanCount.setText(totalCount+"");
                            // For example, a row count of 25 gives 25/10.0 = 2.5, ceil makes 3
                            // pages, so valid page indexes are 0 to 2.
                            totalPage = (int) Math.ceil(totalCount/10.0);
                            // The adapter is created on the first successful response after
                            // dealLogic and notified in place for every later page.
                            if (homeCreditAdapter == null) {
                                homeCreditAdapter = new LoanAdapter(getActivity(),localList);
                                lvMarketCredit.setAdapter(homeCreditAdapter);
                            }else {
                                homeCreditAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bgaRefresh.endRefreshing();
                bgaRefresh.endLoadingMore();
                // Undoes the increment made by load-more so the same page is asked for again next
                // time; page 0 is left alone.
                if (page > 0) {
                    page--;
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    private void setListener() {
        llLoanPhone.setOnClickListener(this);
        llLoanWorking.setOnClickListener(this);
        llLoanSocial.setOnClickListener(this);
        llLoanCar.setOnClickListener(this);
        llLoanYuegong.setOnClickListener(this);
        llLoanBaodan.setOnClickListener(this);
        llLoanXindai.setOnClickListener(this);
        llLoanYezhu.setOnClickListener(this);
        llLoanZhuangxiu.setOnClickListener(this);
        llLoanDaedai.setOnClickListener(this);
        rlHomeCardTitle.setOnClickListener(this);
        lvMarketCredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,CProductDetailActivity.class);
                // The position indexes localList directly, and the whole entry is passed on under
                // the key "creditListvo".
                intent.putExtra("creditListvo",localList.get(position));
                startActivity(intent);
            }
        });
        myScrollview.setOnScrollListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The header opens the filter popup; each category row starts CLoanActivity with "type"
        // from 1 to 10 and its label as "typeName".
        switch (v.getId()) {
            case R.id.rl_home_card_title:
                showPopwindow(rlHomeCardTitle);
                break;
            case R.id.ll_loan_phone://手机贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("typeName","手机贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_yuegong://月供贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("typeName","月供贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_baodan://保单贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("typeName","保单贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_working://工薪贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("typeName","工薪贷");
                intent.putExtra("type",4);
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_xindai://信贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("typeName","信贷");
                intent.putExtra("type",5);
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_car://车主贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",6);
                intent.putExtra("typeName","车主贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_social://社保贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",7);
                intent.putExtra("typeName","社保贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_yezhu://业主贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",8);
                intent.putExtra("typeName","业主贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_zhuangxiu://公积金贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",9);
                intent.putExtra("typeName","公积金贷");
                mContext.startActivity(intent);
                break;
            case R.id.ll_loan_daedai://大额贷
                intent.setClass(mContext, CLoanActivity.class);
                intent.putExtra("type",10);
                intent.putExtra("typeName","大额贷");
                mContext.startActivity(intent);
                break;
        }
    }

    /** 初始化控件 */
    private void initView(View view) {
        llLoanPhone = (LinearLayout) view
                .findViewById(R.id.ll_loan_phone);
        llLoanYuegong = (LinearLayout) view
                .findViewById(R.id.ll_loan_yuegong);
        llLoanBaodan = (LinearLayout) view
                .findViewById(R.id.ll_loan_baodan);
        llLoanXindai = (LinearLayout) view
                .findViewById(R.id.ll_loan_xindai);
        llLoanYezhu = (LinearLayout) view
                .findViewById(R.id.ll_loan_yezhu);
        llLoanZhuangxiu = (LinearLayout) view
                .findViewById(R.id.ll_loan_zhuangxiu);
        llLoanWorking = (LinearLayout) view
                .findViewById(R.id.ll_loan_working);
        llLoanSocial = (LinearLayout) view
                .findViewById(R.id.ll_loan_social);
        llLoanCar = (LinearLayout) view
                .findViewById(R.id.ll_loan_car);
        llLoanDaedai = (LinearLayout) view
                .findViewById(R.id.ll_loan_daedai);
        rlHomeCardTitle = (RelativeLayout) view
                .findViewById(R.id.rl_home_card_title);
        lvMarketCredit = (MyListView) view
                .findViewById(R.id.lv_market_credit);
        bgaRefresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        tvLoanCount = (TextView) view.findViewById(R.id.tv_loan_count);
        myScrollview = (MyScrollView) view.findViewById(R.id.my_scrollview);
        mTopLayout= (LinearLayout) view.findViewById(R.id.rl_home_viewpager);
        ivLoanTip = (ImageView) view.findViewById(R.id.iv_loan_tip);
        // ll1 and ll2 are the two containers that onScroll moves the filter header between.
        ll1= (LinearLayout) view.findViewById(R.id.float_view_1);
        ll2= (LinearLayout) view.findViewById(R.id.float_view_2);
    }

    /**
     * Builds a new PopupWindow and a new amount field on each call, so etPopMoney always refers to
     * the field of the latest popup.
     */
    private void showPopwindow(RelativeLayout rlHomeCardTitle) {
        final int [] location = new int[2];
        rlHomeCardTitle.getLocationOnScreen(location);
        View view = mContext.getLayoutInflater().inflate(
                R.layout.pop_screening_loan, null);
        MyLog.d("dd","location-------"+location[0]+"------"+location[1]);
        // Height fills the screen below the header: display height minus the header's screen y,
        // the status bar and 50 px, e.g. 1920 - 400 - 60 - 50 = 1410.
        window = new PopupWindow(view, Utils.getDisplayWidth(mContext),Utils.getDefaultDisplayHigth(mContext)-location[1]-Utils.getStatusHeight(mContext)-50);
        TextView tvPopRest = (TextView) view.findViewById(R.id.tv_pop_reset);
        TextView tvPopDown = (TextView) view.findViewById(R.id.tv_pop_down);
        etPopMoney = (EditText) view.findViewById(R.id.et_pop_money);
        final FlowTagLayout flowLayoutType = (FlowTagLayout) view.findViewById(R.id.fl_loan_type);
        // The adapter receives the current mTypeTag together with the context.
        mTypeAdapter = new TagAdapter<>(mContext, 0,mTypeTag);
        flowLayoutType.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutType.setAdapter(mTypeAdapter);
        initTypeData();
        flowLayoutType.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if(selectedList != null && selectedList.size()>0){
                    StringBuilder sb = new StringBuilder();
                    // Positions are zero-based, so picking the first and third types gives "1,3,",
                    // and the substring drops the final comma to leave "1,3".
                    for(int i:selectedList){
                        sb.append(i+1);
                        sb.append(",");
                    }
                    mTypeTag  = sb.toString().substring(0,sb.toString().length()-1);
                }else {
                    mTypeTag = "";
                }
            }
        });

        final FlowTagLayout flowLayoutLimit = (FlowTagLayout) view.findViewById(R.id.flow_layout_limit);
        mLimitAdapter = new TagAdapter<>(mContext, 0,mLimitTag);
        // Single-check mode, so selectedList here holds at most one position.
        flowLayoutLimit.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        flowLayoutLimit.setAdapter(mLimitAdapter);
        initLimitData();
        flowLayoutLimit.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if(selectedList != null && selectedList.size()>0){
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbNet = new StringBuilder();
                    for(int i:selectedList){
                        sb.append(i+1);
                        sb.append(",");
                        // Maps each term position to the month count listed by initLimitData: 0 is
                        // the default and sends -1, then 3, 6, 9, 12, 18 and 24. Picking position
                        // 4 gives mLimitTag "5" and mLimitNetTag "12".
                        if (i == 0) {
                            sbNet.append(-1);
                            sbNet.append(",");
                        }else if(i == 1){
                            sbNet.append(3);
                            sbNet.append(",");
                        }else if(i == 2){
                            sbNet.append(6);
                            sbNet.append(",");
                        }else if(i == 3){
                            sbNet.append(9);
                            sbNet.append(",");
                        }else if(i == 4){
                            sbNet.append(12);
                            sbNet.append(",");
                        }else if(i == 5){
                            sbNet.append(18);
                            sbNet.append(",");
                        }else if(i == 6){
                            sbNet.append(24);
                            sbNet.append(",");
                        }
                    }
                    mLimitTag  = sb.toString().substring(0,sb.toString().length()-1);
                    mLimitNetTag = sbNet.toString().substring(0,sbNet.toString().length()-1);
                }else {
                    mLimitTag = "";
                    mLimitNetTag = "-1";
                }
            }
        });

        // Reset clears the type and term state and their selections but does not reload the list
        // or clear the amount field; reloading happens only on confirm.
        tvPopRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLimitTag = "";
                mLimitNetTag = "-1";
                mTypeTag = "";
                flowLayoutType.clearAllOption();
                flowLayoutLimit.clearAllOption();
            }
        });
        tvPopDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is reset and the list cleared before the request, so the filtered result
                // replaces the old rows instead of being appended; notifying first stops the list
                // from showing old rows while the request runs.
                if (window != null && window.isShowing()) {
                    page = 0;
                    localList.clear();
                    if (homeCreditAdapter != null) {
                        homeCreditAdapter.notifyDataSetChanged();
                    }
                    getLoantList();
                    window.dismiss();
                }
            }
        });
        // Runs on every close of the popup, including after confirm, and puts the filter icon back
        // to its normal image.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyLog.d("dd","onDismiss");
                ivLoanTip.setImageResource(R.drawable.icon_creening_normal);
            }
        });
        window.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // A focusable popup receives key input, which the amount field needs.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.update();
        // Anchored right under the header with no offset, then the icon switches to its selected
        // image.
        window.showAsDropDown(rlHomeCardTitle, 0, 0); // 设置layout在PopupWindow中显示的位置
        ivLoanTip.setImageResource(R.drawable.icon_creening_selected);
    }

    /**
     * The order of these entries fixes the positions that the term listener maps to month counts,
     * so both must change together.
     */
    private void initLimitData(){
        List<String> dataSource = new ArrayList<>();
        dataSource.add("默认");
        dataSource.add("3个月");
        dataSource.add("6个月");
        dataSource.add("9个月");
        dataSource.add("12个月");
        dataSource.add("18个月");
        dataSource.add("24个月");
        mLimitAdapter.onlyAddAll(dataSource);
    }
    /**
     * Each entry's position plus one is sent as loantype, so the order of this list decides those
     * numbers.
     */
    private void initTypeData(){
        List<String> dataSource = new ArrayList<>();
        dataSource.add("手机贷");
        dataSource.add("月供贷");
        dataSource.add("保单贷");
        dataSource.add("工薪贷");
        dataSource.add("信贷");
        dataSource.add("车主贷");
        dataSource.add("社保贷");
        dataSource.add("业主贷");
        dataSource.add("装修贷");
        dataSource.add("大额贷");
        mTypeAdapter.onlyAddAll(dataSource);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down starts over from the first page and empties the shared list so the response
        // replaces it.
        page = 0;
        localList.clear();
        if (homeCreditAdapter != null) {
            homeCreditAdapter.notifyDataSetChanged();
        }
        getLoantList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With totalPage 3, pulls at page 0 and 1 advance and load; at page 2 the else branch
        // runs. totalPage 0, before any successful response, also takes the else branch.
        if (page < totalPage-1) {
            homeCreditAdapter.notifyDataSetChanged();
            page++;
            getLoantList();
        } else {
            // The short delay lets the load-more indicator appear before it is closed and the
            // no-more-data toast is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgaRefresh.endLoadingMore();
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }, 100);
        }
        return false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        MyLog.d("dd","LoanFragment--------onVisible");
    }

    @Override
    public void onScroll(int scrollY) {
        MyLog.d("dd","topContentLoca-----"+topContentLoca);
        MyLog.d("dd","scrollY-----"+scrollY);
        // The header docks into ll2 once scrollY reaches 40 dp above topContentLoca, and goes back
        // to ll1 above that point. With topContentLoca 600 px and 40 dp = 120 px, it switches at
        // scrollY 480. The getParent checks stop it being removed and re-added on every scroll
        // event.
        if(scrollY >= topContentLoca-Utils.dip2px(mContext,40)){
            if(rlHomeCardTitle.getParent() != ll2){
                ll1.removeView(rlHomeCardTitle);
                ll2.addView(rlHomeCardTitle);
            }
        }else{
            if(rlHomeCardTitle.getParent() != ll1){
                ll2.removeView(rlHomeCardTitle);
                ll1.addView(rlHomeCardTitle);
            }
        }
    }
    /** 初始化监听器 */
    private void initListeners() {
        // The listener is never removed, so topContentLoca follows every layout change of the
        // page, not just the first one.
        ViewTreeObserver vto = myScrollview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topContentLoca = mTopLayout.getBottom();
            }
        });
    }
}
