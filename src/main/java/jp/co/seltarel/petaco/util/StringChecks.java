package jp.co.seltarel.petaco.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 文字列判定用クラス
 */
public final class StringChecks extends StringUtils {

	/**
	 * 文字列判定<br>
	 * 入力文字列がnull / 空白のみ / "null"の場合TrueとなるStatic処理
	 * @param text 入力文字列
	 * @return 判定結果
	 */
	public static boolean isNullOrBlankText(String text) {
		// The literal "null", compared ignoring case, counts as blank as well.
		return text == null
			|| text.trim().length() == 0
			|| "null".equalsIgnoreCase(text);
	}

	/**
	 * 入力された文字列がNullか否かの判定を行う
	 * @param sequence 文字列
	 * @return 判定結果
	 */
	public static boolean isNullOrEmpty(CharSequence sequence) {
		// The name says "empty", but blank text and "null" also return true.
		return sequence == null ? true : isNullOrBlankText(sequence.toString());
	}

	/**
	 * 入力された文字列が空白のみか否かの判定を行う
	 * @param str 入力された文字列
	 * @return 判定結果
	 */
	public static boolean isWhitespaceOnly(String str) {
		boolean result = true;
		if (!isNullOrBlankText(str))
		{
			/*
			 * str が Null ではない場合の判定
			 */
			char[] chars = str.toCharArray();
			int si = 0;
			int ei = chars.length;

			// 半角スペースと全角スペース
			for (; (si < ei) && (chars[si] <= ' ' || chars[si] == '　'); ++si);
			// Trims ASCII control characters, spaces and the full-width space from both ends.
			for (; (si < ei) && (chars[ei-1] <= ' ' || chars[ei-1] == '　'); --ei);

			String s = (si > 0 || ei < chars.length) ? str.substring(si, ei) : str;
			result = (s.length() == 0);
		}

		return result;
	}

	/**
	 * URL判定メソッド
	 * @param str URL文字列
	 * @return 判定結果
	 */
	public static boolean isHttpUrl(String str) {
		// Accepts http, https and ftp; characters outside this set, such as non-ASCII ones, fail
		// the match.
		final String pattern = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
		// A null str throws NullPointerException.
		return str.matches(pattern);
	}
}
