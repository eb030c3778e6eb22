package com.velvaren.credit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;

import java.util.List;

/**
 * The hot-city grid of the city list. Each cell is the caller's item layout with the city name
 * in its (first) TextView; the city currently chosen is shown in green.
 */
public class CityAdapter extends BaseAdapter {

	private static final int CURRENT_COLOR = Color.parseColor("#12bb7f");
	private static final int NORMAL_COLOR = Color.parseColor("#333333");

	private final LayoutInflater mInflater;
	private final int resource;
	private final List<String> cityNames;
	private final SharePreferenceUtil sp;
	/**
	 * Parallel to cityNames; may be null or shorter, then the name alone marks the current city.
	 */
	private final String[] cityIDs;

	public CityAdapter(Context context, int resource, List<String> cityNames, SharePreferenceUtil sp,
					   String[] cityIDs) {
		this.mInflater = LayoutInflater.from(context);
		this.resource = resource;
		this.cityNames = cityNames;
		this.sp = sp;
		this.cityIDs = cityIDs;
	}

	@Override
	public int getCount() {
		return cityNames.size();
	}

	@Override
	public Object getItem(int position) {
		return cityNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);
			convertView.setTag(findTextView(convertView));
		}
		TextView tvCity = (TextView) convertView.getTag();
		if (tvCity != null) {
			tvCity.setText(cityNames.get(position));
			tvCity.setTextColor(isCurrentCity(position) ? CURRENT_COLOR : NORMAL_COLOR);
		}
		return convertView;
	}

	private boolean isCurrentCity(int position) {
		if (sp == null) {
			return false;
		}
		if (cityIDs != null && position < cityIDs.length && cityIDs[position] != null
				&& cityIDs[position].length() > 0) {
			return cityIDs[position].equals(sp.getCurrentCityID());
		}
		return cityNames.get(position).equals(sp.getCurrentCity());
	}

	/**
	 * The view itself when it is a TextView, else its first TextView descendant.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
