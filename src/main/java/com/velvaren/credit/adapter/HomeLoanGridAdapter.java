/*
 * Fills fragment_home_child cells from a list of LoanProductvo, one cell per entry. A new cell is
 * inflated and given a ViewHolder tag only when no convertView comes back; otherwise the cached
 * holder is reused. Each call writes all five text views and then sets or clears the image, so
 * none of these views keeps a value from the cell's earlier item. getCount reads the size of the
 * list passed to the constructor, which is kept by reference.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.bean.LoanProductvo;

import java.util.List;

public class HomeLoanGridAdapter extends BaseAdapter {

	Context mContext;

	private final LayoutInflater mInflater;

	List<LoanProductvo> entityList;

	/**
	 * The list must be non-null. The context must be a CBaseActivity whenever an entry has an
	 * image URL, because getView casts it to that type in that branch.
	 */
	public HomeLoanGridAdapter(Context mContext, List<LoanProductvo> loanProductvos) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.entityList = loanProductvos;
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
		HomeLoanGridAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_home_child, null);
			holder = new HomeLoanGridAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HomeLoanGridAdapter.ViewHolder) convertView.getTag();
		}

		// Unlike HomeHotAdapter, this method makes no null check, so every entry in the list must
		// be non-null before its getters are called.
		LoanProductvo loanProductvo = entityList.get(position);
		holder.loan_name.setText(loanProductvo.getName());
		holder.tvLoanRate.setText(loanProductvo.getRate());
		holder.tvLoanEdu.setText(loanProductvo.getQuota());
		holder.tvLoanMark.setText(loanProductvo.getRemark());
		holder.tvLoanSucc.setText(loanProductvo.getAttr());
		// With no image URL the image view is cleared, so a recycled cell does not keep the
		// previous item's picture.
		if (!TextUtils.isEmpty(loanProductvo.getImg())) {
			((CBaseActivity) mContext).displayImage(loanProductvo.getImg(),holder.ivLeastLoan);
		} else {
			CBaseActivity.displayImage(null, holder.ivLeastLoan); // also drops a pending load
		}

		return convertView;
	}

	public static class ViewHolder {
		/**
		 * These fields are private, but the enclosing adapter can still read them, because Java
		 * lets an outer class reach a nested class's private members.
		 */
		private TextView loan_name;
		private TextView tvLoanRate;
		private TextView tvLoanEdu;
		private TextView tvLoanMark;
		private TextView tvLoanSucc;
		private ImageView ivLeastLoan;

		public ViewHolder(View rootView) {
			this.ivLeastLoan = (ImageView) rootView.findViewById(R.id.iv_least_loan);
			this.loan_name = (TextView) rootView.findViewById(R.id.tv_least_loan_name);
			this.tvLoanRate = (TextView) rootView.findViewById(R.id.tv_least_loan_rate);
			this.tvLoanEdu = (TextView) rootView.findViewById(R.id.tv_least_loan_edu);
			this.tvLoanMark = (TextView) rootView.findViewById(R.id.tv_least_loan_mark);
			this.tvLoanSucc = (TextView) rootView.findViewById(R.id.tv_least_succ);
		}

	}

}
