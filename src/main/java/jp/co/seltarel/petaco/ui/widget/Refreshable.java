package jp.co.seltarel.petaco.ui.widget;

/**
 * The interface of refreshable objects
 */
public interface Refreshable {

	/**
	 * Requests refresh.
	 */
	void refresh();
}
