/*
 * A custom view passes one of these arrays to obtainStyledAttributes and reads each value back at
 * its index in the array, so the index comments must match the order of the entries.
 */
package jp.co.seltarel.petaco;

/**
 * Attribute arrays read by the custom views, the part of R.styleable they need. They hold framework
 * attributes, so layouts set them as android:tint, android:maxWidth and android:maxHeight. Each
 * array is in ascending order, as obtainStyledAttributes requires.
 */
public final class StyleableAttributes {

	/** TintableImageView: 0 = tint colour list */
	public static final int[] ATTRS = { android.R.attr.tint };

	/** BoundedLinearLayout: 0 = maxWidth, 1 = maxHeight */
	public static final int[] boundedLinearLayout = { android.R.attr.maxWidth, android.R.attr.maxHeight };

	private StyleableAttributes() {
	}
}
