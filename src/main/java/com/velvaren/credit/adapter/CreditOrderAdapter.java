/*
 * Fills a list of loan orders, one row per CreditOrderInfo, with product image, name and
 * description, amount, term, rate, application status and creation time. For each row, getView
 * first picks a rate label and a term unit from the rate type. The status branch then uses that
 * unit to build the term text and decides whether the rate and the failure reason show. The unit
 * lives in the time field, which all rows share, so it is reset at the start of each bind. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.velvaren.credit.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CAllOrderActivity;
import com.velvaren.credit.bean.CreditOrderInfo;

import java.util.List;

/**
 * 类的介绍：信用贷订单适配器
 */
public class CreditOrderAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Must be a CAllOrderActivity whenever an order has a product image, since getView casts it to
     * call displayImage; it also supplies the status colours.
     */
    private Activity context;
    private List<CreditOrderInfo> credits;
    /**
     * Term unit for the row being bound; it is only meaningful between its reset and the end of
     * the same getView call.
     */
    private String time;

    public CreditOrderAdapter(Activity context, List<CreditOrderInfo> credits) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.credits = credits;
    }

    @Override
    public int getCount() {
        return credits.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_credit_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CreditOrderInfo credit = credits.get(i);

        if(!TextUtils.isEmpty(credit.getProductImg())){
            ((CAllOrderActivity) context).displayImage(credit.getProductImg(), holder.ivOrderCredit);
        }else{
            CAllOrderActivity.displayImage(null, holder.ivOrderCredit); // also drops a pending load
        }
        // A null or empty name or description is cleared rather than skipped, so a recycled row
        // does not keep the previous order's text.
        if(!TextUtils.isEmpty(credit.getProductName())){
            holder.tvOrderCreditName.setText(credit.getProductName());
        }else{
            holder.tvOrderCreditName.setText("");
        }
        if(!TextUtils.isEmpty(credit.getPDescription())){
            holder.tvOrderCreditProname.setText(credit.getPDescription());
        }else{
            holder.tvOrderCreditProname.setText("");
        }

        // Without this reset, a row whose rate type is null or outside 1 to 4 would append the
        // unit left over from the row bound before it.
        time = "";
        // The monthly label is the default; it stays when the rate type is null or not 1 to 4, and
        // the term then has no unit.
        holder.orderCreditRates.setText("贷款月利率");
        // Example: rate type 2 with a loan date of 6 sets the weekly label and the unit 周, so the
        // term reads "6周".
        if (credit.getSuccRateType() != null) {
            if (credit.getSuccRateType() == 1) {
                holder.orderCreditRates.setText("贷款日利率");
                time = "日";
            } else if (credit.getSuccRateType() == 2) {
                holder.orderCreditRates.setText("贷款周利率");
                time = "周";
            } else if (credit.getSuccRateType() == 3) {
                holder.orderCreditRates.setText("贷款月利率");
                time = "个月";
            } else if (credit.getSuccRateType() == 4) {
                holder.orderCreditRates.setText("贷款年利率");
                time = "年";
            }
        }

        if(credit.getAmount()!=null){
            // The empty-string concatenation converts the amount to text.
            holder.tvOrderCreditRange.setText(credit.getAmount()+"");
        }else{
            holder.tvOrderCreditRange.setText("");
        }

        if (credit.getSuccState() != null) {
            // State 0 is pending: no rate is shown yet, and the term is the loan date with the
            // unit.
            if (credit.getSuccState() == 0) {
                holder.tvOrderApplySucc.setText("审核中");
                holder.tvOrderApplySucc.setTextColor(context.getResources().getColor(R.color.title_color));
                holder.tvOrderCreditRates.setText("--");
                holder.tvOrderCreditLimit.setText(credit.getLoanDate() + time);
                holder.llNoPass.setVisibility(View.GONE);
            } else if (credit.getSuccState() == 1) {
                holder.tvOrderApplySucc.setText("已完成");
                holder.tvOrderApplySucc.setTextColor(context.getResources().getColor(R.color.green_text));
                holder.tvOrderCreditLimit.setText(credit.getSuccMonth() + time);
                if (credit.getSuccRate() != null) {
                    holder.tvOrderCreditRates.setText(credit.getSuccRate() * 100 + "%");
                } else {
                    holder.tvOrderCreditRates.setText("--");
                }
                // Hidden in the pending and completed branches because a recycled row may have
                // shown a failed order.
                holder.llNoPass.setVisibility(View.GONE);
            } else{
                holder.tvOrderApplySucc.setText("未通过");
                holder.tvOrderApplySucc.setTextColor(context.getResources().getColor(R.color.red_text));
                holder.tvOrderCreditRates.setText("--");
                holder.llNoPass.setVisibility(View.VISIBLE);
                holder.tvOrderCreditLimit.setText(credit.getLoanDate() + time);
                if(!TextUtils.isEmpty(credit.getResultDescription())){
                    holder.tvFailTip.setText("未通过原因："+credit.getResultDescription());
                }else{
                    holder.tvFailTip.setText("未通过原因：--");
                }
            }

        }

        if(!TextUtils.isEmpty(credit.getCreateTime())){
            // Replaces every T, so a stamp with a T between date and time reads with a space
            // there.
            holder.tvOrderCreditTime.setText(credit.getCreateTime().replace("T"," "));
        }else{
            holder.tvOrderCreditTime.setText("");
        }


        return convertView;
    }

    /**
     * Some fields map to differently named ids: tvOrderCreditRange holds tv_order_credit_num and
     * tvOrderApplySucc holds credit_deal_status.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivOrderCredit;
        public TextView tvOrderCreditName;
        public TextView tvOrderCreditProname;
        public View vLine;
        public TextView tvOrderCreditRange;
        public TextView tvOrderCreditLimit;
        public TextView orderCreditRates;
        public TextView tvOrderCreditRates;
        public TextView tvOrderApplySucc;
        public TextView tvOrderCreditTime;
        public TextView tvFailTip;
        public LinearLayout llNoPass;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivOrderCredit = (ImageView) rootView.findViewById(R.id.iv_order_credit);
            this.tvOrderCreditName = (TextView) rootView.findViewById(R.id.tv_order_credit_name);
            this.tvOrderCreditProname = (TextView) rootView.findViewById(R.id.tv_order_credit_proname);
            this.vLine = rootView.findViewById(R.id.v_line);
            this.tvOrderCreditRange = (TextView) rootView.findViewById(R.id.tv_order_credit_num);
            this.tvOrderCreditLimit = (TextView) rootView.findViewById(R.id.tv_order_credit_limit);
            this.orderCreditRates = (TextView) rootView.findViewById(R.id.order_credit_rates);
            this.tvOrderCreditRates = (TextView) rootView.findViewById(R.id.tv_order_credit_rates);
            this.tvOrderApplySucc = (TextView) rootView.findViewById(R.id.credit_deal_status);
            this.tvOrderCreditTime = (TextView) rootView.findViewById(R.id.credit_time);
            this.tvFailTip = (TextView) rootView.findViewById(R.id.tv_fail_tip);
            this.llNoPass = (LinearLayout) rootView.findViewById(R.id.ll_no_pass);
        }

    }
}
