/*
 * Declares callbacks for scale start, in-progress changes and scale end.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

public interface StickerScaleListener {
	/** 変化中の制御 */
	public void onScaleChanged(double s, int target);
	/** 拡縮開始 */
	public void onScaleStart();
	/** 拡縮終了 */
	public void onScaleEnd();
}
