/*
 * Turns a dimension string into a pixel value for the given DisplayMetrics. A regular expression
 * splits it into a number and a unit, the unit picks a TypedValue unit type, and
 * TypedValue.applyDimension does the conversion; the int form rounds that float.
 */
package jp.co.seltarel.petaco.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 寸法文字列 ("12sp", "4.0dip", "10px" ...) を解析する。
 */
public final class DimensionUtils {

	/**
	 * Accepts surrounding whitespace, an optional minus and a fraction without leading digits
	 * (".5sp"), but not "12." or upper-case units.
	 */
	private static final Pattern DIMENSION = Pattern.compile("^\\s*(-?[0-9]*\\.?[0-9]+)\\s*(px|dp|dip|sp|pt|in|mm)\\s*$");

	private DimensionUtils() {
	}

	/**
	 * Throws IllegalArgumentException for a string without a known unit.
	 */
	public static float parseDimensionFloat(String text, DisplayMetrics metrics) {
		Matcher m = DIMENSION.matcher(text);
		if (!m.matches()) {
			throw new IllegalArgumentException("not a dimension: " + text);
		}
		float value = Float.parseFloat(m.group(1));
		String unit = m.group(2);
		int type;
		if ("px".equals(unit)) {
			type = TypedValue.COMPLEX_UNIT_PX;
		} else if ("sp".equals(unit)) {
			type = TypedValue.COMPLEX_UNIT_SP;
		} else if ("pt".equals(unit)) {
			type = TypedValue.COMPLEX_UNIT_PT;
		} else if ("in".equals(unit)) {
			type = TypedValue.COMPLEX_UNIT_IN;
		} else if ("mm".equals(unit)) {
			type = TypedValue.COMPLEX_UNIT_MM;
		} else {
			// Reached by both "dp" and "dip", since the pattern admits no other unit; for example,
			// "4.0dip" becomes 4 times the display density.
			type = TypedValue.COMPLEX_UNIT_DIP;
		}
		return TypedValue.applyDimension(type, value, metrics);
	}

	/**
	 * Rounded to whole pixels, like getDimensionPixelSize.
	 */
	public static int parseDimensionPixels(String text, DisplayMetrics metrics) {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
		return Math.round(parseDimensionFloat(text, metrics));
	}
}
