/*
 * News list screen with pull-to-refresh and paging. onCreateView finds the views, sends the first
 * page request, and wires item clicks and the refresh header. Each response ends any running
 * refresh or load-more animation, recomputes the page count from the row count, and appends the
 * items to newsBeans, which backs the adapter. Pulling down clears the list and restarts at page
 * 0, loading more advances page until the last one, and tapping an item opens its detail page in a
 * web view.
 */
package com.velvaren.credit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.adapter.NewsAdapter;
import com.velvaren.credit.bean.FinanceBean;
import com.velvaren.credit.bean.Financevo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.FinanceParse;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CDiscoveryFragment extends CBaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout rlRefresh;
    private ImageView leftIcon;
    private TextView commonTitle;
    private ListView lvDiscover;
    private NewsAdapter newsAdapter;
    /**
     * Total row count reported by the server, used only to derive totalPage.
     */
    private int totalCount;
    /**
     * Zero-based index of the page to request; it is sent as the page parameter and folded into
     * the sign.
     */
    private int page = 0;
    private int totalPage = 0;
    /**
     * Accumulates every fetched page. The adapter is built on this same list, so clearing or
     * appending here changes the rows shown once notifyDataSetChanged runs.
     */
    private List<Financevo> newsBeans = new ArrayList<>();
    private Context mContext;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, null);
        // The queue must exist before getNetData below adds the first request to it.
        requestQueue=new MyRequestQueue().getRequestQueue(Request.Method.GET,getActivity());
        initView(view);
        // The request is asynchronous, so dealLogic and initFresh finish before any response
        // arrives. The callback relies on rlRefresh, which initView has already found.
        getNetData();
        dealLogic();
        initFresh();
        // On devices with a navigation bar, or on API 19 and below, the title gets a centered,
        // full-width layout with 10dp top and bottom margins converted to pixels.
        if(Utils.checkDeviceHasNavigationBar(mContext) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, Utils.dip2px(mContext,10),0, Utils.dip2px(mContext,10));
            commonTitle.setLayoutParams(layoutParams);
        }
        return view;
    }

    private void getNetData() {
        Map<String, String> map = new HashMap<>();
        // The timespan is generated once and reused in both the parameters and the sign input, so
        // the two always match.
        String timespan = Utils.getTimespan();
        map.put("timespan", timespan);
        map.put("CategoryId", "19002");
        map.put("page", page + "");
        map.put("pagesize", "10");
        // The sign input concatenates CategoryId, page, pagesize and timespan in that order, then
        // AppConfig.sKey; for page 2 it starts with "19002210" followed by the timespan. Changing
        // any parameter value means changing this string the same way.
        map.put("sign", CipherUtil.generatePassword("19002"+page+"10" + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/newscontent/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                FinanceParse financeParse = new FinanceParse();
                try {
                    FinanceBean financeBean = financeParse.parseJSON(s);
                    // Both end calls run on success and on a JSON failure alike, so whichever
                    // animation started the request stops.
                    rlRefresh.endLoadingMore();
                    rlRefresh.endRefreshing();
                    if (financeBean != null) {
                        totalCount=Integer.parseInt(financeBean.paging.RowCount);
                        // Ten rows per page, rounded up: a RowCount of 25 gives ceil(2.5) = 3
                        // pages, indexes 0 to 2.
                        Double ceil = Math.ceil(totalCount/10.0);
                        totalPage=ceil.intValue();
                        // Items are appended, not replaced. A refresh clears the list before its
                        // request, so pages are not duplicated.
                        newsBeans.addAll(financeBean.list);
                        // An empty result leaves the adapter unset, so the list stays blank until
                        // a page returns items.
                        if (newsBeans.size() > 0) {
                            dealData(newsBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rlRefresh.endLoadingMore();
                    rlRefresh.endRefreshing();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors only stop the animations; newsBeans and page keep their current values.
                rlRefresh.endLoadingMore();
                rlRefresh.endRefreshing();
            }
        }, map);
        requestQueue.add(postRequest);
    }

    private void dealData(List<Financevo> newsBeans) {
        // The newsBeans passed in is the field itself, so after the first non-empty page only
        // notifyDataSetChanged on the existing adapter is needed.
        if (newsAdapter == null) {
            newsAdapter =new NewsAdapter(mContext,newsBeans);
            lvDiscover.setAdapter(newsAdapter);
        }else{
            newsAdapter.notifyDataSetChanged();
        }
    }


    private  void dealLogic() {
        lvDiscover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position i is used directly as an index into newsBeans, which matches
                // while the ListView has no header views.
                Financevo  financevo = newsBeans.get(i);
                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                // The detail URL is AppConstant.newsDetail with the item's Id appended. The title,
                // description and image URL are passed as share data, and both boolean extras are
                // passed as true.
                intent.putExtra("url", AppConstant.newsDetail+financevo.Id);
                intent.putExtra("title", "资讯详情");
                intent.putExtra("shareTitle", financevo.Title);
                intent.putExtra("shareContent", financevo.Description);
                intent.putExtra("imageUrl", financevo.ImgUrl);
                intent.putExtra("isShowTitle", true);
                intent.putExtra("isShare", true);
                startActivity(intent);
            }
        });
    }

    private void initFresh() {
        rlRefresh.setDelegate(this);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);
        rlRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void onClick(View view) {

    }

    private void initView(View view) {
        rlRefresh = (BGARefreshLayout) view.findViewById(R.id.bga_refresh);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        lvDiscover = (ListView) view.findViewById(R.id.lv_discover);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resets to the first page and empties the shared list before the request, so the response
        // repopulates from scratch. Notifying first removes the stale rows from the screen
        // meanwhile.
        page = 0;
        newsBeans.clear();
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        getNetData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // More is fetched while page is below the last zero-based page, totalPage - 1. Otherwise the
        // footer is closed after 100 ms and a toast shows.
        if (page < totalPage - 1) {
            // totalPage starts at 0, so this branch is taken only after a response has set it to 2
            // or more.
            newsAdapter.notifyDataSetChanged();
            // page is incremented before getNetData so that the request asks for the next page.
            page++;
            getNetData();
        } else {
            // The Handler uses the calling thread's looper, which is the UI thread for this layout
            // callback, so endLoadingMore and the toast run there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlRefresh.endLoadingMore();
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }, 100);
        }
        return false;
    }
}
