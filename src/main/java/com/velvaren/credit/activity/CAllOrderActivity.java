/*
 * Lists the signed-in user's loan orders page by page in a pull-to-refresh list, and shows hot
 * loans instead when the user has none. onResume resets page to 0 and calls getOrderList, which
 * sends a signed GET with page size 10 and appends each page to credits, the list the order
 * adapter shows. Pull-down reloads from page 0 and pull-up asks for the next page while pages
 * remain. A network error swaps in the no-network view, whose icon retries. getHotLoanList runs
 * when the order list comes back empty or the second list is pulled; tapping one of its rows opens
 * CProductDetailActivity.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.adapter.CreditOrderAdapter;
import com.velvaren.credit.adapter.HomeCreditAdapter;
import com.velvaren.credit.bean.CreditInfoBean;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.CreditOrder;
import com.velvaren.credit.bean.CreditOrderInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.parse.CreditInfoParse;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CAllOrderActivity extends CBaseActivity implements View.OnClickListener {

    private TextView commonTitle;
    private ImageView leftIcon;
    private RequestQueue requestQueue; // 网络请求队列
    private List<CreditOrderInfo> credits;
    private PullToRefreshListView creditListview,adviceCreditListView;
    private Context context;
    /**
     * The request callbacks swap these panels with the order list: the success path shows the list
     * or rl_noOrder, and the error path shows rl_no_net.
     */
    private RelativeLayout rl_no_net,rl_noOrder;
    private LinearLayout llGoSetting;
    private ImageView ivNoNet,ivNoOrder;
    /**
     * page is the zero-based index of the last requested order page. totalCount and totalPage come
     * from the last successful response and bound pull-up.
     */
    private int page = 0;
    private int totalCount = 0;
    private int totalPage = 0;
    /**
     * Holds the last parsed hot-loan response; the advice adapter is built from its list, and the
     * item click reads that same list by position.
     */
    public CreditListvo creditListvo;
    private TextView noNoOrderText,noNoOrderTip;

    /**
     * Paging state for the advice list, compared in its pull-up handler.
     */
    private int pageNew =0;
    private int totalCountNew = 0;
    private int totalPageNew = 0;
    private CreditOrderAdapter creditOrderAdapter;
    private HomeCreditAdapter homeCreditAdapter;
    private CreditListvo.ReturnValueEntity mCredit;
    private CreditOrder creditOrder;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_order);
        setImmerseLayout(findViewById(R.id.order_layout));
        // Created here, before any request; getOrderList and getHotLoanList do nothing while it is
        // null.
        requestQueue = new MyRequestQueue().getRequestQueue(
                Request.Method.GET, this);
        // Created once and kept for the life of the activity. The order adapter is built over this
        // same instance, so it must be cleared and filled in place, not replaced.
        credits = new ArrayList<CreditOrderInfo>();
        context = this;
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView) findViewById(R.id.common_title);
        commonTitle.setText(R.string.all_order);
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
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        llGoSetting.setOnClickListener(this);
        ivNoNet.setOnClickListener(this);
        creditListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the reload empties the view at once; the null checks cover a
                // pull that happens before the first adapter exists.
                if (credits != null && creditOrderAdapter!=null) {
                    credits.clear();
                    creditOrderAdapter.notifyDataSetChanged();
                }
                page = 0;
                getOrderList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A further page is requested only while page + 1 is below totalPage. Otherwise the
                // spinner is closed after 500 ms with a "no more data" toast.
                if (page + 1 < totalPage) {
                    creditOrderAdapter.notifyDataSetChanged();
                    page++;
                    getOrderList();
                } else {
                    creditListview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            creditListview.onRefreshComplete();
                            showShortToast("没有更多数据了");
                        }
                    }, 500);
                }
            }
        });
        adviceCreditListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Notifies only when a non-empty hot-loan list is already bound; a successful
                // reload then replaces the adapter anyway.
                if (homeCreditAdapter != null && creditListvo != null && creditListvo.getReturnValue() != null && creditListvo.getReturnValue().getList().size() > 0) {
                    homeCreditAdapter.notifyDataSetChanged();
                }
                pageNew = 0;
                getHotLoanList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pageNew < totalPageNew) {
                    homeCreditAdapter.notifyDataSetChanged();
                    page++;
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

        adviceCreditListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the tapped hot-loan row itself, under the key creditListvo, to the detail
                // screen.
                Intent deailIntent = new Intent(mContext, CProductDetailActivity.class);
                deailIntent.putExtra("creditListvo", creditListvo.getReturnValue().getList().get(position));
                startActivity(deailIntent);
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    private void getOrderList() {
        if (requestQueue != null) {
            // Read once, so the timespan sent in the map and the one inside the sign string are
            // equal.
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<String, String>();

            // Captures the page this request is for. Both callbacks compare it with the current
            // page and drop a reply for a page no longer wanted, e.g. a page 1 reply arriving
            // after a pull-down has reset page to 0.
            final int requestPage = page;
            map.put("userid",sp.getUserId());
            map.put("temppass", sp.getTempPasswd());
            map.put("pageIndex", page + "");
            map.put("pagesize", "10");
            map.put("timespan", timespan);
            // Joins userid, temppass, page and the page size in map order, then the timespan and
            // AppConfig.sKey, and passes the result through CipherUtil.generatePassword. For page
            // 2 the middle part reads 2 then 10. Changing any parameter means changing this string
            // to match.
            map.put("sign",
                    CipherUtil.generatePassword((sp.getUserId()) + sp.getTempPasswd() + page  + "10"+ timespan
                            + AppConfig.sKey));

            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetLoanList", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    if (requestPage != page) {
                        return;
                    }
                    // A reply for the current page hides the no-network view and ends the pull
                    // spinner before Result is looked at.
                    rl_no_net.setVisibility(View.GONE);
                    creditListview.setVisibility(View.VISIBLE);
                    creditListview.onRefreshComplete();
                    if(null!=s){
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A Result of 1 means success. Otherwise the reply is checked for the
                            // session error code, then falls back to showing its Msg text. A reply
                            // missing these keys throws JSONException, which is only logged.
                            if (jsonObject.getInt("Result") == 1) {
                                CreditInfoParse creditInfoParse = new CreditInfoParse();
                                CreditInfoBean creditInfoBean = creditInfoParse.parseJSON(s);
                                totalCount = Integer.parseInt(creditInfoBean.page.RowCount);
                                // Rounds up to whole pages of 10. A RowCount of 23 gives 2.3 and a
                                // totalPage of 3, so pull-up allows pages 0, 1 and 2.
                                Double ceil = Math.ceil((double) totalCount/ Double.valueOf("10"));
                                totalPage = ceil.intValue();
                                // Each successful response appends its page; the first page
                                // starts the list again. The adapter holds this same list, so
                                // notifying it is enough to refresh the view.
                                if (page == 0) {
                                    credits.clear();
                                }
                                credits.addAll(creditInfoBean.list);
                                // The size check covers the whole accumulated list. An empty first
                                // page shows the no-order view, while an empty later page leaves
                                // the earlier rows on screen.
                                if(null!=credits&&credits.size()>0){
                                    creditListview.setVisibility(View.VISIBLE);
                                    rl_noOrder.setVisibility(View.GONE);
                                    rl_no_net.setVisibility(View.GONE);
                                    // Built on the first non-empty page and reused afterwards,
                                    // since it already refers to credits.
                                    if(creditOrderAdapter==null){
                                        creditOrderAdapter = new CreditOrderAdapter(CAllOrderActivity.this,credits);
                                        creditListview.setAdapter(creditOrderAdapter);
                                    }else{
                                        creditOrderAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    creditListview.setVisibility(View.GONE);
                                    rl_noOrder.setVisibility(View.VISIBLE);
                                    rl_no_net.setVisibility(View.GONE);
                                    // With no orders at all, the hot-loan list is fetched to fill
                                    // the empty state.
                                    getHotLoanList();
                                }
                            }else if(jsonObject.getString("errorCode").equals("9996")){
                                Toast.makeText(CAllOrderActivity.this,R.string.relogin,Toast.LENGTH_SHORT).show();
                                sp.clear();
                                Intent intent = new Intent();
                                intent.setAction("com.yod.movie.all.loginout");
                                mContext.sendBroadcast(intent);
                                intent.setClass(mContext, CLoginActivity.class);
                                mContext.startActivity(intent);
                            }else{
                                showShortToast(new JSONObject(s).getString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (requestPage != page) {
                        return;
                    }
                    // A network error hides the list and the no-order view and shows the
                    // no-network view, without changing page or the loaded rows.
                    creditListview.onRefreshComplete();
                    creditListview.setVisibility(View.GONE);
                    rl_noOrder.setVisibility(View.GONE);
                    rl_no_net.setVisibility(View.VISIBLE);
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    /**
     * Fetches four hot loans with pageIndex always 0, whatever pageNew holds. The sign string
     * starts with "04", the pageIndex and pagesize values joined, followed by the timespan and
     * AppConfig.sKey.
     */
    private void getHotLoanList() {

        if (requestQueue != null) {
            String timespan = Utils.getTimespan();
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex", 0 + "");
            map.put("pagesize", "4");
            map.put("timespan", timespan);
            map.put("sign", CipherUtil.generatePassword("04" + timespan + AppConfig.sKey));

            MyRequest postRequest = new MyRequest(Request.Method.GET, "api/xindai/GetHotLoan", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {
                    adviceCreditListView.onRefreshComplete();
                    if (null != s) {
                        Gson gson = new Gson();
                        // Replaces the creditListvo field before Result is checked, and the item
                        // click reads whatever this field now holds.
                        creditListvo = gson.fromJson(s,
                                new TypeToken<CreditListvo>() {
                                }.getType());
                        if (creditListvo.getResult() == 1) {
                            if (homeCreditAdapter == null) {
                                // Both branches build a new adapter over the returned list and set
                                // it, so each successful reply rebinds the list instead of
                                // notifying the old adapter.
                                homeCreditAdapter = new HomeCreditAdapter((CBaseActivity) context, creditListvo.getReturnValue().getList(), 0);
                                adviceCreditListView.setAdapter(homeCreditAdapter);
                            } else {
                                homeCreditAdapter = new HomeCreditAdapter((CBaseActivity) context, creditListvo.getReturnValue().getList(), 0);
                                adviceCreditListView.setAdapter(homeCreditAdapter);
                            }
                        } else {
                            showShortToast(creditListvo.getMsg());
                        }
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors only close the spinner and show a toast; the list already bound stays
                    // as it was.
                    adviceCreditListView.onRefreshComplete();
                    showShortToast("网络连接失败");
                }
            }, map);
            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Tapping the no-network icon retries the current page, not page 0. The settings row opens
        // wireless settings only if some activity resolves the intent; otherwise the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.iv_no_net:
                getOrderList();
                break;
            case R.id.ll_go_setting:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // processLogic is empty, so this is also the first load. It runs on every return to the
        // screen and loads the first page again.
        page = 0;
        getOrderList();
    }
}
