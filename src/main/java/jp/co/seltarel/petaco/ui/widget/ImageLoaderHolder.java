package jp.co.seltarel.petaco.ui.widget;

public final class ImageLoaderHolder {

	/**
	 * The parent argument is not stored.
	 */
	protected ImageLoaderHolder(final ImageLoaderView parent) {

	}

	/** Whether this holder is loaded */
	public boolean loaded = false;
}
