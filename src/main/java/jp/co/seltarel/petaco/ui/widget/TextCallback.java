/*
 * Callback that receives a single piece of text.
 */
package jp.co.seltarel.petaco.ui.widget;

public interface TextCallback {
	void onText(String text);
}
