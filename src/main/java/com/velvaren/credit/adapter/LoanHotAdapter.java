/*
 * Shows HotLoanvo entries in the same market_credit_item row layout that LoanAdapter uses. It has
 * its own copy of the ViewHolder, which looks up the same thirteen views. Rows are inflated once
 * and then recycled through the holder stored as the view's tag. getView fills only the logo, the
 * name, the quota, the rate and the remark, passing each value straight from the entry to setText
 * with no formatting and no choice of unit.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.bean.HotLoanvo;

import java.util.ArrayList;
import java.util.List;

public class LoanHotAdapter extends BaseAdapter {

	Context mContext;

	private final LayoutInflater mInflater;

	List<HotLoanvo> entityList;

	/**
	 * Takes an ArrayList but stores it as a List. The list is kept by reference and must be
	 * non-null, since getCount reads its size.
	 */
	public LoanHotAdapter(Context mContext, ArrayList<HotLoanvo>  list) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.entityList = list;
	}

	@Override
	public int getCount() {
		return entityList.size();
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
		LoanHotAdapter.ViewHolder holder;
		if (convertView == null) {
			// This layout is shared with LoanAdapter, so a change to its view ids affects both
			// adapters.
			convertView = mInflater.inflate(R.layout.market_credit_item, null);
			holder = new LoanHotAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LoanHotAdapter.ViewHolder) convertView.getTag();
		}

		// Every entry must be non-null, because its getters are called with no check.
		HotLoanvo loanProductvo = entityList.get(position);

		if (!TextUtils.isEmpty(loanProductvo.getImg())) {
			((CBaseActivity) mContext).displayImage(loanProductvo.getImg(), holder.ivHomeCredit);
		} else {
			// Clearing the image when the URL is empty keeps a recycled row from showing the
			// previous entry's logo.
			CBaseActivity.displayImage(null, holder.ivHomeCredit);
		}
		holder.tvHomeCreditName.setText(loanProductvo.getName());
		// The same name fills both the company view and the product view, so the two lines of the
		// row repeat each other.
		holder.tvHomeCreditProname.setText(loanProductvo.getName());
		// The quota is shown as given, without the integer cast and conversion that LoanAdapter
		// applies to its range.
		holder.tvHomeCreditRange.setText(loanProductvo.getQuota());
		// The rate goes into the rate view and the remark into the market credit view. The limit,
		// apply and loan-time views are never written and keep their layout content.
		holder.tvHomeCreditRates.setText(loanProductvo.getRate());
        holder.tvMarketCredit.setText(loanProductvo.getRemark());

		return convertView;
	}

	public static class ViewHolder {
		public View rootView;
		public ImageView ivHomeCredit;
		public TextView tvHomeCreditName;
		public TextView tvHomeCreditProname;
		public LinearLayout llHomeItemTop;
		public TextView homeCreditRange;
		public TextView tvHomeCreditRange;
		public TextView homeCreditLimit;
		public TextView tvHomeCreditLimit;
		public TextView tvHomeCreditRates;
		public TextView homeCreditRates;
		public TextView tvMarketCredit;
		public TextView tvApply;
		private TextView homeLoanTime;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.ivHomeCredit = (ImageView) rootView.findViewById(R.id.iv_home_credit);
			this.tvHomeCreditName = (TextView) rootView.findViewById(R.id.tv_home_credit_name);
			this.tvHomeCreditProname = (TextView) rootView.findViewById(R.id.tv_home_credit_proname);
			this.llHomeItemTop = (LinearLayout) rootView.findViewById(R.id.ll_home_item_top);
			this.homeCreditRange = (TextView) rootView.findViewById(R.id.home_credit_range);
			this.tvHomeCreditRange = (TextView) rootView.findViewById(R.id.tv_home_credit_range);
			this.homeCreditLimit = (TextView) rootView.findViewById(R.id.home_credit_limit);
			this.tvHomeCreditLimit = (TextView) rootView.findViewById(R.id.tv_home_credit_limit);
			this.tvHomeCreditRates = (TextView) rootView.findViewById(R.id.tv_home_credit_rates);
			this.homeCreditRates = (TextView) rootView.findViewById(R.id.home_credit_rates);
			this.tvMarketCredit = (TextView) rootView.findViewById(R.id.tv_market_credit);
			this.tvApply = (TextView) rootView.findViewById(R.id.tv_apply);
			this.homeLoanTime = (TextView) rootView.findViewById(R.id.home_loan_time);

		}

	}

}
