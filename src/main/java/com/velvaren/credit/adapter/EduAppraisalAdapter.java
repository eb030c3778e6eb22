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
import com.velvaren.credit.bean.EduAppraisal;

import java.util.List;

/**
 * The education grid of the market tab: each cell shows an item's icon and name. The list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
public class EduAppraisalAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private List<EduAppraisal> eduAppraisals;

	public EduAppraisalAdapter(Context mContext, List<EduAppraisal> eduAppraisals) {
		this.mInflater = LayoutInflater.from(mContext);
		this.eduAppraisals = eduAppraisals;
	}

	@Override
	public int getCount() {
		return eduAppraisals == null ? 0 : eduAppraisals.size();
	}

	@Override
	public Object getItem(int position) {
		return eduAppraisals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_edu_appraisal, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EduAppraisal eduAppraisal = eduAppraisals.get(position);
		// A recycled cell keeps its old icon until the new one loads, so it is cleared first.
		holder.ivEdu.setImageDrawable(null);
		if (!TextUtils.isEmpty(eduAppraisal.getImg())) {
			CBaseActivity.displayImage(eduAppraisal.getImg(), holder.ivEdu);
		}
		holder.tvEdu.setText(eduAppraisal.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivEdu;
		TextView tvEdu;

		ViewHolder(View rootView) {
			ivEdu = (ImageView) rootView.findViewById(R.id.iv_edu_appraisal);
			tvEdu = (TextView) rootView.findViewById(R.id.tv_edu_appraisal);
		}
	}
}
