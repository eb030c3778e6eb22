/*
 * Lists hot loan products from the GetHotLoan endpoint in pages of ten, with pull-to-refresh and
 * pull-up loading via BGARefreshLayout. getcreditList sends a signed GET request for the current
 * page. A successful response appends to localList, which the LoanAdapter displays directly, and
 * recomputes totalPage from the row count. Refresh resets page and clears the list before
 * fetching, load-more increments page only while pages remain, and a failed request decrements
 * page so the next pull retries it. Tapping an item passes the whole list entry to
 * CProductDetailActivity.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.LoanAdapter;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CHotLoanActivity extends CBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView commonTitle;
    private ListView lvHotLoan;
    /**
     * Most recent parsed response, overwritten on each successful fetch.
     */
    public CreditListvo creditListvo;
    private RequestQueue requestQueue;
    private BGARefreshLayout bgaRefresh;
    /**
     * Zero-based page last requested; it feeds both pageIndex and the sign.
     */
    private int page = 0;
    /**
     * Total pages from the latest response, which bounds load-more.
     */
    private int totalPage;
    /**
     * Shared with the adapter, so items appended or cleared here appear after a notify, and click
     * positions map straight into it.
     */
    List<CreditListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<CreditListvo.ReturnValueEntity.ListEntity>();
    public LoanAdapter homeCreditAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_hotloan);
        setImmerseLayout(findViewById(R.id.rootview));
        // getcreditList sends nothing while this queue is null, so it has to exist before
        // processLogic fetches.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, CHotLoanActivity.this);
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("热门贷款");
        lvHotLoan = (ListView) findViewById(R.id.lv_hot_loan);
        bgaRefresh = (BGARefreshLayout) findViewById(R.id.bga_refresh);
    }

    @Override
    protected void setListener() {
        lvHotLoan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CProductDetailActivity.class);
                // The list entry itself goes into the intent, so its type must be one
                // Intent.putExtra accepts as an extra. position matches localList because the
                // adapter keeps its order.
                intent.putExtra("creditListvo",localList.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void processLogic() {
        getcreditList();
        // The initial fetch starts before the delegate is attached; later pulls go through the
        // delegate methods.
        initFresh();
    }

    private void initFresh() {
        bgaRefresh.setDelegate(this);
        // 美团样式
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        bgaRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    private void getcreditList() {
        if (requestQueue != null) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex", "" + page);
            map.put("pagesize", "10");
            map.put("timespan", timespan);
            // The sign input joins page, "10" and timespan in parameter order and then appends
            // AppConfig.sKey; any change to these parameters must also change this string.
            map.put("sign", CipherUtil.generatePassword(page + "" + "10" + timespan + AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetHotLoan", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    bgaRefresh.endRefreshing();
                    // One callback serves both gestures, so both indicators are stopped.
                    bgaRefresh.endLoadingMore();
                    MyLog.d("dd", "text--------" + text);
                    creditListvo = new Gson().fromJson(text,
                            new TypeToken<CreditListvo>() {
                            }.getType());
                    // Appends the new page; only a refresh empties the list beforehand.
                    localList.addAll(creditListvo.getReturnValue().getList());
                    int totalCount = creditListvo.getReturnValue().getPage().getRowCount();

                    // 10 rows gives 1.0, so 1 page; 11 rows gives 1.1, ceil 2, so 2 pages.
                    Double ceil = Math.ceil(totalCount / 10.0);
                    totalPage = ceil.intValue();

                    // Only Result 1 creates or notifies the adapter; localList and totalPage are
                    // already updated before this check.
                    if (creditListvo.getResult() == 1) {
                        if (homeCreditAdapter == null) {
                            homeCreditAdapter = new LoanAdapter(CHotLoanActivity.this, localList);
                            lvHotLoan.setAdapter(homeCreditAdapter);
                        } else {
                            homeCreditAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endRefreshing();
                    bgaRefresh.endLoadingMore();
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    // Reverts the page that load-more advanced, so the failed page is requested
                    // again on the next pull.
                    if (page > 0) {
                        page--;
                    }
                }
            }, map);

            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets to the first page and empties the list, notifying first so the view does not keep
        // rows that were removed.
        page = 0;
        localList.clear();
        if (homeCreditAdapter != null) {
            homeCreditAdapter.notifyDataSetChanged();
        }
        getcreditList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // With totalPage 2 and page 0, 0 < 1 holds and page 1 is loaded; at page 1 the else branch
        // runs.
        if (page < totalPage - 1) {
            homeCreditAdapter.notifyDataSetChanged();
            page++;
            getcreditList();
        } else {
            // No more pages: the footer is dismissed after 2000 ms, with no toast here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgaRefresh.endLoadingMore();
                }
            }, 2000);
        }
        // True keeps BGARefreshLayout in its loading state until endLoadingMore runs.
        return true;
    }

}
