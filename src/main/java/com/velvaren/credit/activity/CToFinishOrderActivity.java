/*
 * Shows the user's unfinished loan applications (order state "0") in a pull-to-refresh list,
 * fetched ten at a time by a signed GET request. loadViewLayout creates the request queue and the
 * backing list, findViewById binds the views and sends the first request, and setListener wires
 * the back, settings and retry clicks plus the two lists' refresh gestures. Each successful
 * response appends to the shared credits list, and the adapter is built on the first non-empty
 * page. An empty result shows the no-order panel and calls getHotLoanList for the second list. A
 * network failure shows the no-network panel, whose icon retries.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.HomeCreditAdapter;
import com.velvaren.credit.adapter.ToFinishOrderAdapter;
import com.velvaren.credit.bean.CreditInfoBean;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.CreditOrder;
import com.velvaren.credit.bean.CreditOrderInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.CreditInfoParse;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成申请记录
 */
public class CToFinishOrderActivity extends CBaseActivity implements View.OnClickListener{
    private PullToRefreshListView creditListview;
    private PullToRefreshListView adviceCreditListView;
    /**
     * Backing list shared by reference with toFinishOrderAdapter; responses append to it and
     * pull-down clears it.
     */
    private List<CreditOrderInfo> credits;
    private CreditOrder creditOrder;
    private ImageView leftIcon;
    private int totalCount;
    /**
     * Zero-based index of the last page requested for the order list; sent as pageIndex and folded
     * into the signature.
     */
    private int page = 0;
    /**
     * Page count derived from the server's RowCount; stays 0 until a response arrives, so pull-up
     * before then only shows the toast.
     */
    private int totalPage = 0;
    private int totalCountNew;
    /**
     * Page index for the second list, reset by its pull-down before getHotLoanList is called.
     */
    private int pageNew = 0;
    private int totalPageNew = 0;
    private Context context;
    private RequestQueue requestQueue;
    public CreditListvo creditListvo;
    private RelativeLayout rl_noOrder;
    private RelativeLayout rl_no_net;
    private LinearLayout llGoSetting;
    private TextView commonTitle;
    private ToFinishOrderAdapter toFinishOrderAdapter;
    private HomeCreditAdapter homeCreditAdapter;
    private CreditListvo.ReturnValueEntity  mCredit;
    private TextView noNoOrderTip;
    private TextView noNoOrderText;
    private ImageView ivNoNet;
    private ImageView ivNoOrder;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_order);
        setImmerseLayout(findViewById(R.id.order_layout));
        // getOrderList skips the request entirely when this queue is null, so it must be set
        // before findViewById triggers the first load.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);
        // Created here because the response handler calls addAll on it without a null check.
        credits = new ArrayList<>();
        this.context = this;
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.to_finish_order);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);
        creditListview = (PullToRefreshListView) findViewById(R.id.credit_listview);
        adviceCreditListView = (PullToRefreshListView) findViewById(R.id.advice_credit_listView);
        rl_noOrder = (RelativeLayout) findViewById(R.id.rl_noOrder);
        rl_no_net = (RelativeLayout) findViewById(R.id.rl_no_net);
        llGoSetting = (LinearLayout) findViewById(R.id.ll_go_setting);
        ivNoNet = (ImageView) findViewById(R.id.iv_no_net);
        ivNoOrder = (ImageView) findViewById(R.id.iv_noOrder);
        noNoOrderText = (TextView) findViewById(R.id.no_noOrder_text);
        noNoOrderTip = (TextView) findViewById(R.id.no_noOrder_tip);

        // The first page is requested as soon as the views are bound; processLogic adds nothing.
        getOrderList();
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        llGoSetting.setOnClickListener(this);
        ivNoNet.setOnClickListener(this);
        //下拉和上拉刷新数据逻辑
        creditListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                if (credits != null && toFinishOrderAdapter != null) {
                    credits.clear();
                    toFinishOrderAdapter.notifyDataSetChanged();
                }
                page = 0;
                getOrderList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新
                if (page + 1 < totalPage) {
                    toFinishOrderAdapter.notifyDataSetChanged();
                    page++;
                    getOrderList();
                } else {
                    // The refresh indicator is stopped after 500 ms rather than at once, and a "no
                    // more data" toast follows.
                    creditListview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            creditListview.onRefreshComplete();
                            showShortToast("没有更多数据了");
                        }
                    },500);
                }
            }
        });
        adviceCreditListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNew = 0;
                getHotLoanList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // This test compares the page index to the total directly, without the +1 used by
                // the order list.
                if (pageNew < totalPageNew) {
                    homeCreditAdapter.notifyDataSetChanged();
                    pageNew++;
                    getHotLoanList();
                } else {
                    adviceCreditListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adviceCreditListView.onRefreshComplete();
                            showShortToast("没有更多数据了");
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    private void getOrderList() {
        if (requestQueue != null){
            String timespan = Utils.getTimespan();
            Map<String,String> params = new HashMap<>();
            params.put("userid",sp.getUserId());
            params.put("temppass",sp.getTempPasswd());
            params.put("state","0");
            params.put("pageIndex",page+"");
            params.put("pagesize","10");
            params.put("timespan",timespan);
            //账号+密码+订单状态+页数+页的大小+时间戳+key
            String sign = CipherUtil.generatePassword(sp.getUserId()+sp.getTempPasswd()
                    +"0"+page+10+timespan+AppConfig.sKey);
            params.put("sign",sign);
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetLoanList", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any server reply, whatever its Result, clears a previous no-network state
                    // and stops the refresh spinner.
                    rl_no_net.setVisibility(View.GONE);
                    creditListview.setVisibility(View.VISIBLE);
                    creditListview.onRefreshComplete();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only Result "1" updates the data; any other value leaves the list as it
                        // was.
                        if (jsonObject.getString("Result").equals("1")){
                            CreditInfoParse creditInfoParse = new CreditInfoParse();
                            CreditInfoBean creditInfo = creditInfoParse.parseJSON(response);
                            totalCount = Integer.parseInt(creditInfo.page.RowCount);
                            // Rounds up so a partial last page counts. For example, 21 rows give
                            // 21/10.0 = 2.1, which becomes 3 pages.
                            totalPage = (int) Math.ceil(totalCount/10.0);
                            credits.addAll(creditInfo.list);
                            // credits is never null here, so only the size decides between the
                            // list and the no-order panel. Because the list accumulates, an empty
                            // later page still shows the earlier rows.
                            if (credits != null && credits.size() > 0) {
                                creditListview.setVisibility(View.VISIBLE);
                                rl_noOrder.setVisibility(View.GONE);
                                rl_no_net.setVisibility(View.GONE);
                                // The adapter holds the same credits list, so later pages only
                                // need a data-changed notification.
                                if (toFinishOrderAdapter == null){
                                    toFinishOrderAdapter = new ToFinishOrderAdapter(CToFinishOrderActivity.this,credits);
                                    creditListview.setAdapter(toFinishOrderAdapter);
                                }else{
                                    toFinishOrderAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty first result hides the list and shows the no-order
                                // panel, then calls getHotLoanList.
                                creditListview.setVisibility(View.GONE);
                                rl_noOrder.setVisibility(View.VISIBLE);
                                rl_no_net.setVisibility(View.GONE);
                                getHotLoanList();

                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the visibility changes made above stay
                        // as they are.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the refresh indicator is stopped, the list is hidden and
                    // the no-network view is shown.
                    creditListview.onRefreshComplete();
                    creditListview.setVisibility(View.GONE);
                    rl_noOrder.setVisibility(View.GONE);
                    rl_no_net.setVisibility(View.VISIBLE);
                }
            },params);
            requestQueue.add(postRequest);
        }
    }

    private void getHotLoanList() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon :
                finish();
                break;
            case R.id.ll_go_setting :
                // The check asks the package manager for a handler first, because startActivity
                // throws ActivityNotFoundException when no activity handles the wireless-settings
                // intent.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                if(intent.resolveActivity(context.getPackageManager()) != null){//可以接收
                    context.startActivity(intent);
                }
                break;
            case R.id.iv_no_net :
                // The retry reuses the current page value. After a failed pull-up, page has
                // already been incremented, so the same next page is requested again.
                getOrderList();
                break;
            default:
                break;
        }
    }
}
