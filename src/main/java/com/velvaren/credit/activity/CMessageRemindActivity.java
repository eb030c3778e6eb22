/*
 * Shows the user's message reminders as a paged pull-to-refresh list, loaded ten rows per page
 * from the api/sys/pushmessage endpoint. getMessageList builds a signed GET request for the
 * current page. Its success handler appends the parsed rows to noticeList, which the adapter
 * displays, and recomputes totalPage from the server's row count. Pull-down clears the list and
 * fetches page 0 again, while pull-up moves to the next page only while more pages remain. A
 * failed request swaps the list for a no-network panel, from which the user can retry or open
 * wireless settings.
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

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.MessageRemindAdapter;
import com.velvaren.credit.bean.MessageInfo;
import com.velvaren.credit.bean.MessageInfoBean;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.parse.MessageInfoParse;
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
 * 消息提醒
 */
public class CMessageRemindActivity extends CBaseActivity implements View.OnClickListener {

    private TextView commonTitle;
    private ImageView leftIcon;
    private PullToRefreshListView messagesListview;
    private RelativeLayout rl_no_net;
    private LinearLayout llGoSetting;
    private ImageView ivNoNet;

    /**
     * Holds this activity; onClick uses it to reach the package manager and to start the settings
     * screen.
     */
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Backing list shared with msgAdapter, which holds this same instance, so notifyDataSetChanged
     * reflects in-place changes; it is created in loadViewLayout, which therefore has to run
     * before any response arrives.
     */
    private List<MessageInfo> noticeList;
    /**
     * Created lazily by the first response that leaves noticeList non-empty, and null until then.
     */
    private MessageRemindAdapter msgAdapter;
    /**
     * Zero-based page index, sent both as pageindex and inside the sign string.
     */
    private int page = 0;
    private int totalCount;
    private TextView noMessageText;
    /**
     * Ceiling of RowCount divided by 10, computed on each successful response and 0 before the
     * first one.
     */
    private int totalPage = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message_remind);
        setImmerseLayout(findViewById(R.id.ll_mess_layout));
        context = this;
        noticeList = new ArrayList<MessageInfo>();
    }

    @Override
    protected void findViewById() {
        // 实例化volley
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, this);

        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.fragment_my_message_remind);

        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        messagesListview = (PullToRefreshListView) findViewById(R.id.messages_listview);
        rl_no_net = (RelativeLayout) findViewById(R.id.rl_no_net);
        llGoSetting = (LinearLayout) findViewById(R.id.ll_go_setting);
        ivNoNet = (ImageView) findViewById(R.id.iv_no_net);

        noMessageText = (TextView) findViewById(R.id.no_message_text);

        // The first page is requested as soon as the views are bound, because the response
        // callbacks touch these views.
        getMessageList();
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        llGoSetting.setOnClickListener(this);
        ivNoNet.setOnClickListener(this);

        messagesListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes the refetched page 0 replace the shown rows instead of
                // being appended after them; when no adapter exists yet, nothing has been shown
                // and the clear is skipped.
                if (null != noticeList && null != msgAdapter) {
                    noticeList.clear();
                    msgAdapter.notifyDataSetChanged();
                }
                page = 0;
                getMessageList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages run from 0 to totalPage - 1; e.g. RowCount 23 gives totalPage 3, so from
                // page 1 the test 1 < 2 fetches page 2, while on page 2 it falls to the else
                // branch; with RowCount 0 no further page is ever fetched.
                if (page < totalPage - 1) {
                    msgAdapter.notifyDataSetChanged();
                    page++;
                    getMessageList();
                } else {
                    // With no more pages, the refresh indicator is ended after a 500 ms delay and
                    // a no-more-data toast is shown.
                    messagesListview.postDelayed(new Runnable() {
                        public void run() {
                            messagesListview.onRefreshComplete();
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

    /**
     * 分页获取消息
     */
    private void getMessageList() {
        Map<String, String> map = new HashMap<String, String>();

        // Computed once, so the identical value goes into both the map and the sign.
        final String timespan = Utils.getTimespan();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("timespan", timespan);
        map.put("pagesize", "10");
        map.put("pageindex", page + "");
        map.put("type", "7");
        // The signed string repeats the parameter values in the order userid, temppass, pagesize,
        // pageindex, type, timespan, then appends AppConfig.sKey; any change to a parameter above
        // must be mirrored here or the sign will not match it.
        String sign = CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd() + "10" + page + "7" + timespan + AppConfig.sKey);
        map.put("sign", sign);

        MyRequest postRequest = new MyRequest(Request.Method.GET, "api/sys/pushmessage", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Any delivered response hides the no-network panel and stops the refresh
                // indicator; if Result is not "1", the list is left unchanged and no message is
                // shown.
                rl_no_net.setVisibility(View.GONE);
                messagesListview.setVisibility(View.VISIBLE);
                messagesListview.onRefreshComplete();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("Result").equals("1")) {
                        //解析
                        MessageInfoParse mip = new MessageInfoParse();
                        MessageInfoBean mib = mip.parseJSON(response);
                        totalCount = Integer.parseInt(mib.paging.RowCount);
                        // Floating-point division rounds a partial page up: 23 / 10.0 = 2.3, whose
                        // ceiling is 3.
                        Double d = Math.ceil(totalCount / 10.0);
                        totalPage = d.intValue();
                        // Rows are appended, not replaced, so earlier pages stay visible; only
                        // onPullDownToRefresh clears them.
                        noticeList.addAll(mib.list);
                        if (null != noticeList && noticeList.size() > 0) {
                            messagesListview.setVisibility(View.VISIBLE);
                            noMessageText.setVisibility(View.GONE);
                            if (null == msgAdapter) {
                                msgAdapter = new MessageRemindAdapter(CMessageRemindActivity.this, noticeList);
                                messagesListview.setAdapter(msgAdapter);
                            } else {
                                msgAdapter.notifyDataSetChanged();
                            }
                        } else {
                            messagesListview.setVisibility(View.GONE);
                            noMessageText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection-type failures get the no-network toast; every other Volley error gets
                // the general network toast.
                if (error instanceof NetworkError || error instanceof NoConnectionError) {
                    showShortToast(R.string.no_net_tip);
                } else {
                    showShortToast(R.string.net_tip);
                }
                rl_no_net.setVisibility(View.VISIBLE);
                messagesListview.setVisibility(View.GONE);
                messagesListview.onRefreshComplete();
            }
        }, map);
        requestQueue.add(postRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.iv_no_net:
                // Retrying requests the current page again, and its rows are appended to whatever
                // is already in noticeList.
                getMessageList();
                break;
            case R.id.ll_go_setting:
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // Settings are started only when an activity resolves the intent, since
                // startActivity would otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
