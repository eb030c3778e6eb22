/*
 * Shows a paged, pull-to-refresh list of loan products for one loan type, with a filter popup to
 * narrow it. processLogic reads the type and title from the intent and requests page 0.
 * getNetLoanList builds a signed GET request from shared state (page, mTypeTag, the amount text,
 * mLimitNetTag and city) and appends each successful page to localList. That list feeds the
 * adapter and the detail screen opened on item click. Pull-down refresh, load-more and the popup's
 * done button each change page or the filters, then call getNetLoanList again.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.LoanAdapter;
import com.velvaren.credit.adapter.TagAdapter;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hhl.library.FlowTagLayout;
import com.hhl.library.OnTagSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多贷款
 *
 */
public class CLoanActivity extends CBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    private TextView commonTitle;
    private TextView tvLoansCount;
    private RelativeLayout rlHomeCardTitle;
    private ListView lvMarketLoans;
    private BGARefreshLayout bgaRefresh;
    private ImageView ivLoanTip;
    /**
     * Zero-based index of the last requested page, sent as pageIndex; refresh and the filter's
     * done button reset it to 0.
     */
    private int page = 0;
    /**
     * Page count from the last successful response, used by load-more to decide whether another
     * page exists.
     */
    public int totalPage;
    /**
     * Stays null until the filter popup is first shown, so requests before that send quotamax
     * "-1"; each popup opening rebinds it to the new view.
     */
    private EditText etPopMoney;


    private CreditListvo creditListvo;
    private LoanAdapter homeCreditAdapter;
    /**
     * Holds every loaded page in order, so a list position here is also the position clicked in
     * the list view.
     */
    List<CreditListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<>();

    private TagAdapter mTypeAdapter;//大类
    /**
     * Sent as loantype; processLogic overwrites the initial "0" with the intent's type.
     */
    private String mTypeTag = "0";
    private TagAdapter mLimitAdapter;//月数
    /**
     * Comma-separated 1-based indices of the selected term tags, also handed to the term
     * TagAdapter when the popup is built.
     */
    private String mLimitTag = "0";
    /**
     * Comma-separated month values sent as limitmax, with -1 for the default or no selection.
     */
    private String mLimitNetTag = "-1";

    private RequestQueue requestQueue;
    private int loanType;

    @Override
    protected void loadViewLayout() {
        // Created before the layout; getNetLoanList does nothing while this is null.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
        setContentView(R.layout.activity_loans);
        setImmerseLayout(findViewById(R.id.rootview));
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        tvLoansCount = (TextView) findViewById(R.id.tv_loans_count);
        rlHomeCardTitle = (RelativeLayout) findViewById(R.id.rl_home_card_title);
        lvMarketLoans = (ListView) findViewById(R.id.lv_market_loans);
        bgaRefresh = (BGARefreshLayout) findViewById(R.id.bga_refresh);
        ivLoanTip = (ImageView) findViewById(R.id.iv_loan_tip);
        lvMarketLoans.setFocusable(false);
    }

    @Override
    protected void setListener() {
        rlHomeCardTitle.setOnClickListener(this);

        lvMarketLoans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,CProductDetailActivity.class);
                // The extra holds the localList entry at the clicked position, so ListEntity has
                // to be a type that putExtra accepts.
                intent.putExtra("creditListvo",localList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void processLogic() {
        initFresh();
        // A missing "type" extra falls back to 1, so loantype is never left at "0" once the screen
        // starts.
        mTypeTag = getIntent().getIntExtra("type",1)+"";
        String typeName = getIntent().getStringExtra("typeName");
        commonTitle.setText(typeName);
        // Runs after initFresh, so the refresh layout already has its delegate when the first
        // response ends refreshing.
        getNetLoanList();

    }

    /**
     * 初始化刷新控件
     */
    private void initFresh() {
        //刷新listview 回调bga
        bgaRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext,true);

        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);

        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    /**
     * request
     */
    private void getNetLoanList() {
        if (null != requestQueue) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<>();
            map.put("pageIndex", ""+page);
            map.put("pageSize", "10");
            map.put("loantype", mTypeTag);
            // The amount typed in the popup is used only when the field exists and is non-empty;
            // otherwise "-1" is sent.
            map.put("quotamax", (etPopMoney!= null &&!TextUtils.isEmpty(etPopMoney.getText().toString()))? etPopMoney.getText().toString() : "-1");
            map.put("limitmax",mLimitNetTag);
            map.put("city",sp.getCurrentCityID());
            map.put("timespan", timespan);
            // The sign input joins the same values in the same order, then the key. Because page
            // and 10 are joined as text, page 2 with type "1", no amount, limit "-1" and city C
            // starts "2101-1-1C" before the timespan and key.
            map.put("sign", CipherUtil.generatePassword(""+page+10 +mTypeTag +((etPopMoney!= null &&!TextUtils.isEmpty(etPopMoney.getText().toString()))? etPopMoney.getText().toString() :"-1")+mLimitNetTag+sp.getCurrentCityID() +timespan+AppConfig.sKey));

            MyRequest postRequest = new MyRequest (Request.Method.GET,"api/xindai/SearchLoanProducts",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            MyLog.d("dd", "手机贷款--------" + response);
                            bgaRefresh.endLoadingMore();
                            bgaRefresh.endRefreshing();
                            // The list and page size are read only when result is 1; any other
                            // result just stops both spinners.
                            creditListvo = new Gson().fromJson(response,new TypeToken<CreditListvo>(){}.getType());
                            if (creditListvo.getResult() == 1){
                                // Appends rather than replaces, so pages pile up until a refresh
                                // or a new filter clears localList.
                                localList.addAll(creditListvo.getReturnValue().getList());
                                int rowCount = creditListvo.getReturnValue().getPage().getRowCount();
                                tvLoansCount.setText("" + rowCount);
                                // Ten rows per page, rounded up: 25 rows give ceil(2.5) = 3 pages,
                                // indices 0 to 2.
                                Double ceil = Math.ceil(rowCount / 10d);
                                totalPage = ceil.intValue();
                                // The adapter is built on the first success; later successes only
                                // notify it, since localList was already handed over.
                                if (homeCreditAdapter == null){
                                    homeCreditAdapter = new LoanAdapter(CLoanActivity.this,localList);
                                    lvMarketLoans.setAdapter(homeCreditAdapter);
                                }else {
                                    homeCreditAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endLoadingMore();
                    bgaRefresh.endRefreshing();
                    // Steps page back after a failed load-more, so the next attempt asks for the
                    // same index again. A failed page 0 stays at 0.
                    if (page > 0) {
                        page--;
                    }
                }
            },map);

            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout){
        // Clears the list and shows it empty before page 0 is fetched, so rows are not duplicated
        // when the response appends them.
        page =0;
        localList.clear();
        if (homeCreditAdapter != null) {
            homeCreditAdapter.notifyDataSetChanged();
        }
        getNetLoanList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Another page is requested while page + 1 is below totalPage. Returning true keeps the
        // loading footer until endLoadingMore runs.
        if (page + 1 < totalPage) {
            // With totalPage 3, pages 0 and 1 lead here; at page 2 the test 3 < 3 fails and the
            // else branch runs.
            homeCreditAdapter.notifyDataSetChanged();
            page++;
            getNetLoanList();
        } else {
            //没有更多页时延时结束加载
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    bgaRefresh.endLoadingMore();
                }
            }, 2000);

        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_home_card_title:
                showPopwindow(rlHomeCardTitle);
                break;
            default:
                break;
        }
    }


    private void showPopwindow(RelativeLayout rlHomeCardTitle) {

        int[] location = new int[2];
        rlHomeCardTitle.getLocationOnScreen(location);
        View popupView = mContext.getLayoutInflater().inflate(R.layout.pop_screening_loan, null);
        popupView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        MyLog.d("dd","location-------"+location[0]+"------"+ location[1]);
        // Popup height is the screen height minus the title's screen y, the status bar height and
        // 50. For example 1920 - 300 - 60 - 50 gives 1510.
        final PopupWindow window = new PopupWindow(popupView, Utils.getDisplayWidth(mContext),Utils.getDefaultDisplayHigth(mContext) - location[1] -Utils.getStatusHeight(mContext)-50);

        TextView tvPopRest = (TextView) popupView.findViewById(R.id.tv_pop_reset);
        TextView tvPopDown = (TextView) popupView.findViewById(R.id.tv_pop_down);
        etPopMoney = (EditText) popupView.findViewById(R.id.et_pop_money);
        TextView tvLoanType = (TextView) popupView.findViewById(R.id.tv_loan_type);
        // The type section is hidden, so loantype comes from the intent.
        tvLoanType.setVisibility(View.GONE);
        final FlowTagLayout flowLayoutType = (FlowTagLayout) popupView.findViewById(R.id.fl_loan_type);
        flowLayoutType.setVisibility(View.GONE);
        // The adapter is attached before initTypeData fills it with the nine type labels.
        mTypeAdapter = new TagAdapter<String>(mContext,0,mTypeTag);
        flowLayoutType.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_MULTI);
        flowLayoutType.setAdapter(mTypeAdapter);
        initTypeData();
        flowLayoutType.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i+1)).append(",");
                    }
                    // Selected indices are stored 1-based and the trailing comma is dropped: picks
                    // 0 and 2 give "1,3".
                    mTypeTag = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    mTypeTag = "0";
                }
            }
        });

        //总期数
        final FlowTagLayout flowLayoutLimit = (FlowTagLayout) popupView.findViewById(R.id.flow_layout_limit);
        mLimitAdapter = new TagAdapter<String>(mContext,0,mLimitTag);
        flowLayoutLimit.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        flowLayoutLimit.setAdapter(mLimitAdapter);
        initLimitData();
        flowLayoutLimit.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent,  List<Integer> selectedList) {
                if (selectedList != null && selectedList.size() >0) {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbNet=  new StringBuilder();
                    for (int i : selectedList) {
                        sb.append((i+1)).append(",");

                        // Maps each tag index to the months sent to the server, in the order of
                        // initLimitData's labels: 0 "默认" gives -1, 1 gives 3, up to 6 giving 24.
                        if (i==0){
                            sbNet.append(-1).append(",");
                        }else if (i==1){
                            sbNet.append(3).append(",");
                        }else if (i==2){
                            sbNet.append(6).append(",");
                        }else if (i==3){
                            sbNet.append(9).append(",");
                        }else if (i==4){
                            sbNet.append(12).append(",");
                        }else if (i==5){
                            sbNet.append(18).append(",");
                        }else if (i==6){
                            sbNet.append(24).append(",");
                        }

                    }
                    // Picking index 2 ("6个月") leaves mLimitTag "3" and mLimitNetTag "6" once the
                    // trailing commas are cut.
                    mLimitTag = sb.toString().substring(0, sb.toString().length() - 1);
                    mLimitNetTag = sbNet.toString().substring(0, sbNet.toString().length() - 1);
                } else {
                    // With nothing selected, the values match the reset button's: empty mLimitTag
                    // and limitmax "-1".
                    mLimitTag = "";
                    mLimitNetTag ="-1";
                }
            }
        });

        //重置
        tvPopRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores mTypeTag to the type from the intent, since the type section is
                // hidden. The amount text is left as entered.
                mLimitTag = "";
                mLimitNetTag = "-1";
                mTypeTag = getIntent().getIntExtra("type",1)+"";
                // Clears the tag views as well, so the visible selection matches the reset values.
                flowLayoutType.clearAllOption();
                flowLayoutLimit.clearAllOption();
            }
        });
        //完成
        tvPopDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the filters only while the popup is showing. It resets paging and clears
                // the list the same way pull-down refresh does, requests page 0, then closes the
                // window.
                if (window != null && window.isShowing()) {
                    page =0;
                    localList.clear();
                    if (homeCreditAdapter != null) {
                        homeCreditAdapter.notifyDataSetChanged();
                    }
                    getNetLoanList();
                    window.dismiss();
                }
            }
        });

        //  恢复状态
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyLog.d("dd","onDismiss");
                ivLoanTip.setImageResource(R.drawable.icon_creening_normal);
            }
        });
        window.setAnimationStyle(R.style.mypopwindow_anim_style); //设置动画
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focus lets the amount field take keyboard input; with a background drawable set, an
        // outside touch closes the popup and triggers the dismiss listener.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        window.showAsDropDown(rlHomeCardTitle, 0, 0);
        ivLoanTip.setImageResource(R.drawable.icon_creening_selected);
    }

    //初始化数据
    private void initLimitData() {
        // The label order must match the index-to-months mapping in the term tag listener.
        List<String> data = new ArrayList<>();
        data.add("默认");
        data.add("3个月");
        data.add("6个月");
        data.add("9个月");
        data.add("12个月");
        data.add("18个月");
        data.add("24个月");
        mLimitAdapter.onlyAddAll(data);
    }

    //初始化数据
    private void initTypeData() {
        // The nine labels line up with the 1-based values built in the type tag listener, so "手机贷"
        // is 1.
        List<String> data = new ArrayList<>();
        data.add("手机贷");
        data.add("月供贷");
        data.add("保单贷");
        data.add("工薪贷");
        data.add("信贷");
        data.add("车贷");
        data.add("社保贷");
        data.add("业主贷");
        data.add("装修贷");
        mTypeAdapter.onlyAddAll(data);

    }
}
