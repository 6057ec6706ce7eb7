/*
 * Declares a single no-argument action callback with no result.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

public interface StickerCallback {
	public void onAction();
}
