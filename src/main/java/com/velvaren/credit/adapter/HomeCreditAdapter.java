/*
 * Binds loan products to home screen rows: logo, lender, product name, quota range, term, rate
 * with its unit label and the count of successful applicants. Each row's apply button opens
 * CProductDetailActivity with that row's entity under the extra "creditListvo". getItem always
 * returns null and getItemId always returns 0, so the data is reached only through credits by
 * position. The list must be non-null because getCount reads its size directly.
 */
package com.velvaren.credit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velvaren.credit.R;
import com.velvaren.credit.activity.CProductDetailActivity;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.http.MyRequestQueue;
import com.velvaren.credit.util.Arith;
import com.velvaren.credit.util.BitmapCache;

import java.util.List;

public class HomeCreditAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private Activity context;
    List<CreditListvo.ReturnValueEntity.ListEntity> credits;
    private final RequestQueue queue;
    private final ImageLoader imageLoader;
    private int flag;

    public HomeCreditAdapter(Activity context, List<CreditListvo.ReturnValueEntity.ListEntity> credits, int flag) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.credits = credits;
        this.flag = flag;
        this.queue = new MyRequestQueue().getRequestQueue(Request.Method.GET, context);
        // Uses the shared request queue with a fresh BitmapCache, so image caching is per adapter
        // instance.
        this.imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return credits.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_home_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        //使用ImageLoader加载图片
        final CreditListvo.ReturnValueEntity.ListEntity credit = credits.get(position);
        // An empty image URL takes the else branch, where a null URL cancels any pending load on
        // the recycled view instead of showing the previous product's logo.
        if (!TextUtils.isEmpty(credit.getLoanImage())){
            holder.ivHomeCredit.setDefaultImageResId(R.drawable.defult);
            holder.ivHomeCredit.setErrorImageResId(R.drawable.defult);
            holder.ivHomeCredit.setImageUrl(credit.getLoanImage(), imageLoader);
        } else {
            holder.ivHomeCredit.setImageUrl(null, imageLoader);
        }
        holder.tvHomeCreditName.setText(credit.getLoanCompany());
        holder.tvHomeCreditProname.setText(credit.getLoanName());
        // The casts truncate toward zero: quotaMin 500.9 and quotaMax 5000.0 show as "500-5000".
        holder.tvHomeCreditRange.setText((int)credit.getQuotaMin()+"-"+(int)credit.getQuotaMax());
        // loanRate is handled as a fraction: it is multiplied by 100 to go with the percent sign
        // and passed through Arith.round at scale 3, so 0.02 becomes 2 before rounding.
        holder.tvHomeCreditRates.setText(Arith.round(credit.getLoanRate()*100,3)+"%");
        // The "" prefix makes the count a String; an int passed to setText would be read as a
        // string resource id.
        holder.tvApplySucc.setText(""+credit.getApplicantNumOk());
        // The listener is replaced on every bind and captures this row's credit, so a recycled
        // view opens the product it now shows.
        holder.tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(
                        new Intent(context,CProductDetailActivity.class)
                                .putExtra("creditListvo",credit));
            }
        });
        // rateType picks one unit for both the term and the rate label: 1 day, 2 week, 3 month, 4
        // year. Any other value clears the term and puts back the layout's "月利率" label.
        switch (credit.getRateType()) {
            case 1:
                // For example, limitMin 7 and limitMax 30 with rateType 1 show "7-30日".
                holder.tvHomeCreditLimit.setText(credit.getLimitMin() + "-" + credit.getLimitMax() + "日");
                holder.homeCreditRates.setText("日利率");
                break;
            case 2:
                holder.tvHomeCreditLimit.setText(credit.getLimitMin() + "-" + credit.getLimitMax() + "周");
                holder.homeCreditRates.setText("周利率");
                break;
            case 3:
                holder.tvHomeCreditLimit.setText(credit.getLimitMin() + "-" + credit.getLimitMax() + "月");
                holder.homeCreditRates.setText("月利率");
                break;
            case 4:
                holder.tvHomeCreditLimit.setText(credit.getLimitMin() + "-" + credit.getLimitMax() + "年");
                holder.homeCreditRates.setText("年利率");
                break;
            default:
                holder.tvHomeCreditLimit.setText("");
                holder.homeCreditRates.setText("月利率");
                break;
        }
        return convertView;
    }

    /**
     * Views found once per inflated row and kept in its tag for reuse.
     */
    public static class ViewHolder{
        public View rootView;
        public NetworkImageView ivHomeCredit;
        public TextView tvHomeCreditName;
        public TextView tvHomeCreditProname;
        public LinearLayout llHomeItemTop;
        public View vLine;
        public TextView homeCreditRange;
        public TextView tvHomeCreditRange;
        public TextView homeCreditLimit;
        public TextView tvHomeCreditLimit;
        public TextView homeCreditRates;
        public TextView tvHomeCreditRates;
        public TextView tvApplySucc;
        public TextView tvApply;
        public ViewHolder(View rootView){
            this.rootView = rootView;
            this.ivHomeCredit = (NetworkImageView) rootView.findViewById(R.id.iv_home_credit);
            this.tvHomeCreditName = (TextView) rootView.findViewById(R.id.tv_home_credit_name);
            this.tvHomeCreditProname = (TextView) rootView.findViewById(R.id.tv_home_credit_proname);
            this.llHomeItemTop = (LinearLayout) rootView.findViewById(R.id.ll_home_item_top);
            this.vLine = rootView.findViewById(R.id.v_line);
            this.homeCreditRange = (TextView) rootView.findViewById(R.id.home_credit_range);
            this.tvHomeCreditRange = (TextView) rootView.findViewById(R.id.tv_home_credit_range);
            this.homeCreditLimit = (TextView) rootView.findViewById(R.id.home_credit_limit);
            this.tvHomeCreditLimit = (TextView) rootView.findViewById(R.id.tv_home_credit_limit);
            this.homeCreditRates = (TextView) rootView.findViewById(R.id.home_credit_rates);
            this.tvHomeCreditRates = (TextView) rootView.findViewById(R.id.tv_home_credit_rates);
            this.tvApplySucc = (TextView) rootView.findViewById(R.id.tv_apply_succ);
            this.tvApply = (TextView) rootView.findViewById(R.id.tv_apply);
        }
    }
}
