/*
 * Builds a bottom sheet entirely in code: builder() creates the views and the Dialog, the set
 * methods and addSheetItem record the title, cancel behaviour and choices, and show() turns the
 * recorded choices into rows before showing. setTitle, setCancelable and setCanceledOnTouchOutside
 * use views or the dialog that only builder() creates, so they must follow it. The title flag
 * decides whether the first row gets a divider. Each row's click calls its listener with the row's
 * 1-based position and then dismisses the dialog; the cancel button only dismisses.
 */
package com.velvaren.credit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of choices with a cancel button, built in code:
 * new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..)...show().
 * The listener of an item gets its 1-based position (the first item added is 1).
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout lLayoutContent;
	private ScrollView sLayoutContent;
	/**
	 * Set by setTitle and never cleared, so once a title is given the first row keeps its divider
	 * on every later show.
	 */
	private boolean showTitle = false;
	/**
	 * Stays null until the first addSheetItem; setSheetItems treats null and empty alike and shows
	 * no rows.
	 */
	private List<SheetItem> sheetItemList;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Builds the dialog; call it first.
	 */
	public ActionSheetDialog builder() {
		// Every size below goes through dp, so the 8 used for padding is 16 pixels at density 2.
		int pad = dp(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		// The rounded white card holds the title and the rows; the cancel button is a separate
		// card below it, spaced by a top margin of pad.
		sheet.setBackgroundDrawable(rounded(Color.WHITE));

		txtTitle = new TextView(context);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.parseColor("#8F8F8F"));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txtTitle.setPadding(pad, dp(12), pad, dp(12));
		txtTitle.setVisibility(View.GONE);
		sheet.addView(txtTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		sLayoutContent = new ScrollView(context);
		sLayoutContent.setFadingEdgeLength(0);
		lLayoutContent = new LinearLayout(context);
		lLayoutContent.setOrientation(LinearLayout.VERTICAL);
		sLayoutContent.addView(lLayoutContent, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The scroll view is added with LinearLayout.LayoutParams, which setSheetItems relies on
		// when it casts them to raise the height for long lists.
		sheet.addView(sLayoutContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView txtCancel = new TextView(context);
		txtCancel.setText("取消");
		txtCancel.setGravity(Gravity.CENTER);
		txtCancel.setTextColor(Color.parseColor("#037BFF"));
		txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtCancel.setTypeface(Typeface.DEFAULT_BOLD);
		txtCancel.setBackgroundDrawable(pressable(true));
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(45));
		cancelParams.topMargin = pad;
		root.addView(txtCancel, cancelParams);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// The window is made transparent and pinned bottom-left with zero offsets and the full
		// screen width in pixels, so only the two cards show, edge to edge at the bottom.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		dialogWindow.setAttributes(lp);
		return this;
	}

	/**
	 * Needs builder() first, since txtTitle is created there; the text is shown as given.
	 */
	public ActionSheetDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds a choice below the earlier ones.
	 *
	 * @param strItem  text of the choice
	 * @param color    its text colour, Blue when null
	 * @param listener gets the 1-based position of the choice; the sheet closes after a click
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
										  OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		// Items keep the order they are added, and that order becomes the position passed to the
		// listener.
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * Lays out the added choices and shows the sheet.
	 */
	public void show() {
		// Rows are rebuilt from sheetItemList on each show, so items added after an earlier show
		// appear the next time.
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		// Clearing first keeps a repeated show from adding the same rows twice.
		lLayoutContent.removeAllViews();
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}
		int size = sheetItemList.size();
		// More than 7 choices scroll within half of the screen height.
		if (size >= 7) {
			// The height is set only for long lists; shorter lists keep WRAP_CONTENT and the sheet
			// grows with its rows.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayoutContent.getLayoutParams();
			params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
			sLayoutContent.setLayoutParams(params);
		}
		// The loop counts from 1 so that index, captured per row, is the 1-based position; a list
		// of three items gives the listeners 1, 2 and 3.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			SheetItem sheetItem = sheetItemList.get(i - 1);
			final OnSheetItemClickListener listener = sheetItem.itemClickListener;

			// With no title, two items give one line, between them; with a title they give two,
			// one under the title as well.
			if (showTitle || i > 1) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				lLayoutContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}

			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setPadding(dp(8), 0, dp(8), 0);
			// A null colour falls back to Blue, the only entry of SheetItemColor.
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(Color.parseColor(color.getName()));
			textView.setBackgroundDrawable(pressable(false));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the click then only closes the sheet.
					if (listener != null) {
						listener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			lLayoutContent.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
		}
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: at density 1.5, dp(45) is 67.5 + 0.5 = 68.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private GradientDrawable rounded(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(8));
		return drawable;
	}

	/** White (rounded when alone) with a light grey pressed state. */
	private StateListDrawable pressable(boolean roundedCorners) {
		StateListDrawable states = new StateListDrawable();
		// Rows use transparent squares so the rounded white card shows through them; only the
		// cancel button, standing alone, draws its own rounded background.
		if (roundedCorners) {
			states.addState(new int[] { android.R.attr.state_pressed }, rounded(Color.parseColor("#EAEAEA")));
			states.addState(new int[] {}, rounded(Color.WHITE));
		} else {
			states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#EAEAEA")));
			states.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		}
		return states;
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		/** The colour as "#RRGGBB". */
		public String getName() {
			return name;
		}
	}
}
