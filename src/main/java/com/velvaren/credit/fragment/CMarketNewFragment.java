/*
 * Android fragment for a pull-to-refresh screen with two lists: a grid of education entries read
 * from a JSON file path, and a list of hot credit cards fetched with a signed GET request.
 * onCreateView creates the request queue, binds views in initView, then dealLogic sends both
 * requests and attaches the item click handlers, then initFresh installs the refresh header. Both
 * request methods do nothing while requestQueue is null, so the queue must exist before dealLogic
 * runs. The card response is kept in cardListvo, which the list click handler reads later to find
 * the apply URL. A pull-down refresh resends the card request, and load-more is gated by page
 * against totalPage.
 */
package com.velvaren.credit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CHotCard2Activity;
import com.velvaren.credit.activity.CThirdTransitionActivity;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.adapter.EduAppraisalAdapter;
import com.velvaren.credit.adapter.HomeCardAdapter;
import com.velvaren.credit.bean.CardListvo;
import com.velvaren.credit.bean.EduAppraisal;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.MyLog;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMarketNewFragment extends CBaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    EduAppraisalAdapter eduAppraisalAdapter;
    private BGARefreshLayout rlRefresh;
    private GridView gvEdu;
    private ListView lvEdu;
    private HomeCardAdapter homeCardAdapter;
    private RelativeLayout rlEduTitle;
    private List<EduAppraisal> eduAppraisals;
    /**
     * Holds the most recent parsed card response. The list click handler indexes into its list, so
     * the row order must match what HomeCardAdapter was given.
     */
    public CardListvo cardListvo;
    private Context mContext;
    private RequestQueue requestQueue;
    private TextView commonTitle;
    /**
     * page is reset to 0 on pull-down and incremented on load-more. Load-more only increments it
     * while it is below totalPage.
     */
    private int page = 0;
    private int totalPage = 0;
    private int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edu, null);
        // Created before dealLogic runs, because getNetData and getAppraisal check this field and
        // send nothing while it is null.
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, getActivity());

        // initView must come first: dealLogic attaches listeners to gvEdu and lvEdu, and the
        // response callbacks call methods on rlRefresh.
        initView(view);
        dealLogic();
        initFresh();

        // Runs when the device reports a navigation bar, or on API 19 (KitKat) and below. It
        // replaces the title's layout params with full width, wrapped height, horizontal centering
        // and a 10dp top and bottom margin converted to pixels.
        if (Utils.checkDeviceHasNavigationBar(mContext) || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, Utils.dip2px(mContext, 10), 0, Utils.dip2px(mContext, 10));
            commonTitle.setLayoutParams(layoutParams);
        }

        return view;
    }

    private void getNetData() {
        if (requestQueue != null) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<>();
            map.put("pageIndex", "0");
            map.put("pagesize", "4");
            map.put("timespan", timespan);
            // The sign is hashed from the literal "04", the same timespan sent in the query and
            // the configured key. A fresh timespan per call gives each request a different
            // signature.
            map.put("sign", CipherUtil.generatePassword("04" + timespan + AppConfig.sKey));
            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/creaditCard/GetHotCreaditCards", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("dd", "text--------" + text);
                    // Called before parsing in the success callback and also in the error
                    // callback, so the refresh indicator stops whichever way the request ends.
                    rlRefresh.endRefreshing();
                    cardListvo = new Gson().fromJson(text, new TypeToken<CardListvo>() {
                    }.getType());
                    // The adapter is built from the first response. Later responses build a new
                    // adapter over the newly parsed list.
                    if (homeCardAdapter == null) {
                        homeCardAdapter = new HomeCardAdapter(mContext, cardListvo.getReturnValue().getList());
                        lvEdu.setAdapter(homeCardAdapter);
                    } else {
                        homeCardAdapter = new HomeCardAdapter(mContext, cardListvo.getReturnValue().getList());
                        lvEdu.setAdapter(homeCardAdapter);
                        homeCardAdapter.notifyDataSetChanged();
                    }

                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rlRefresh.endRefreshing();
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    /**
     * Starts both network loads and then wires the click handlers. The handlers read eduAppraisals
     * and cardListvo only when tapped, so they are safe to attach before the responses arrive.
     */
    private void dealLogic() {
        getNetData();
        getAppraisal();
        gvEdu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access
             * the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                // Positions line up with eduAppraisals because the grid adapter is built from that
                // same list.
                intent.putExtra("url", eduAppraisals.get(position).getLink());
                intent.putExtra("isShowTitle", true);
                intent.putExtra("title", eduAppraisals.get(position).getName());
                startActivity(intent);
            }
        });
        lvEdu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access
             * the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A user id counts as logged in only if it is non-empty and not "-1". Otherwise
                // the tap opens the login screen instead of the card application page.
                if (!TextUtils.isEmpty(sp.getUserId()) && !sp.getUserId().equals("-1")) {
                    Intent intent = new Intent(mContext, CThirdTransitionActivity.class);
                    // Takes the apply URL of the tapped row from the latest parsed response. The
                    // page title passed on means "credit card application".
                    intent.putExtra("url", cardListvo.getReturnValue().getList().get(position).getApplyUrl());
                    intent.putExtra("isShowTitle", true);
                    intent.putExtra("title", "信用卡申请");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, CLoginActivity.class));
                }
            }
        });
    }

    /**
     * Loads the education entries from a JSON file path with an empty parameter map, so no
     * timespan or sign is sent. A failed request is ignored and the grid stays as it was.
     */
    private void getAppraisal() {
        if (requestQueue != null) {
            Map<String, String> map = new HashMap<>();
            MyRequest postRequest = new MyRequest(Request.Method.GET, "/json/xinDaiAppEdu.json", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String text) {
                    MyLog.d("dd", "text---------" + text);
                    eduAppraisals = new Gson().fromJson(text, new TypeToken<List<EduAppraisal>>() {
                    }.getType());
                    // The grid adapter is created on the first successful response and set on
                    // gvEdu. Later responses only call notifyDataSetChanged on the existing
                    // adapter.
                    if (eduAppraisalAdapter == null) {
                        eduAppraisalAdapter = new EduAppraisalAdapter(mContext, eduAppraisals);
                        gvEdu.setAdapter(eduAppraisalAdapter);
                    } else {
                        eduAppraisalAdapter.notifyDataSetChanged();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }


    private void initFresh() {

        rlRefresh.setDelegate(this);

        // 设置下拉刷新和上拉加载更多的风格
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(mContext, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refreshing_11);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.refresh_refreshing);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.refresh_refreshing);


        // The same refreshing animation is used for both the release-to-refresh state and the
        // refreshing state.
        rlRefresh.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    /**
     * initView registers this fragment as the click listener of the title row, so the only id
     * handled here opens the hot card screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_edu_title:
                Intent intent = new Intent();
                intent.setClass(mContext, CHotCard2Activity.class);
                startActivity(intent);
                break;
        }
    }

    private void initView(View view) {
        rlRefresh = (BGARefreshLayout) view.findViewById(R.id.bga_refresh);
        gvEdu = (GridView) view.findViewById(R.id.gv_edu);
        rlEduTitle = (RelativeLayout) view.findViewById(R.id.rl_edu_title);
        commonTitle = (TextView) view.findViewById(R.id.common_title);
        lvEdu = (ListView) view.findViewById(R.id.lv_edu);
        rlEduTitle.setOnClickListener(this);
    }

    /**
     * A pull-down resets the page counter and reloads only the card list. The education grid is
     * not requested again.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 0;
        getNetData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: with page 0 and totalPage 2, a load-more sets page to 1 and resends the card
        // request. With page equal to totalPage, the else branch runs instead.
        if (page < totalPage) {
            page++;
            getNetData();
        } else {
            // The 100 ms delay on a Handler created on the calling thread lets the load-more
            // footer show briefly before it is closed. It then shows a toast saying there is no
            // more data.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlRefresh.endLoadingMore();
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();

                }
            }, 100);
        }
        // Returns false in both branches.
        return false;
    }
}
