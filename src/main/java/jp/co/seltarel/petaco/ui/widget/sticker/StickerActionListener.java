/*
 * Declares the callbacks a sticker view sends for taps, drag start and end, scaling, rotation,
 * delete, edit and copy. Each receives the view concerned.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

public interface StickerActionListener {
	/** シールをタップした場合。 */
	public void onStickerTapped(BaseStickerView view);
	/**
	 * The "At" variants also pass an int position along with the view.
	 */
	public void onStickerTappedAt(BaseStickerView view, int pos);

	public void onStickerDragStart(BaseStickerView view);
	public void onStickerDragStartAt(BaseStickerView view, int pos);
	
	public void onStickerDragEnd(BaseStickerView view);
	public void onStickerDragEndAt(BaseStickerView view, int pos);
	
	public void onStickerScaled(BaseStickerView view);
	public void onStickerScaledAt(BaseStickerView view, int pos);
	
	public void onStickerRotated(BaseStickerView view);
	
	public void onStickerDeleted(BaseStickerView view);
	
	public void onStickerEdited(BaseStickerView view);
	
	public void onStickerCopied(BaseStickerView view);
}
