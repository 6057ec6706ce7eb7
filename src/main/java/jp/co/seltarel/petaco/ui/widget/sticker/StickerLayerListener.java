/*
 * Declares callbacks for item selection, deletion, moves and resizes by position, and for layer
 * actions.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

public interface StickerLayerListener {
	public void onItemSelected(int position);
	public void onItemDeleted(int position);
	public void onItemMoved(int position);
	public void onItemResized(int position);
	
	public void onClose();
	public void onCopy();
	public void onEdit();
	public void onBringToFront();
}
