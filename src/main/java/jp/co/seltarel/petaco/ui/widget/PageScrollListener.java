package jp.co.seltarel.petaco.ui.widget;

/**
 * The interface to receive pager scroll events
 */
public interface PageScrollListener {

	/**
	 * Invoked when pager has been scrolled
	 * @param position - the page position
	 * @param offset - the scroll offset
	 */
	void onPageScrolled(final int position, final float offset);
}
