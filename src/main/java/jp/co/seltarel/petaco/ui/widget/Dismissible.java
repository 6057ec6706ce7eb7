package jp.co.seltarel.petaco.ui.widget;

/**
 * The interface of dismissible objects.
 */
public interface Dismissible {

	/**
	 * Dismisses the object.
	 */
	void dismiss();
}
