package com.velvaren.credit.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for amounts and rates. double alone cannot hold values like 0.1
 * exactly, so rounding goes through BigDecimal.
 */
public class Arith {

	/**
	 * Rounds v half up to scale decimal places: round(1450.45, 1) is 1450.5, round(0.0125 * 100,
	 * 2) is 1.25. scale must not be negative.
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Going through the decimal string of v keeps 0.285 as 0.285 instead of the binary
		// 0.28499999...
		BigDecimal b = new BigDecimal(Double.toString(v));
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * An amount in yuan as shown in lists: below 10000 the plain number ("5000"), from 10000 on in
	 * 万 with at most two decimals and no trailing zeros ("5万", "1.5万", "20万").
	 */
	public static String conversions2W(int amount) {
		if (Math.abs(amount) < 10000) {
			return String.valueOf(amount);
		}
		BigDecimal wan = new BigDecimal(amount).divide(new BigDecimal(10000), 2,
				BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return wan.toPlainString() + "万";
	}
}
