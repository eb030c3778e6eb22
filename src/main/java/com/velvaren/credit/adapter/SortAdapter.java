package com.velvaren.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.view.CitySortModel;

import java.util.List;

/**
 * The city list sorted by pinyin. The first row of each letter carries the letter as a header;
 * a section is the letter's character, so the side bar can jump to it.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private final LayoutInflater mInflater;

	/**
	 * Held by reference, already sorted by PinyinComparator.
	 */
	private List<CitySortModel> list;

	public SortAdapter(Context mContext, List<CitySortModel> list) {
		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sort_city, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CitySortModel model = list.get(position);
		int section = getSectionForPosition(position);
		// The header shows only on the first row of its letter.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(String.valueOf((char) section));
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.getName());
		return convertView;
	}

	/**
	 * The letter a row is filed under as a char, '#' when it has none.
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		if (letters == null || letters.length() == 0) {
			return '#';
		}
		return Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * The first row filed under the letter section (a char), or -1 when no row is.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvName;

		ViewHolder(View rootView) {
			tvLetter = (TextView) rootView.findViewById(R.id.tv_sort_letter);
			tvName = (TextView) rootView.findViewById(R.id.tv_sort_city_name);
		}
	}
}
