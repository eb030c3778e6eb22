/*
 * Turns a list of CreditOrderInfo records into list rows, one row per record, using the
 * item_tofinish_order layout. getView inflates a row only when no recycled view is offered. It
 * caches the row's child views in a ViewHolder stored as the view's tag, then writes every field
 * of the order at that position into the row. Each field has an else branch that blanks it,
 * because a recycled row keeps the previous order's values until they are overwritten.
 */
package com.velvaren.credit.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.bean.CreditOrderInfo;

import java.util.List;

/**
 * Row adapter for the credit order list. The Activity passed in must be a CBaseActivity,
 * because getView casts it to load row images.
 */
public class ToFinishOrderAdapter extends BaseAdapter {

    /**
     * Used both to build the inflater and, in getView, as the CBaseActivity that loads row images.
     */
    private  Activity context;
    /**
     * Kept by reference, not copied, so the list's size and contents at draw time decide what
     * appears; it must be non-null because getCount calls size on it.
     */
    private List<CreditOrderInfo> credits;
    private final LayoutInflater mInflater;

    public ToFinishOrderAdapter(Activity context, List<CreditOrderInfo> credits) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.credits = credits;
    }

    @Override
    public int getCount() {
        return credits.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields null, so code that needs a row's order must read it from the list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered; otherwise the holder saved in its
        // tag is reused and no findViewById runs.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tofinish_order, null);
            holder = new ViewHolder(convertView);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CreditOrderInfo credit = credits.get(position);
        // Both branches touch the image view, so a reused row never keeps the picture of the order
        // it showed before.
        if (!TextUtils.isEmpty(credit.getProductImg())) {
            ((CBaseActivity) context).displayImage(credit.getProductImg(), holder.ivOrderCredit);
        } else {
            CBaseActivity.displayImage(null, holder.ivOrderCredit); // also drops a pending load
        }
        if (!TextUtils.isEmpty(credit.getProductName())) {
            holder.tvOrderCreditName.setText(credit.getProductName());
        } else {
            holder.tvOrderCreditName.setText("");
        }

        if (credit.getAmount() != null) {
            // Concatenating with an empty string turns the amount into its string form; for
            // example, 5000 becomes "5000".
            holder.tvOrderCreditNum.setText(credit.getAmount()+"");
        } else {
            holder.tvOrderCreditNum.setText("");
        }

        if (credit.getLoanDate() != null) {
            // The suffix is the Chinese word for months, so a loan date of 12 is shown as 12个月.
            holder.tvLoanTime.setText( credit.getLoanDate() + "个月");
        } else {
            holder.tvLoanTime.setText("");
        }

        if (credit.getSuccRate() != null) {
            // The value is shown unscaled with a percent sign, so 85 becomes 85%.
            holder.tvMonthRate.setText( credit.getSuccRate() + "%");
        } else {
            holder.tvMonthRate.setText("");
        }

        if (!TextUtils.isEmpty(credit.getCreateTime())) {

            // Every uppercase T in the string becomes a space, so a value shaped like dateTtime
            // shows as date time.
            holder.tvApplyTime.setText(credit.getCreateTime().replace("T"," "));
        } else {
            holder.tvApplyTime.setText("");
        }

        return convertView;
    }


    /**
     * Holds a row's child views so they are looked up once per inflated row, not on every bind.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView ivOrderCredit;
        public TextView tvOrderCreditName;
        public TextView tvOrderCreditNum;
        public TextView tvLoanTime;
        public TextView tvMonthRate;
        public TextView tvApplyTime;

        /**
         * The casts assume these ids name an ImageView and TextViews in the layout; a different
         * view type throws ClassCastException when the row is first inflated.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.ivOrderCredit = (ImageView) rootView.findViewById(R.id.iv_order_credit);
            this.tvOrderCreditName = (TextView) rootView.findViewById(R.id.tv_order_credit_name);
            this.tvOrderCreditNum = (TextView) rootView.findViewById(R.id.tv_order_credit_num);
            this.tvLoanTime = (TextView) rootView.findViewById(R.id.tv_loan_time);
            this.tvMonthRate = (TextView) rootView.findViewById(R.id.tv_month_rate);
            this.tvApplyTime = (TextView) rootView.findViewById(R.id.tv_apply_time);
        }
    }
}
