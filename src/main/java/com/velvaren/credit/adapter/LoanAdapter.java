/*
 * Renders credit products from a CreditListvo list as market_credit_item rows, recycling each row
 * through a tagged ViewHolder. For each position, getView loads or clears the logo and writes the
 * company and product names. It then formats the quota range and shows the rate as a percentage.
 * Two numeric codes on the entry, the loan-time type and the rate type, pick the unit text for the
 * payout time, the term range and the rate label. Every branch writes each of these views, so a
 * recycled row does not keep the previous product's values in them.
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
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.util.Arith;

import java.util.List;

public class LoanAdapter extends BaseAdapter {

	Context mContext;

	private final LayoutInflater mInflater;

	List<CreditListvo.ReturnValueEntity.ListEntity> entityList;

	/**
	 * The list is kept by reference and must be non-null. The context must be a CBaseActivity
	 * whenever an entry has a loan image, because getView casts it to load that image.
	 */
	public LoanAdapter(Context mContext, List<CreditListvo.ReturnValueEntity.ListEntity> entityList) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.entityList = entityList;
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
		LoanAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.market_credit_item, null);
			holder = new LoanAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LoanAdapter.ViewHolder) convertView.getTag();
		}

		CreditListvo.ReturnValueEntity.ListEntity credit = entityList.get(position);

		if (!TextUtils.isEmpty(credit.getLoanImage())) {
			((CBaseActivity) mContext).displayImage(credit.getLoanImage(),holder.ivHomeCredit);
		} else {
			CBaseActivity.displayImage(null, holder.ivHomeCredit); // also drops a pending load
		}
		holder.tvHomeCreditName.setText(credit.getLoanCompany());
		holder.tvHomeCreditProname.setText(credit.getLoanName());
		// Both bounds are cast to int, which drops any fraction, so a minimum of 500.9 shows as
		// 500. Only the maximum is passed through Arith.conversions2W. The minimum is printed as
		// the bare integer.
		holder.tvHomeCreditRange.setText((int) credit.getQuotaMin() + "~" + Arith.conversions2W((int) credit.getQuotaMax()));

		// The stored rate is multiplied by 100 before Arith.round is called with 3, and a percent
		// sign is appended to the result. A stored 0.25, for example, is passed in as 25.0.
		holder.tvHomeCreditRates.setText(Arith.round(credit.getLoanRate() * 100.0,3) + "%");
		holder.tvMarketCredit.setText(credit.getLoanRemark());
		// Type 1 counts in hours and type 2 in days. Any other type clears the text.
		if(credit.getLoanTimeType() == 1){
			// With type 1, a minimum of 2 and a maximum of 24, the text is "2~24" followed by the
			// hour suffix.
			holder.homeLoanTime.setText(credit.getLoanTimeMin() + "~" + credit.getLoanTimeMax() + "小时放款");
		}else if(credit.getLoanTimeType() == 2){
			holder.homeLoanTime.setText(credit.getLoanTimeMin() + "~" + credit.getLoanTimeMax() + "天放款");
		}else{
			holder.homeLoanTime.setText("");
		}
		// RateType picks the unit for the term range and the rate label together: 1 day, 2 week, 3
		// month, 4 year. Other values clear the term and put back the layout's "月利率" label.
		switch (credit.getRateType()) {
			case 1:
				// A minimum of 3 and a maximum of 12 show as "3-12" plus the day unit. The term
				// range uses "-", while the payout time above uses "~".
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
		public TextView homeCreditRates;
		public TextView tvHomeCreditRates;
		public TextView tvMarketCredit;
		public TextView tvApply;
		/**
		 * homeLoanTime is private while the other views are public. The adapter can still write it
		 * because it encloses this class.
		 */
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
			this.homeCreditRates = (TextView) rootView.findViewById(R.id.home_credit_rates);
			this.tvHomeCreditRates = (TextView) rootView.findViewById(R.id.tv_home_credit_rates);
			this.tvMarketCredit = (TextView) rootView.findViewById(R.id.tv_market_credit);
			this.tvApply = (TextView) rootView.findViewById(R.id.tv_apply);
			this.homeLoanTime = (TextView) rootView.findViewById(R.id.home_loan_time);
		}

	}

}
