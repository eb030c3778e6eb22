/*
 * Binds LoanProductvo.ListEntity records into rows of the home_hot_item layout, one row per list
 * entry. getView inflates a row only when no recycled view is handed back, caches its child views
 * in a ViewHolder stored as the row's tag, and then fills the image and three text views from the
 * entry at that position. The adapter keeps the caller's list by reference, so its size drives
 * getCount.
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

public class HomeHotAdapter extends BaseAdapter {

	Context mContext;

	private final LayoutInflater mInflater;

	List<LoanProductvo.ListEntity> entityList;

	/**
	 * The list must be non-null because getCount reads its size. The context must be a
	 * CBaseActivity whenever an entry has an image URL, because getView casts it to that type to
	 * load the image.
	 */
	public HomeHotAdapter(Context mContext, List<LoanProductvo.ListEntity> loanProductvos) {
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
		HomeHotAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_hot_item, null);
			holder = new HomeHotAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HomeHotAdapter.ViewHolder) convertView.getTag();
		}

		LoanProductvo.ListEntity loanProductvo = entityList.get(position);

		// A null entry skips all binding, so a recycled row keeps whatever it showed last.
		if (loanProductvo != null) {
			if (!TextUtils.isEmpty(loanProductvo.getImg())) {
				((CBaseActivity) mContext).displayImage(loanProductvo.getImg(),holder.ivHomeHot);
			} else {
				CBaseActivity.displayImage(null, holder.ivHomeHot); // also drops a pending load
			}
			holder.tvLoanName.setText(loanProductvo.getName());
			holder.tvLeastSucc.setText(loanProductvo.getAttr());
			// Joins three fields with slashes: remark "A", rate "5%" and quota "8000" give
			// "A/5%/8000". A null part prints as "null".
			holder.tvHomeHotMark.setText(loanProductvo.getRemark()+"/"+loanProductvo.getRate()+
					"/"+loanProductvo.getQuota());
		}
		return convertView;
	}

	public static class ViewHolder {
		public View rootView;
		public ImageView ivHomeHot;
		public TextView tvLoanName;
		public TextView tvLeastSucc;
		public TextView tvHomeHotMark;


		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.ivHomeHot = (ImageView) rootView.findViewById(R.id.iv_home_hot);
			this.tvLoanName = (TextView) rootView.findViewById(R.id.tv_loan_name);
			this.tvLeastSucc = (TextView) rootView.findViewById(R.id.tv_least_succ);
			this.tvHomeHotMark = (TextView) rootView.findViewById(R.id.tv_home_hot_mark);

		}

	}

}
