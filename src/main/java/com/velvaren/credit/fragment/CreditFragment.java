/*
 * Shows a filterable, paged list of credit cards and opens the apply page for a tapped card.
 * onCreateView binds the views and starts two GET requests: one for bank names and one for the
 * first page of cards. Every card request reads the filter tags that the popup's tag listeners
 * write, signs the same values, and appends the result rows to localList behind one shared
 * adapter. Confirming the popup and loading more both change page and localList before they call
 * getCreditList again. onScroll moves the title bar between two containers so that it stays on
 * screen.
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
import com.velvaren.credit.activity.CThirdTransitionActivity;
import com.velvaren.credit.adapter.CreditAdapter;
import com.velvaren.credit.adapter.TagAdapter;
import com.velvaren.credit.bean.CardListvo;
import com.velvaren.credit.bean.CreditCardInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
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
 * Acts as its own click listener for the title bar, as the refresh layout's delegate and as the
 * scroll view's listener.
 */
public class CreditFragment extends CBaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, MyScrollView.OnScrollListener {

    /**
     * Bank name looked up from mBankTag on each card request; it is sent as BankName and is part
     * of the signed string.
     */
    private String mBankNetTag;

    private ImageView ivLoanTip;
    private RelativeLayout rlHomeCardTitle;
    private LinearLayout ll1;
    private LinearLayout ll2;
    /**
     * Host activity, captured in onCreate and used as the context for intents, toasts, adapters
     * and the popup.
     */
    private Activity mContext;

    private LinearLayout rlHomeViewpager;
    private MyListView lvMarketCredit;

    private MyScrollView myPrslCampus;
    /**
     * Bottom of the title bar, refreshed on every global layout; onScroll compares scrollY with it
     * to decide where the bar goes.
     */
    private int topContentLoca;

    private TextView tvLoanCount; // 信用卡数量
    private BGARefreshLayout bgaRefresh; // 下拉刷新
    private RequestQueue requestQueue;
    /**
     * Page count from the last successful card response; zero until one arrives, which makes
     * load-more report no more data.
     */
    public int totalPage;// 总页数
    private CardListvo cardListvo; // 信用卡实体类
    /**
     * Stays null until the bank request succeeds; initBankData checks it before it fills the bank
     * tags.
     */
    public CreditCardInfo bankListvos;
    /**
     * Created on the first successful response over localList itself, so later changes to
     * localList appear after notifyDataSetChanged.
     */
    public CreditAdapter creditAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit, null);

        // A new queue is made for each created view, and both requests go through it.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());
        initView(view);
        // A recreated view starts from an empty list and gets a new adapter.
        localList.clear();
        page = 0;
        creditAdapter = null;

        // initView has to run first, because setListener and dealLogic use the views it looks up.
        setListener();
        dealLogic();
        return view;
    }

    private void setListener() {
        // The position maps straight into localList, because the adapter is built over that same
        // list.
        lvMarketCredit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A user id that is empty or "-1" counts as logged out, and the tap opens the
                // login screen in place of the card page.
                if (TextUtils.isEmpty(sp.getUserId()) || sp.getUserId().equals("-1")) {
                    startActivity(new Intent(mContext, CLoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                    intent.putExtra("url", localList.get(position).getApplyUrl());
                    intent.putExtra("title", "信用卡申请");
                    intent.putExtra("isShowTitle", true);
                    startActivity(intent);
                }
            }
        });

        // The title bar's bottom is read only after layout, because it is zero before the view has
        // been measured and placed.
        ViewTreeObserver vto = myPrslCampus.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topContentLoca = rlHomeCardTitle.getBottom();
            }
        });

        myPrslCampus.setOnScrollListener(this);
    }

    private void dealLogic() {
        // initFresh sets the delegate before any request is made; the bank and card requests run
        // at the same time, and neither waits for the other.
        initFresh();
        getBankList();
        getCreditList();
    }

    private void getBankList() {
        if (requestQueue != null) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<>();
            map.put("pageIndex", "0");
            map.put("pageSize", "20");
            map.put("timespan", timespan);
            // The signed prefix "020" is the pageIndex "0" followed by the pageSize "20" sent in
            // this map, then the timespan and the key.
            map.put("sign", CipherUtil.generatePassword("020" + timespan + AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/GetAllBanks", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    MyLog.d("dd", "银行列表--------" + response);
                    // A null response leaves any earlier bankListvos unchanged; errors are
                    // ignored, so the bank filter may simply stay empty.
                    if (response != null) {
                        Gson gson = new Gson();
                        bankListvos = gson.fromJson(response, new TypeToken<CreditCardInfo>() {
                        }.getType());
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

    private void initFresh() {
        // 为BGARefreshLayout设置代理
        bgaRefresh.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能

        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        // 设置下拉刷新图片
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        // 设置释放刷新时的动画
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        // 刷新状态下的动画
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        // The holder is created with load-more on, and then pull-down is turned off, so only the
        // footer load-more and the popup's confirm button reload data.
        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);

        bgaRefresh.setPullDownRefreshEnable(false);
    }

    /**
     * Rows shown by the list; it is cleared before a fresh first page and appended to for each
     * later page.
     */
    List<CardListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<>();
    /**
     * Zero-based index of the last requested page; it is raised by load-more and lowered again
     * when a request fails.
     */
    private int page = 0;

    public void getCreditList() {

        if (requestQueue != null) {
            // mBankTag holds at most one 1-based index, because the bank group is single-choice.
            // For example "5" resolves to mBankAdapter.getItem(4), the fifth bank name. It becomes
            // non-empty only through the popup, after mBankAdapter has been set.
            mBankNetTag = TextUtils.isEmpty(mBankTag) ? "" : mBankAdapter.getItem(Integer.parseInt(mBankTag) - 1);
            // Each tag is already 1-based and is raised by one more before sending. For example,
            // the first currency tag gives tag "1" and is sent as "2"; tags "1,3" are sent as "2,4".
            String mCurrencyTemp = "";
            // An empty mCurrencyTag splits to one empty string, which is skipped, so currency is
            // sent as "".
            for (String tag : mCurrencyTag.split(",")) {
                if (!TextUtils.isEmpty(tag)) {
                    mCurrencyTemp += (mCurrencyTemp.isEmpty() ? "" : ",") + (Integer.parseInt(tag) + 1);
                }
            }

            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<>();
            map.put("pageIndex", page + "");
            map.put("pageSize", "10");
            map.put("ammualFee", mFeeTag);
            map.put("currency", mCurrencyTemp);
            map.put("organization", mOrgTag);
            map.put("specailMemo", mPrivilegeTag);
            map.put("BankName", mBankNetTag);
            map.put("timespan", timespan);
            // The sign covers the parameter values in a fixed order: page, "10", fee, currency,
            // organization, privilege, bank name, timespan, then the key. Any value added to the
            // map has to go into this string in the same place.
            map.put("sign", CipherUtil.generatePassword(page + "" + "10" + mFeeTag + mCurrencyTemp + mOrgTag + mPrivilegeTag + mBankNetTag + timespan + AppConfig.sKey));

            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/SearchCreaditCards", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    MyLog.d("dd", "信用卡列表--------" + response);
                    Gson gson = new Gson();
                    // Both refresh and load-more indicators are ended below, whichever of them
                    // started this request.
                    cardListvo = gson.fromJson(response, new TypeToken<CardListvo>() {
                    }.getType());
                    bgaRefresh.endRefreshing();
                    bgaRefresh.endLoadingMore();

                    // Rows are appended only when result is 1, and callers clear localList
                    // and reset page first when they want a fresh list.

                    if (cardListvo.getResult() == 1) {
                        // Each success adds one page of rows, so a repeated request for the same
                        // page would add its rows twice.
                        localList.addAll(cardListvo.getReturnValue().getList());
                        int rowCount = cardListvo.getReturnValue().getPage().getRowCount();
                        tvLoanCount.setText("" + rowCount);

                        // rowCount is the server's total and not this page's count. For example 25
                        // rows gives ceil(2.5) = 3 pages, numbered 0 to 2.
                        Double totalD = Math.ceil(rowCount / 10d);

                        totalPage = totalD.intValue();

                        // The adapter is created only once per view; on later pages
                        // notifyDataSetChanged is enough, because it already holds localList.
                        if (creditAdapter == null) {
                            creditAdapter = new CreditAdapter(mContext, localList);
                            lvMarketCredit.setAdapter(creditAdapter);
                        } else {
                            creditAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endRefreshing();
                    bgaRefresh.endLoadingMore();
                    // Stepping back lets the next load-more ask for the same failed page again;
                    // page 0 stays at 0.
                    if (page > 0) {
                        --page;
                    }
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }, map);

            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home_card_title:
                showPopwindow(rlHomeCardTitle);
                break;
        }
    }

    private String mBankTag = ""; // 银行
    private String mFeeTag = ""; // 免年费类型
    private String mCurrencyTag = ""; // 卡币种
    private String mOrgTag = ""; // 组织
    private String mPrivilegeTag = ""; // 特殊优惠
    private TagAdapter<String> mBankAdapter;
    private TagAdapter<String> mFeeAdapter;
    private TagAdapter<String> mCurrencyAdapter;
    private TagAdapter<String> mOrgAdapter;
    private TagAdapter<String> mPrivilegeAdapter;

    /**
     * Builds a new popup and new tag adapters on each open, preselecting from the current tag
     * strings. Selections only change the tag fields, and the list reloads only when the confirm
     * button is pressed.
     */
    private void showPopwindow(RelativeLayout rlHomeCardTitle) {
        int[] location = new int[2];
        rlHomeCardTitle.getLocationOnScreen(location);
        View popupView = mContext.getLayoutInflater().inflate(R.layout.pop_screening, null);

        // The height is the screen height minus the title bar's bottom and the status bar, so the
        // popup fills the space below the bar it drops from.
        PopupWindow window = new PopupWindow(popupView, Utils.getDisplayWidth(mContext),
                Utils.getDefaultDisplayHigth(mContext) - rlHomeCardTitle.getBottom() - Utils.getStatusHeight(mContext));
        FlowTagLayout flowLayoutBank = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_bank);
        // Bank is single-choice; fee is single-choice as well, while currency, organization and
        // privilege allow several choices.
        mBankAdapter = new TagAdapter<>(mContext, 6, mBankTag, mBankTag);
        flowLayoutBank.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        flowLayoutBank.setAdapter(mBankAdapter);
        initBankData();
        flowLayoutBank.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // Zero-based positions become a 1-based comma list with the last comma cut
                    // off. For example a selection of [0, 2] builds "1,3," and stores "1,3".
                    for (int i : selectedList) {
                        sb.append((i + 1)).append(",");
                    }
                    mBankTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    // Clearing every selection gives an empty tag, which is then sent as an empty
                    // parameter.
                    mBankTag = "";
                }
            }
        });

        FlowTagLayout flowLayoutFee = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_fee);
        mFeeAdapter = new TagAdapter<>(mContext, 2, mFeeTag, mFeeTag);
        flowLayoutFee.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        flowLayoutFee.setAdapter(mFeeAdapter);
        initFeeData();
        flowLayoutFee.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Uses the same conversion as the bank group; a selection of [1] stores "2".
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i + 1)).append(",");
                    }
                    mFeeTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    mFeeTag = "";
                }
            }
        });

        FlowTagLayout flowLayoutCurrency = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_currency);
        mCurrencyAdapter = new TagAdapter<>(mContext, 3, mCurrencyTag, mCurrencyTag);
        flowLayoutCurrency.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutCurrency.setAdapter(mCurrencyAdapter);
        initCurrencyData();
        flowLayoutCurrency.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i + 1)).append(",");
                    }
                    mCurrencyTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    mCurrencyTag = "";
                }
            }
        });

        FlowTagLayout flowLayoutOrg = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_org);
        mOrgAdapter = new TagAdapter<>(mContext, 4, mOrgTag, mOrgTag);
        flowLayoutOrg.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutOrg.setAdapter(mOrgAdapter);
        initOrgData();
        flowLayoutOrg.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i + 1)).append(",");
                    }
                    mOrgTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    mOrgTag = "";
                }
            }
        });

        FlowTagLayout flowLayoutPrivilege = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_privilege);
        mPrivilegeAdapter = new TagAdapter<>(mContext, 5, mPrivilegeTag, mPrivilegeTag);
        flowLayoutPrivilege.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutPrivilege.setAdapter(mPrivilegeAdapter);
        initPrivilegeData();
        flowLayoutPrivilege.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i + 1)).append(",");
                    }
                    mPrivilegeTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    mPrivilegeTag = "";
                }
            }
        });

        // 重置和关闭
        TextView tvPopRest = (TextView) popupView.findViewById(R.id.tv_pop_reset);
        TextView tvPopDown = (TextView) popupView.findViewById(R.id.tv_pop_down);
        // Reset clears both the checked tags and the stored strings but makes no request; the list
        // keeps its rows until confirm is pressed.
        tvPopRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowLayoutFee.clearAllOption();
                flowLayoutCurrency.clearAllOption();
                flowLayoutOrg.clearAllOption();
                flowLayoutPrivilege.clearAllOption();
                flowLayoutBank.clearAllOption();
                mBankTag = "";
                mFeeTag = "";
                mCurrencyTag = "";
                mOrgTag = "";
                mPrivilegeTag = "";
            }
        });

        tvPopDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list and tells the adapter at once, so old rows vanish before the
                // filtered first page arrives.
                if (window != null && window.isShowing()) {
                    localList.clear();
                    if (creditAdapter != null) {
                        creditAdapter.notifyDataSetChanged();
                    }
                    // The filtered query restarts at page 0, and totalPage is updated only when
                    // the new response comes back.
                    page = 0;
                    getCreditList(); // 刷新列表
                    window.dismiss();
                }
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyLog.d("dd", "onDismiss");
                ivLoanTip.setImageResource(R.drawable.icon_creening_normal);
            }
        });

        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Because the popup is focusable and touchable outside, a tap outside closes it and runs
        // the dismiss listener.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(rlHomeCardTitle, 0, 0);
        ivLoanTip.setImageResource(R.drawable.icon_creening_selected);
    }

    private void initBankData() {
        // 银行列表可能尚未加载完成
        if (bankListvos == null || bankListvos.getReturnValue() == null) {
            return;
        }
        // Tag positions follow the order of the server list, and getCreditList uses position minus
        // one to map a stored bank tag back to its name.
        List<String> data = new ArrayList<>();
        List<CreditCardInfo.ReturnValueBean.ListBean> bankList = bankListvos.getReturnValue().getList();
        for (CreditCardInfo.ReturnValueBean.ListBean bank : bankList) {
            data.add(bank.getBankName());
        }
        mBankAdapter.onlyAddAll(data);
    }

    /**
     * In each fixed list, the order decides the value sent: a tag's position plus one is stored,
     * so the first entry is "1". Reordering or inserting entries changes the values the server
     * receives.
     */
    private void initPrivilegeData() {
        List<String> data = new ArrayList<>();
        data.add("取现比例高");
        data.add("新户有礼");
        data.add("航空保险");
        data.add("健康保险");
        data.add("机场贵宾服务");
        data.add("健康服务");
        data.add("汽车救援");
        mPrivilegeAdapter.onlyAddAll(data);
    }

    private void initOrgData() {
        List<String> data = new ArrayList<>();
        data.add("银联");
        data.add("MasterCard");
        data.add("Visa");
        data.add("JBC");
        data.add("运通");
        mOrgAdapter.onlyAddAll(data);
    }

    private void initFeeData() {
        List<String> data = new ArrayList<>();
        data.add("终身免年费");
        data.add("交易免年费");
        mFeeAdapter.onlyAddAll(data);
    }

    private void initCurrencyData() {
        List<String> data = new ArrayList<>();
        data.add("人民币");
        data.add("美元");
        data.add("日元");
        mCurrencyAdapter.onlyAddAll(data);
    }

    /**
     * Looks up the views that the other methods use; onCreateView must call it before setListener
     * and dealLogic.
     */
    private void initView(View view) {
        ivLoanTip = (ImageView) view.findViewById(R.id.iv_loan_tip);
        rlHomeCardTitle = (RelativeLayout) view.findViewById(R.id.rl_home_card_title);
        ll1 = (LinearLayout) view.findViewById(R.id.float_view_1);
        ll2 = (LinearLayout) view.findViewById(R.id.float_view_2);
        lvMarketCredit = (MyListView) view.findViewById(R.id.lv_market_credit);
        rlHomeViewpager = (LinearLayout) view.findViewById(R.id.rl_home_viewpager);
        myPrslCampus = (MyScrollView) view.findViewById(R.id.my_prsl_campus);
        bgaRefresh = (BGARefreshLayout) view.findViewById(R.id.rl_refresh);
        tvLoanCount = (TextView) view.findViewById(R.id.tv_credit_count);

        // Only the title bar opens the filter popup; onClick has no case for any other view id.
        rlHomeCardTitle.setOnClickListener(this);

        lvMarketCredit.setFocusable(false);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // This is reached only if pull-down refresh is turned on again, because initFresh turns it
        // off. It rebuilds the list from page 0, as confirming the popup does.
        page = 0;
        localList.clear();
        creditAdapter.notifyDataSetChanged();
        getCreditList(); // 刷新列表
    }


    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page is advanced only while it is below the last zero-based page, totalPage - 1, which
        // the last successful response set. Otherwise the footer is ended after one second and a
        // "no more data" toast is shown.
        if (page < totalPage - 1) {

            // For example, with totalPage 3, load-more asks for pages 1 and 2 and then reports no
            // more data.
            ++page;
            getCreditList();
        } else {

            // The footer is ended a second later, then the toast is shown, because no request runs
            // in this branch to end it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgaRefresh.endLoadingMore();
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }, 1000);

        }
        return true;
    }

    @Override
    public void onScroll(int scrollY) {
        MyLog.d("dd", "topContentLoca-----" + topContentLoca);
        MyLog.d("dd", "scrollY-----" + scrollY);
        // At or past the threshold the bar moves into ll2; above it the bar moves back into ll1.
        if (scrollY >= topContentLoca) {
            // Comparing the parent keeps each scroll event from moving the bar again when it is
            // already in place, and addView would reject a view that still has a parent.
            if (rlHomeCardTitle.getParent() != ll2) {
                ll1.removeView(rlHomeCardTitle);
                ll2.addView(rlHomeCardTitle);
            }
        } else {
            if (rlHomeCardTitle.getParent() != ll1) {
                ll2.removeView(rlHomeCardTitle);
                ll1.addView(rlHomeCardTitle);
            }
        }

    }
}
