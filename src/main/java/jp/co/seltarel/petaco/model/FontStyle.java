/*
 * Pairs a typeface with a text size, given either directly or taken from a FontType through its
 * getTypeface and getTextSize.
 */
package jp.co.seltarel.petaco.model;

import android.graphics.Typeface;

import jp.co.seltarel.petaco.constants.FontType;

/**
 * フォントスタイル
 *
 */
public final class FontStyle {

	/** タイプフェイス */
	private Typeface typeface;

	/** サイズ */
	private float size;

	public FontStyle(int id, Typeface typeface, float size) {

		this.typeface = typeface;
		this.size = size;
	}

	public FontStyle(FontType fontType) {
		this(fontType.getId(), fontType.getTypeface(), fontType.getTextSize());
	}

	public Typeface getTypeface() {
		return this.typeface;
	}

	public float getSize() {
		return this.size;
	}
}
