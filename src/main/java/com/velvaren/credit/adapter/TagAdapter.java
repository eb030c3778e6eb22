package com.velvaren.credit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hhl.library.OnInitSelectedPosition;
import com.velvaren.credit.bean.NameImage;
import com.velvaren.credit.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags of a FlowTagLayout filter (items are Strings, or NameImage loan types shown by name).
 * It tells the layout which tags start selected: the positions in a comma list such as "1,3",
 * and items whose value (a String's text, a NameImage's type) is in a second comma list.
 * <p>
 * The screens store positions in two ways: the three-argument form and the credit card filters
 * (tagType 2 to 6) store them counted from 1; the loan filters built with four arguments (tagType
 * 0, loan type, and 1, loan term) store them counted from 0.
 */
public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

	private static final int SELECTED_COLOR = Color.parseColor("#12bb7f");
	private static final int NORMAL_COLOR = Color.parseColor("#333333");

	private final Context mContext;
	private final List<T> mDataList = new ArrayList<T>();
	private final Set<Integer> selectedPositions;
	private final Set<String> selectedValues;

	/**
	 * tagType is the kind of filter: 0 loan type, 1 loan term, 2 annual fee, 3 currency, 4 card
	 * organisation, 5 privilege, 6 bank. selected holds the selected positions counted from 1,
	 * e.g. "1,3".
	 */
	public TagAdapter(Context context, int tagType, String selected) {
		this.mContext = context;
		this.selectedPositions = toPositions(selected, 1);
		this.selectedValues = new HashSet<String>();
	}

	/**
	 * selectedPositions is counted from 0 for tagType 0 and 1, from 1 for the others;
	 * selectedValues lists the values of further items to select.
	 */
	public TagAdapter(Context context, int tagType, String selectedPositions, String selectedValues) {
		this.mContext = context;
		this.selectedPositions = toPositions(selectedPositions, tagType == 0 || tagType == 1 ? 0 : 1);
		this.selectedValues = toValues(selectedValues);
	}

	/**
	 * Adds the items after those already held and redraws the tags.
	 */
	public void onlyAddAll(List<T> datas) {
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
			TextView tag = (TextView) convertView.findViewById(R.id.tv_tag);
			styleTag(tag);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tv_tag);
		textView.setText(textOf(getItem(position)));
		return convertView;
	}

	@Override
	public boolean isSelectedPosition(int position) {
		if (selectedPositions.contains(position)) {
			return true;
		}
		return position >= 0 && position < mDataList.size()
				&& selectedValues.contains(valueOf(mDataList.get(position)));
	}

	private static String textOf(Object item) {
		if (item instanceof NameImage) {
			return ((NameImage) item).name;
		}
		return String.valueOf(item);
	}

	private static String valueOf(Object item) {
		if (item instanceof NameImage) {
			return String.valueOf(((NameImage) item).type);
		}
		return String.valueOf(item);
	}

	/**
	 * A selected tag is green on pale green, the others dark grey on white with a grey border.
	 */
	private void styleTag(TextView tag) {
		float density = mContext.getResources().getDisplayMetrics().density;
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.WHITE);
		normal.setStroke((int) density, Color.parseColor("#DDDDDD"));
		normal.setCornerRadius(3 * density);
		GradientDrawable selected = new GradientDrawable();
		selected.setColor(Color.parseColor("#E7F8F1"));
		selected.setStroke((int) density, SELECTED_COLOR);
		selected.setCornerRadius(3 * density);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_selected}, selected);
		background.addState(new int[]{android.R.attr.state_checked}, selected);
		background.addState(new int[]{}, normal);
		tag.setBackground(background);
		tag.setTextColor(new ColorStateList(
				new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
				new int[]{SELECTED_COLOR, SELECTED_COLOR, NORMAL_COLOR}));
	}

	/**
	 * The numbers of a comma list, turned into positions counted from 0.
	 */
	private static Set<Integer> toPositions(String list, int base) {
		Set<Integer> positions = new HashSet<Integer>();
		for (String value : toValues(list)) {
			try {
				positions.add(Integer.parseInt(value) - base);
			} catch (NumberFormatException e) {
				// Not a position; ignored.
			}
		}
		return positions;
	}

	private static Set<String> toValues(String list) {
		Set<String> values = new HashSet<String>();
		if (list != null) {
			for (String value : list.split(",")) {
				if (value.trim().length() > 0) {
					values.add(value.trim());
				}
			}
		}
		return values;
	}
}
