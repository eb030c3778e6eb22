/*
 * Lists card-application progress entries ten at a time in a pull-to-refresh grid and opens an
 * entry's inquiry URL in a web view when it is tapped. findViewById asks for the first page; a
 * pull-down resets page to 0 and clears localList, and a pull-up moves to the next page while page
 * + 1 < totalPage. Each successful response appends to localList, recomputes totalPage from
 * rowCount, and creates the adapter the first time or notifies it later. A failed request steps
 * page back by one, so the next pull-up asks for the same page again.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.CreditCardAdapter;
import com.velvaren.credit.bean.CreditCardInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 描述： 申卡进度查询
 **/
public class CApplyCreditProActivity extends CBaseActivity {
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Holds the rows of every page loaded so far; the adapter and the item click handler both
     * index this one list.
     */
    List<CreditCardInfo.ReturnValueBean.ListBean> localList = new ArrayList<CreditCardInfo.ReturnValueBean.ListBean>();
    private PullToRefreshGridView creditBank;
    private CreditCardAdapter creditOrderAdapter;
    /**
     * Zero-based index sent as pageIndex; totalPage comes from the most recent successful
     * response.
     */
    private int page = 0;
    private int totalPage;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_credit_bank);
        setImmerseLayout(findViewById(R.id.rl_credit_layout));
        context = this;
        // getCreditList sends nothing while this queue is null.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
    }

    @Override
    protected void findViewById() {
        TextView baseTitle = (TextView) findViewById(R.id.common_title);
        baseTitle.setText("申卡进度查询");
        creditBank = (PullToRefreshGridView) findViewById(R.id.credit_bank);
        // The first page is requested as soon as the views are found.
        getCreditList();
    }

    /**
     * 下拉刷新，上啦加载
     */
    @Override
    protected void setListener() {
        creditBank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                //下拉刷新
                if (localList != null && creditOrderAdapter != null) {
                    localList.clear();
                    creditOrderAdapter.notifyDataSetChanged();
                }
                page = 0;
                getCreditList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //上拉加载
                if (page + 1 < totalPage) {
                    creditOrderAdapter.notifyDataSetChanged();
                    page++;  //有数据再添加
                    getCreditList();
                } else {
                    // The refresh indicator is closed and the toast shown in this runnable, 500 ms
                    // after the pull.
                    creditBank.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            creditBank.onRefreshComplete();
                            showShortToast("没有更多数据了");
                        }
                    }, 500);
                }
            }
        });
        creditBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentTag = new Intent(context, CommonWebViewActivity.class);
                // position indexes localList, which holds the items of every page loaded.
                intentTag.putExtra("url", localList.get(position).getInquiryResultUrl());
                intentTag.putExtra("title", getResources().getString(R.string.introduce_ddj));
                intentTag.putExtra("isShowTitle", false);
                startActivity(intentTag);
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    public CreditCardInfo cardListvo;

    private void getCreditList() {
        if (requestQueue != null) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex", page + "");
            map.put("pagesize", "10");
            map.put("timespan", timespan);
            // The sign covers pageIndex, the fixed page size "10", timespan and sKey in that
            // order; for page 2 the input starts "210" followed by the timespan.
            map.put("sign", CipherUtil.generatePassword(page + "" + "10" + timespan + AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/GetAllBanks",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // The indicator is closed on every response, whether or not Result is
                            // 1.
                            creditBank.onRefreshComplete();
                            // Each response appends its page; a pull-down clears the list first.
                            // If result is null, cardListvo keeps whatever the previous response
                            // set.
                            if (result != null) {
                                cardListvo = new Gson().fromJson(result, new TypeToken<CreditCardInfo>() {
                                }.getType());
                            }
                            if (cardListvo.getResult() == 1) {
                                localList.addAll(cardListvo.getReturnValue().getList());
                                int rowCount = cardListvo.getReturnValue().getPage().getRowCount();
                                // Divides by 10.0 to match the pagesize sent; rowCount 0 gives 0
                                // pages and rowCount 21 gives ceil(2.1) = 3.
                                Double v = Math.ceil(rowCount / 10.0);
                                totalPage = v.intValue();
                                if (creditOrderAdapter == null) {
                                    // The adapter is created only once, over localList, which the
                                    // item clicks index.
                                    creditOrderAdapter = new CreditCardAdapter(mContext, localList);
                                    creditBank.setAdapter(creditOrderAdapter);
                                } else {
                                    creditOrderAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showShortToast(cardListvo.getMsg());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 若没有网络链接会走到错误回调
                    creditBank.onRefreshComplete();
                    // Undoes the increment made by a pull-up, so a retry requests the same page;
                    // page 0 is never taken below zero.
                    if (page > 0) {
                        page--;
                    }
                    showShortToast("网络异常，请稍后重试");
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }
}
