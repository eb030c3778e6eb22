/*
 * Shows the user's bound bank cards and lets them pick one, make one the default or unbind one.
 * Each row looks up the card's bankId in AppConstant.accBankIds to choose a logo and a name from
 * titleBank, masks the card number and labels the default card. A row tap either just finishes the
 * host activity or returns the tapped card, depending on setFlag. The "set default" label and the
 * delete popup opened by a long press each send a signed GET request built from the user id and
 * temporary password kept in the "CreditLocalCache" preferences. On success the adapter edits
 * bankCardList in place, redraws and broadcasts the change; error code "9996" clears the
 * preferences, broadcasts a logout and opens the login screen.
 */
package com.velvaren.credit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.bean.BankCardInfo;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.http.MyRequest;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.CipherUtil;
import com.velvaren.credit.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HadbankCardListAdapter extends BaseAdapter {

    /**
     * An Activity rather than a plain Context, because rows call finish and setResult on it and
     * the popup dims its window.
     */
    private Activity context;
    private List<BankCardInfo> bankCardList;
    private LayoutInflater mInflater;
    /**
     * Scratch value shared by every getView call; each bind resets it to -1 before the lookup, so
     * one row's match never carries into the next.
     */
    private int bankIdIndex = 0;
    private View delBankPopView;
    /**
     * Rebuilt on every long press; the delete and cancel handlers, the dismiss listener and
     * delateBankCard all act on whichever popup was built last.
     */
    private PopupWindow mdelBankPop;
    private TextView delateNext;
    private TextView cancleNext;
    /**
     * 0 means a row tap only closes the screen; any other value sends the tapped card back to the
     * caller.
     */
    private int setFlag;
    private RequestQueue requestQueue;
    /**
     * Preferences file "CreditLocalCache": supplies userid and temppass for both requests and is
     * wiped when the server answers with error code "9996".
     */
    public SharePreferenceUtil sp;
    /**
     * Display names in the same order as AppConstant.accBankIds and AppConstant.accBankImage;
     * getView uses one index for all three, so a new bank has to go in at the same position in
     * each.
     */
    private String[] titleBank = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行",
            "交通银行", "中国民生银行", "中信银行", "招商银行", "上海浦东发展银行", "平安银行",
            "中国光大银行", "广东发展银行", "华夏银行", "兴业银行", "中国邮政储蓄银行", "杭州银行",
            "上海银行", "宁波银行" };

    public HadbankCardListAdapter(Activity context,
                                  List<BankCardInfo> bankCardList, int setFlag) {
        this.context = context;
        this.bankCardList = bankCardList;
        this.setFlag = setFlag;
        mInflater = LayoutInflater.from(context);
        sp = new SharePreferenceUtil(context, "CreditLocalCache");
    }

    @Override
    public int getCount() {
        // A null list shows as an empty view instead of failing.
        return bankCardList != null ? bankCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return bankCardList != null ? bankCardList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a card is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_hadbank, null);
            viewholder.hadbank_list_item = (RelativeLayout) convertView
                    .findViewById(R.id.hadbank_list_item);
            viewholder.hadbank_head = (ImageView) convertView
                    .findViewById(R.id.iv_hadbank_head);
            viewholder.hadbank_name = (TextView) convertView
                    .findViewById(R.id.tv_hadbank_name);
            viewholder.hadbank_style = (TextView) convertView
                    .findViewById(R.id.tv_hadbank_style);
            viewholder.hadbank_id = (TextView) convertView
                    .findViewById(R.id.tv_hadbank_id);
            viewholder.setDefault = (TextView) convertView
                    .findViewById(R.id.tv_setDefault);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        final BankCardInfo bankCardInfo = (BankCardInfo) getItem(position);

        if (bankCardInfo != null) {
            // Clear the logo and name first so a recycled row whose card has an empty or unknown
            // bankId shows nothing rather than the previous card's bank.
            viewholder.hadbank_head.setImageDrawable(null);
            viewholder.hadbank_name.setText("");
            if (!TextUtils.isEmpty(bankCardInfo.getBankId())) {
                bankIdIndex = -1;
                // Linear scan with no break: if an id appears twice the last match wins, and no
                // match leaves -1 so the cleared logo and name stay.
                for (int i = 0; i < AppConstant.accBankIds.length; i++) {
                    if (AppConstant.accBankIds[i].equals(bankCardInfo.getBankId())) {
                        bankIdIndex = i;
                    }
                }
                if (bankIdIndex >= 0) {
                    viewholder.hadbank_head.setImageResource(AppConstant.accBankImage[bankIdIndex]);
                    viewholder.hadbank_name.setText(titleBank[bankIdIndex]);
                }
            }

            // Keeps the first four and last three characters and masks the middle: for
            // "6222021234567890123" the middle from index 4 up to length minus 3 is
            // "021234567890", which becomes nine asterisks, giving "6222*********123". Numbers of
            // six characters or fewer show as nine asterisks only.
            if (bankCardInfo.getBankCardNumber().length() > 6) {
                String subbk = bankCardInfo.getBankCardNumber().substring(4,
                        bankCardInfo.getBankCardNumber().length() - 3);

                String showbk = bankCardInfo.getBankCardNumber().replaceAll(
                        subbk, "*********");
                viewholder.hadbank_id.setText(showbk);
            } else {
                viewholder.hadbank_id.setText("*********");
            }
            viewholder.hadbank_style.setText(R.string.bank_num_style);

            // Only the label changes; the listener below is set either way, so tapping "已默认" sends
            // the request again.
            if (bankCardInfo.getIsDefault()) {
                viewholder.setDefault.setText("已默认");
            } else {
                viewholder.setDefault.setText("设置默认");
            }
            final String id = bankCardInfo.getId();

            // Listeners are set on every bind, so a recycled row's handlers capture this row's id
            // and position, not the ones it was first built for.
            viewholder.setDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultBank(viewholder, id, position);
                }
            });


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置标记为0时只关闭页面，否则把选中的银行卡返回给上一页
                    if (setFlag == 0) {
                        context.finish();
                    } else {
                        // Reads the card from the list at click time; the guard skips returning a
                        // result when the list has since been emptied.
                        if (bankCardList != null && bankCardList.size() > 0) {
                            BankCardInfo bankCardInfo = bankCardList
                                    .get(position);
                            Intent intent = new Intent();
                            intent.putExtra("bankCardInfo", bankCardInfo);
                            // The caller receives result code 110 with the card under the extra
                            // "bankCardInfo".
                            context.setResult(
                                    110,
                                    intent);
                            context.finish();
                        }
                    }

                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    getPopupWindow(viewholder, id, position);
                    // consumed, so lifting the finger does not also tap the card (closing the list)
                    return true;
                }
            });
        }
        return convertView;
    }

    private void getPopupWindow(ViewHolder viewholder, String id, int positon) {
        // Order matters: showDelBankPop uses the mdelBankPop built here, and the dim applied next
        // is undone only by the dismiss listener set while building.
        initPopuptWindow(id, positon);
        backgroundAlpha(0.3f);
        // Gravity.BOTTOM with zero offsets puts the popup at the bottom of the window; the row
        // view only supplies the window to attach to.
        showDelBankPop(viewholder.hadbank_list_item);
    }

    private void showDelBankPop(View view) {
        if (!mdelBankPop.isShowing()) {
            mdelBankPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPopuptWindow(String id, int position) {
        buildDelBankPop(R.layout.layout_delate_card_pop, id, position);
    }

    private void buildDelBankPop(int resId, final String id, final int position) {
        // Inflated with no parent; the PopupWindow gives it full width and its own content height.
        delBankPopView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                resId, null);
        mdelBankPop = new PopupWindow(delBankPopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mdelBankPop.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.fullscreen_share_bg));
        // Touches outside close the popup, which runs the dismiss listener and restores full
        // brightness.
        mdelBankPop.setOutsideTouchable(true);
        mdelBankPop.setAnimationStyle(R.style.mypopwindow_anim_style);
        delateNext = (TextView) delBankPopView.findViewById(R.id.tv_delate_next);
        cancleNext = (TextView) delBankPopView.findViewById(R.id.tv_cancle_next);
        // Captures the card id and list position from the long press; the delete request and the
        // later removal both use them.
        delateNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delateBankCard(id, position);
            }
        });

        cancleNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdelBankPop.dismiss();
            }
        });
        // The only place the dim from getPopupWindow is undone, so every way of closing the popup
        // has to go through dismiss.
        mdelBankPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        mdelBankPop.update();
        mdelBankPop.setTouchable(true);
        // Focusable so the popup takes key input, including the back key.
        mdelBankPop.setFocusable(true);
    }

    // 解绑银行卡
    private void delateBankCard(final String id, final int pos) {
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
        String url = "api/user/deletebankinfo";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        map.put("bankid", id);
        map.put("timespan", timespan);
        // The sign is CipherUtil.generatePassword over userid, temppass, card id, timespan and
        // AppConfig.sKey concatenated in that order with no separator, built from the same values
        // put in the map; changing a parameter means changing it here too.
        map.put("sign",
                CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd()
                        + id + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject object = new JSONObject(result);
                        // getInt throws JSONException when "Result" is missing or not a number,
                        // which lands in the catch below and shows the failure toast.
                        int flag = object.getInt("Result");
                        if (flag == 1) {
                            // Removes by the position captured at long-press time, then redraws;
                            // the "deleteSuccess" broadcast tells any registered receiver that the
                            // card is gone.
                            bankCardList.remove(pos);
                            notifyDataSetChanged();
                            Toast.makeText(context, "解绑银行卡成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("deleteSuccess");
                            context.sendBroadcast(intent);
                        } else if (object.optString("errorCode").equals("9996")) {
                            Toast.makeText(context, R.string.relogin,
                                    Toast.LENGTH_SHORT).show();
                            // The session is treated as over: clear all local data, broadcast the
                            // logout action, then reuse the same Intent, action still set, with
                            // the login activity as target.
                            sp.clear();// 清空本地数据
                            Intent intent = new Intent();
                            intent.setAction("com.yod.movie.all.loginout");
                            context.sendBroadcast(intent);
                            intent.setClass(context, CLoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "解绑银行卡失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Closes the popup after every parsed reply; a null reply or a Volley
                        // error leaves it open.
                        mdelBankPop.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "解绑银行卡失败",
                            Toast.LENGTH_SHORT).show();
                    mdelBankPop.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection failures get the no-network tip; any other failure, such as a
                // timeout, server error or parse error, gets the general tip.
                if (error instanceof NetworkError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(context, R.string.no_net_tip,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.net_tip, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    /**
     * 更新窗口背景
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.3 dims everything behind the popup, 1
        // restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    // 设置默认银行卡
    private void setDefaultBank(final ViewHolder holder, final String id,
                                final int pos) {
        requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
        String url = "api/user/setbankinfo";
        String timespan = Utils.getTimespan();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", sp.getUserId());
        map.put("temppass", sp.getTempPasswd());
        // Same signing scheme as unbinding, but the card id goes under "id" instead of "bankid".
        map.put("id", id);
        map.put("timespan", timespan);
        map.put("sign",
                CipherUtil.generatePassword(sp.getUserId() + sp.getTempPasswd()
                        + id + timespan + AppConfig.sKey));
        MyRequest postRequest = new MyRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A null reply does nothing: no toast and no change to the list.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int flag = object.getInt("Result");
                        if (flag == 1) {
                            // Marks only the tapped position as default and clears every other
                            // card, so at most one row shows "已默认" after the redraw; tapping
                            // position 2 of four cards leaves only index 2 true.
                            for (int i = 0; i < bankCardList.size(); i++) {
                                if (pos == i) {
                                    bankCardList.get(pos).setIsDefault(true);
                                } else {
                                    bankCardList.get(i).setIsDefault(false);
                                }
                            }
                            Intent intent = new Intent();
                            intent.setAction("setdefaultsuccess");
                            context.sendBroadcast(intent);
                            Toast.makeText(context, "设置默认银行卡成功",
                                    Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        } else if (object.optString("errorCode").equals("9996")) {
                            Toast.makeText(context, R.string.relogin,
                                    Toast.LENGTH_SHORT).show();
                            sp.clear();// 清空本地数据
                            Intent intent = new Intent();
                            intent.setAction("com.yod.movie.all.loginout");
                            context.sendBroadcast(intent);
                            intent.setClass(context, CLoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "设置默认银行卡失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "设置默认银行卡失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(context, R.string.no_net_tip,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.net_tip, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, map);
        requestQueue.add(postRequest);
    }

    /**
     * Row views found once per inflated row and stored in its tag.
     */
    class ViewHolder {
        public RelativeLayout hadbank_list_item;
        public ImageView hadbank_head;
        public TextView hadbank_name;
        public TextView hadbank_style;
        public TextView hadbank_id;
        public TextView setDefault;
    }
}
