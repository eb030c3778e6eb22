/*
 * Shows a paged list of hot credit cards, fetched ten at a time from the GetHotCreaditCards
 * endpoint, with pull-to-refresh and pull-up loading through BGARefreshLayout. getcreditList
 * builds a signed GET request for the current page. Its response appends items to localList, which
 * the HomeCardAdapter wraps directly, and sets totalPage from the server's row count. Refresh
 * resets page and the list before fetching again, load-more advances page only while pages remain,
 * and the error callback steps page back so the same page is asked for again. Tapping a card opens
 * its apply URL for a user with an id, or the login screen otherwise.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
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
import com.velvaren.credit.adapter.HomeCardAdapter;
import com.velvaren.credit.bean.CardListvo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CHotCardActivity extends CBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView commonTitle;
    private ListView lvHotCard;
    /**
     * Holds the last parsed response and is replaced on every successful fetch.
     */
    public CardListvo cardListvo;
    private RequestQueue requestQueue;
    private BGARefreshLayout bgaRefresh;
    /**
     * Zero-based index of the page most recently requested; it is sent as pageIndex and is part of
     * the sign input.
     */
    private int page = 0;
    /**
     * Page count from the latest response; load-more uses it to stop at the last page.
     */
    private int totalPage;
    /**
     * Accumulates items across pages. The adapter is built over this same list, so appending or
     * clearing here changes what it shows after notifyDataSetChanged, and click positions index
     * into it.
     */
    List<CardListvo.ReturnValueEntity.ListEntity> localList = new ArrayList<CardListvo.ReturnValueEntity.ListEntity>();
    private HomeCardAdapter homeCardAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_hotcard);
        setImmerseLayout(findViewById(R.id.rootview));
        // getcreditList skips the request entirely while this queue is null, so it must be set
        // before the first fetch.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, CHotCardActivity.this);
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText("热门信用卡");
        lvHotCard = (ListView) findViewById(R.id.lv_hot_card);
        bgaRefresh = (BGARefreshLayout) findViewById(R.id.bga_refresh);
    }

    @Override
    protected void setListener() {
        lvHotCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An empty user id or the value "-1" counts as not logged in and routes to
                // CLoginActivity instead of the apply page.
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                    Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                    // position indexes localList because the adapter shows that list in the same
                    // order.
                    intent.putExtra("url", localList.get(position).getApplyUrl());
                    intent.putExtra("title", "信用卡申请");
                    intent.putExtra("isShowTitle",true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, CLoginActivity.class));
                }
            }
        });

    }

    @Override
    protected void processLogic() {
        // The first page is requested before the delegate is set; the delegate only handles later
        // pulls by the user.
        getcreditList();
        initFresh();
    }

    private void initFresh() {
        // Registers this activity so that pull gestures call onBGARefreshLayoutBeginRefreshing and
        // onBGARefreshLayoutBeginLoadingMore.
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
            // The page size is fixed at 10 both here and in the totalPage arithmetic below, so
            // changing one means changing the other.
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex", "" + page);
            map.put("pagesize", "10");
            map.put("timespan", timespan);
            // The sign is built from the parameter values joined in order (pageIndex, pagesize,
            // timespan) and then AppConfig.sKey; page 2 gives "2" + "10" + timespan + key.
            map.put("sign", CipherUtil.generatePassword(page + "" + "10" + timespan + AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/GetHotCreaditCards", new Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    // Both indicators are ended because the same callback serves refresh and
                    // load-more, whichever gesture started the request.
                    bgaRefresh.endRefreshing();
                    bgaRefresh.endLoadingMore();
                    MyLog.d("dd", "text--------" + text);
                    cardListvo = new Gson().fromJson(text,
                            new TypeToken<CardListvo>() {
                            }.getType());
                    // Items are appended, not replaced: refresh clears localList first, while
                    // load-more keeps the earlier pages.
                    localList.addAll(cardListvo.getReturnValue().getList());
                    int totalCount = cardListvo.getReturnValue().getPage().getRowCount();

                    // Rounds up to whole pages. 23 rows gives 23 / 10.0 = 2.3, ceil 3, so pages 0
                    // to 2 exist; 0 rows gives 0 pages.
                    Double ceil = Math.ceil(totalCount / 10.0);
                    totalPage = ceil.intValue();
                    if (cardListvo.getResult() == 1) {
                        // The adapter is created once, on the first successful response. After
                        // that it is only notified, since it already holds localList.
                        if (homeCardAdapter == null) {
                            homeCardAdapter = new HomeCardAdapter(mContext, localList);
                            lvHotCard.setAdapter(homeCardAdapter);
                        } else {
                            homeCardAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bgaRefresh.endRefreshing();
                    bgaRefresh.endLoadingMore();
                    // Undoes the increment load-more made before this request, so the next pull
                    // asks for the same page; page 0 stays 0.
                    if (page > 0) {
                        page--;
                    }
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }, map);

            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Clearing the list and notifying before the request keeps the list view from showing
        // stale rows while the first page reloads.
        page = 0;
        localList.clear();
        if (homeCardAdapter != null) {
            homeCardAdapter.notifyDataSetChanged();
        }
        getcreditList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // With totalPage 3 and page 1, 1 < 2 holds and page 2 is fetched. At page 2 (2 < 2 is
        // false), or with totalPage 0, the else branch runs.
        if (page < totalPage - 1) {
            homeCardAdapter.notifyDataSetChanged();
            page++;
            getcreditList();
        } else {
            // With no page left, the footer is closed after a 2000 ms delay and a completion toast
            // is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgaRefresh.endLoadingMore();
                    Toast.makeText(mContext, "上拉加载完成", Toast.LENGTH_SHORT).show();
                }
            }, 2000);
        }
        // Returning true tells BGARefreshLayout that loading has begun, so its footer stays until
        // endLoadingMore is called here or in the request callbacks.
        return true;
    }

}
