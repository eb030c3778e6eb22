/*
 * Fills a grid with one cell per NameImage, showing its drawable and name. getView inflates
 * item_loan_grid only for a fresh cell, keeps its two views in a ViewHolder stored as the view's
 * tag, and rebinds that holder each time the grid recycles the cell.
 */
package com.velvaren.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.NameImage;

import java.util.List;

/**
 * The grid of loan types: each cell shows a type's icon and name.
 */
public class LoanGridAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged; it must
	 * not be null, because getCount reads its size directly.
	 */
	private List<NameImage> nameImages;

	public LoanGridAdapter(Context mContext, List<NameImage> nameImages) {
		this.mInflater = LayoutInflater.from(mContext);
		this.nameImages = nameImages;
	}

	@Override
	public int getCount() {
		return nameImages.size();
	}

	@Override
	public Object getItem(int position) {
		return nameImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any other convertView is a recycled cell, so its saved holder is reused without
		// repeating the view lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_loan_grid, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NameImage nameImage = nameImages.get(position);
		holder.ivLoanGrid.setImageResource(nameImage.imageRes);
		holder.tvLoanGrid.setText(nameImage.name);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivLoanGrid;
		TextView tvLoanGrid;

		ViewHolder(View rootView) {
			ivLoanGrid = (ImageView) rootView.findViewById(R.id.iv_loan_grid);
			tvLoanGrid = (TextView) rootView.findViewById(R.id.tv_loan_grid);
		}
	}
}
