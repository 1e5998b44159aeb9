package com.hk.alsalia.comm;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算（四舍五入）
 */
public class Arith {

	/**
	 * Rounds half up to scale decimal places: round(2.345, 2) gives 2.35. A negative scale
	 * counts as 0.
	 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			scale = 0;
		}
		// Going through the decimal text keeps 2.345 from rounding as 2.34499999...
		BigDecimal b = new BigDecimal(Double.toString(v));
		return b.setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The text form of a number rounded half up, with exactly scale decimals: round("1.5", 2)
	 * gives 1.50. Text that is not a number gives 0 at that scale.
	 */
	public static BigDecimal round(String v, int scale) {
		if (scale < 0) {
			scale = 0;
		}
		BigDecimal b;
		try {
			b = new BigDecimal(v.trim());
		} catch (Exception ex) {
			b = BigDecimal.ZERO;
		}
		return b.setScale(scale, RoundingMode.HALF_UP);
	}
}
