package jp.co.seltarel.petaco.ui.widget;

/**
 * The interface to receive the tag of the selected tab menu
 */
public interface OnMenuSelectedListener {

	/**
	 * Invoked when a tab menu has been selected
	 * @param tag - the tag of the selected menu
	 */
	void onMenuSelected(String tag);
}
