package com.velvaren.credit.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Colours every occurrence of a highlight text inside a whole text:
 * new StringFormatUtil(ctx, whole, highlight, R.color.x).fillColor().getResult().
 */
public class StringFormatUtil {
	private SpannableStringBuilder spBuilder;
	private String wholeStr, highlightStr;
	private int color;

	/**
	 * @param colorId colour resource id of the highlight
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorId) {
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.color = context.getResources().getColor(colorId);
	}

	/**
	 * Applies the colour to each occurrence of the highlight text; with an empty whole or
	 * highlight text the result is the whole text uncoloured.
	 */
	public StringFormatUtil fillColor() {
		spBuilder = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
		if (!TextUtils.isEmpty(wholeStr) && !TextUtils.isEmpty(highlightStr)) {
			int start = wholeStr.indexOf(highlightStr);
			while (start >= 0) {
				int end = start + highlightStr.length();
				spBuilder.setSpan(new ForegroundColorSpan(color), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = wholeStr.indexOf(highlightStr, end);
			}
		}
		return this;
	}

	/**
	 * The coloured text; fillColor must have run.
	 */
	public SpannableStringBuilder getResult() {
		return spBuilder;
	}
}
