/*
 * Shows a grid of loan categories above a paged, filterable list of loan products fetched from the
 * server ten at a time. onCreateView wires the views, then dealLogic fills the grid and requests
 * page 0. Each response appends to the static localList, which feeds the list adapter, and sets
 * totalPage from the row count. Pull-to-refresh and the filter popup's confirm button reset page
 * and localList before refetching, while load-more advances page until the last page. The popup
 * writes type, term and amount filters into fields that getLoantList reads on every request, and
 * scrolling moves the filter title between two floating containers.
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
import com.velvaren.credit.adapter.LoanGridAdapter;
import com.velvaren.credit.adapter.TagAdapter;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.NameImage;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.MyGridView;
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
 * Acts as its own click handler for the filter title, refresh and load-more delegate for the
 * refresh layout, and scroll listener for the scroll view.
 */
public class LoanNewFragment extends CBaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate ,MyScrollView.OnScrollListener{
    private Activity mContext;
    private RequestQueue requestQueue;
    private MyGridView gvLoan;
    private MyListView lvMarketCredit;
    private BGARefreshLayout bgaRefresh;
    private CreditListvo creditListvo;
    private RelativeLayout rlHomeCardTitle;
    private LoanAdapter homeCreditAdapter;
    /**
     * Static, so one list is shared by every instance of this fragment; it is the list handed to
     * the product adapter and read by position on item clicks, so it must be cleared and notified
     * together.
     */
    public static List<CreditListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<>();
    private ArrayList<NameImage> nameImages;
    private PopupWindow window;
    private TextView tvLoanCount;
    /**
     * Comma-separated type codes of the chosen category tags, sent as loantype; empty means no
     * type filter.
     */
    private String mTypeTag="";
    /**
     * Comma-separated tag positions matching mTypeTag, kept so the popup's type adapter receives
     * the current selection when rebuilt.
     */
    private String mPos="";
    /**
     * Index of the chosen term tag; "0" is the first tag in initLimitData.
     */
    private String mLimitTag="0";
    /**
     * Term value actually sent as limitmax, derived from mLimitTag's index; "-1" is used when no
     * term or the first tag is chosen.
     */
    private String mLimitNetTag="-1";
    private TagAdapter mLimitAdapter;
    private TagAdapter mTypeAdapter;
    private EditText etPopMoney;
    /**
     * Zero-based page index sent as pageIndex; load-more increments it and a failed request rolls
     * it back.
     */
    public int page=0;
    /**
     * Page count derived from the last response's row count; load-more stops once page reaches
     * totalPage - 1.
     */
    public int totalPage;
    private MyScrollView myScrollview;
    private ImageView ivLoanTip;
    // 标题栏在两个悬浮层之间切换
    private LinearLayout ll1;
    private LinearLayout ll2;
    /**
     * Bottom of the category grid in scroll content, refreshed on every layout; onScroll compares
     * scrollY against it.
     */
    private int topContentLoca;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_new, null);
        // 得到一个请求队列的引用
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,getActivity());
        // Views must be looked up first, because the listener, refresh and loading steps below all
        // dereference these fields.
        initView(view);
        initListeners();
        setListener();
        // Runs last so the first page is requested only after the refresh delegate and list views
        // exist.
        dealLogic();
        return view;
    }

    /**
     * Builds the fixed category list shared by the grid and the filter popup's type tags, then
     * starts a fresh load from page 0.
     */
    private void dealLogic() {
        // Each entry pairs a label, the type code sent to the server or passed to CLoanActivity,
        // and an icon; grid order defines the positions stored in mPos.
        nameImages = new ArrayList<>();
        nameImages.add(new NameImage("极速贷",11,R.drawable.jisudai));
        nameImages.add(new NameImage("手机贷",1,R.drawable.credit_phone));
        nameImages.add(new NameImage("信用卡贷",12,R.drawable.xinyongkadai));
        nameImages.add(new NameImage("工薪贷",4,R.drawable.credit_working));
        nameImages.add(new NameImage("白条贷",13,R.drawable.baitiaojie));
        nameImages.add(new NameImage("社保贷",7,R.drawable.credit_social));
        nameImages.add(new NameImage("公积金贷",9,R.drawable.icon_fitment_normal));
        nameImages.add(new NameImage("车主贷",6,R.drawable.credit_car));
        nameImages.add(new NameImage("保单贷",3,R.drawable.icon_policy_normal));
        nameImages.add(new NameImage("月供贷",2,R.drawable.icon_month_normal));
        nameImages.add(new NameImage("业主贷",8,R.drawable.icon_owner_normal));
        nameImages.add(new NameImage("信贷",5,R.drawable.icon_credit));
        nameImages.add(new NameImage("大额贷",10,R.drawable.daedai));
        LoanGridAdapter loanGridAdapter = new LoanGridAdapter(mContext, nameImages);
        gvLoan.setAdapter(loanGridAdapter);
        initFresh();
        lvMarketCredit.setFocusable(false);
        page=0;
        // Clearing the static list and dropping the adapter makes the first response create a new
        // adapter instead of appending to rows left by another instance.
        localList.clear();
        homeCreditAdapter = null;
        getLoantList();
    }

    private void initFresh() {
        // Pull-down and load-more gestures are reported back to this fragment's delegate methods.
        bgaRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);

    }

    /**
     * 获取Loan列表
     */
    public void getLoantList() {
        // Parameters and signature are built fresh on each call, so the latest filter fields and
        // page are always used.
        if (requestQueue != null) {
        final String timespan = Utils.getTimespan();
        final Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex", page + "");
            map.put("pageSize", "10");
        map.put("loantype", mTypeTag+"");
        // An empty or absent amount box is sent as "-1"; otherwise the typed text is sent
        // unchanged.
        map.put("quotamax",etPopMoney != null && !TextUtils.isEmpty(etPopMoney.getText().toString()) ?etPopMoney.getText().toString():"-1");
        map.put("limitmax", mLimitNetTag);
        map.put("city",sp.getCurrentCityID());
        MyLog.d("dd","cityid -----"+sp.getCurrentCityID());
        map.put("timespan", timespan);
        // The sign input joins page, page size, type, amount, term, city and timespan in that
        // order with AppConfig.sKey, repeating the quotamax expression, so any parameter change
        // must be mirrored here.
        map.put("sign", CipherUtil.generatePassword(page + "" + "10" + mTypeTag
                +  (etPopMoney != null && !TextUtils.isEmpty(etPopMoney.getText().toString()) ?etPopMoney.getText().toString():"-1")
                + mLimitNetTag +sp.getCurrentCityID() + timespan + AppConfig.sKey));
        // 新建一个请求 request
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                "api/xindai/SearchLoanProducts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyLog.d("dd","贷款列表--------"+response);
                        // Both spinners are stopped before parsing, so they end even when result
                        // is not 1 and nothing else changes.
                        bgaRefresh.endRefreshing();
                        bgaRefresh.endLoadingMore();
                        creditListvo = new Gson().fromJson(response,
                                new TypeToken<CreditListvo>() {
                                }.getType());
                        // Only a result of 1 updates the list; other results leave localList and
                        // totalPage as they were.
                        if (creditListvo.getResult()==1){
                            localList.addAll(creditListvo.getReturnValue().getList());
                            int rowCount = creditListvo.getReturnValue().getPage().getRowCount();
                            tvLoanCount.setText(rowCount+"");
                            // Ten matches pageSize; for example a rowCount of 25 gives ceil(2.5) =
                            // 3 pages, indexes 0 to 2.
                            Double ceil = Math.ceil(rowCount / 10.0);
                            totalPage = ceil.intValue();
                            // The first successful page creates the adapter over localList; later
                            // pages only notify, since rows were appended to the same list.
                            if (homeCreditAdapter==null){
                                homeCreditAdapter = new LoanAdapter(getActivity(), localList);
                                lvMarketCredit.setAdapter(homeCreditAdapter);
                            }else {
                                homeCreditAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bgaRefresh.endRefreshing();
                        bgaRefresh.endLoadingMore();
                        // Undoes the increment made by load-more so the next attempt requests the
                        // same page; page 0 is never taken below zero.
                        if (page > 0) {
                            page--;
                        }
                    }
                }, map);
        requestQueue.add(postRequest);
        }
    }


    private void setListener() {
        rlHomeCardTitle.setOnClickListener(this);
        lvMarketCredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CProductDetailActivity.class);
                // Position maps straight into localList, so the list view and localList must stay
                // in the same order.
                intent.putExtra("creditListvo",localList.get(position));
                startActivity(intent);
            }
        });
        myScrollview.setOnScrollListener(this);
        gvLoan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap opens the category screen directly with that entry's type code and
                // label, bypassing the popup filters.
                Intent intent = new Intent(mContext, CLoanActivity.class);
                intent.putExtra("type",nameImages.get(position).type);
                intent.putExtra("typeName",nameImages.get(position).name);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_home_card_title:
                showPopwindow(rlHomeCardTitle);
                break;
        }

    }

    private void initView(View view) {
        rlHomeCardTitle = (RelativeLayout)view. findViewById(R.id.rl_home_card_title);
        gvLoan = (MyGridView) view.findViewById(R.id.gv_loan);
        lvMarketCredit = (MyListView) view.findViewById(R.id.lv_market_credit);
        bgaRefresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        tvLoanCount = (TextView) view.findViewById(R.id.tv_loan_count);
        myScrollview = (MyScrollView) view.findViewById(R.id.my_scrollview);
        ivLoanTip = (ImageView) view.findViewById(R.id.iv_loan_tip);
        ll1 = (LinearLayout) view.findViewById(R.id.float_view_1);
        ll2 = (LinearLayout) view.findViewById(R.id.float_view_2);
    }
    /**
     * Builds a new popup each time the title is tapped, restoring the current filter strings into
     * fresh tag adapters and wiring reset and confirm buttons.
     */
    private void showPopwindow(RelativeLayout rlHomeCardTitle) {
        int[] location = new int[2];
        rlHomeCardTitle.getLocationOnScreen(location);

        View contentView = mContext.getLayoutInflater().inflate(
                R.layout.pop_screening_loan, null);
        MyLog.d("dd","location-------"+location[0]+"------"+location[1]);
        //定义PopupWindow的宽,高
        window = new PopupWindow(contentView, Utils.getDisplayWidth(mContext), Utils.getDefaultDisplayHigth(mContext)-location[1]-Utils.getStatusHeight(mContext)-50);
        TextView tvPopRest = (TextView) contentView.findViewById(R.id.tv_pop_reset);
        TextView tvPopDown = (TextView) contentView.findViewById(R.id.tv_pop_down);
        // Kept in a field so getLoantList can read the typed amount after the popup closes.
        etPopMoney = (EditText) contentView.findViewById(R.id.et_pop_money);
        final FlowTagLayout flowLayoutType = (FlowTagLayout) contentView.findViewById(R.id.fl_loan_type);
        mTypeAdapter=new TagAdapter<NameImage>(mContext,0,mPos,mTypeTag);
        // Several categories can be checked at once, unlike the single-choice term tags below.
        flowLayoutType.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutType.setAdapter(mTypeAdapter);
        initTypeData();
        flowLayoutType.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbPos = new StringBuilder();
                    for (int index : selectedList) {
                        sb.append(((NameImage)parent.getAdapter().getItem(index)).type);
                        sbPos.append(index);
                        sb.append(",");
                        sbPos.append(",");
                    }
                    MyLog.d("cc", "sb.toString()--------" + sb.toString());
                    // Drops the trailing comma; checking positions 0 and 3 gives mTypeTag "11,4"
                    // from those entries' type codes and mPos "0,3".
                    mTypeTag = sb.toString().substring(0, sb.toString().length() - 1);
                    mPos = sbPos.toString().substring(0, sbPos.toString().length() - 1);
                } else {
                    mTypeTag = "";
                    mPos = "";
                }
            }
        });

        final FlowTagLayout flowLayoutLimit = (FlowTagLayout) contentView.findViewById(R.id.flow_layout_limit);
        mLimitAdapter = new TagAdapter<String>(mContext,1,mLimitTag,mLimitTag);
        // Single-choice mode means selectedList normally holds one index, so mLimitNetTag ends up
        // as one value.
        flowLayoutLimit.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        flowLayoutLimit.setAdapter(mLimitAdapter);
        initLimitData();
        flowLayoutLimit.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbNet = new StringBuilder();
                    for (int index : selectedList) {
                        sb.append(index);
                        sb.append(",");
                        // Maps the tag index to the term sent as limitmax, matching the labels in
                        // initLimitData: index 0 sends -1 and index 4 sends 12.
                        if (index==0){
                            sbNet.append(-1);
                            sbNet.append(",");
                        }else if (index==1){
                            sbNet.append(3);
                            sbNet.append(",");
                        }else if (index==2){
                            sbNet.append(6);
                            sbNet.append(",");
                        }else if (index==3){
                            sbNet.append(9);
                            sbNet.append(",");
                        }else if (index==4){
                            sbNet.append(12);
                            sbNet.append(",");
                        }else if (index==5){
                            sbNet.append(18);
                            sbNet.append(",");
                        }else if (index==6){
                            sbNet.append(24);
                            sbNet.append(",");
                        }

                    }
                    mLimitTag = sb.toString().substring(0, sb.toString().length() - 1);
                    mLimitNetTag= sbNet.toString().substring(0, sbNet.toString().length() - 1);
                } else {
                    mLimitTag ="";
                    mLimitNetTag= "-1";
                }
            }
        });

        // Reset only clears the fields and tag checks; nothing is fetched until the confirm button
        // is pressed.
        tvPopRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLimitTag="";
                mLimitNetTag="-1";
                mTypeTag="";
                mPos="";
                flowLayoutType.clearAllOption();
                flowLayoutLimit.clearAllOption();
            }
        });
        // Confirm restarts from page 0 with the current filters, empties the visible list first,
        // then closes the popup.
        tvPopDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null&&window.isShowing()) {
                    page=0;
                    localList.clear();
                    if (homeCreditAdapter != null) {
                        homeCreditAdapter.notifyDataSetChanged();
                    }
                    getLoantList();
                    window.dismiss();
                }
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyLog.d("dd","onDismiss");
                // Restores the normal filter icon however the popup closes, undoing the selected
                // icon set when it was shown.
                ivLoanTip.setImageResource(R.drawable.icon_creening_normal);
            }
        });
        //定义动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置背景颜色
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        //设置可以获取焦点
        window.setFocusable(true);
        //设置弹出框以外的区域不可触摸
        window.setOutsideTouchable(false);
        //更新popupwindow的状态
        window.update();
        //以下拉的方式显示，并且可以设置显示的位置


        window.showAsDropDown(rlHomeCardTitle,0,0);
        // Marks the filter icon as active while the popup is open.
        ivLoanTip.setImageResource(R.drawable.icon_creening_selected);


    }

    /**
     * Tag order must match the index-to-term mapping in the term selection listener.
     */
    private void initLimitData() {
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

    private void initTypeData() {
        mTypeAdapter.onlyAddAll(nameImages);
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page=0;
        localList.clear();
        if (homeCreditAdapter != null) {
            homeCreditAdapter.notifyDataSetChanged();
        }
        getLoantList();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // With totalPage 3, loads pages 1 and 2; on page 2 the else branch runs instead.
        if (page<totalPage-1){
            homeCreditAdapter.notifyDataSetChanged();
            page++;
            getLoantList();
        }else {
            // The end of data is reported after a 100 ms delay, which also stops the load-more
            // spinner.
            Handler mHandler=new Handler();//在页面中定义Handler类
            mHandler.postDelayed(new Runnable() {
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
    public void onScroll(int scrollY) {
        MyLog.d("dd","topContentLoca-----"+topContentLoca);
        MyLog.d("dd","scrollY-----"+scrollY);

        // Switches 40 dp before the grid's bottom scrolls past, so the title docks into ll2 just
        // before the grid leaves view.
        if (scrollY >= (topContentLoca-Utils.dip2px(mContext,40))) {// 标题栏移入顶部悬浮层
            // The parent checks keep repeated scroll events from removing and adding the view
            // again while it is already in place.
            if (rlHomeCardTitle.getParent() != ll2) {
                ll1.removeView(rlHomeCardTitle);
                ll2.addView(rlHomeCardTitle);
            }
        } else {
            if (rlHomeCardTitle.getParent() != ll1) {// 标题栏移回原位置
                ll2.removeView(rlHomeCardTitle);
                ll1.addView(rlHomeCardTitle);
            }
        }
    }
    private void initListeners() {
        ViewTreeObserver vto = myScrollview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Recomputed on every layout pass, so the threshold follows changes in the grid's
                // height.
                topContentLoca=gvLoan.getBottom();
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        MyLog.d("dd","LoanFragment--------onVisible");
    }

}
