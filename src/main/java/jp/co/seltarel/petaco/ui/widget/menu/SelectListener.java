/*
 * Receives the id of the tapped menu item view, just before the menu closes.
 */
package jp.co.seltarel.petaco.ui.widget.menu;

/**
 * 各メニューアイテムが選択された時のイベントを取得するためのインターフェース。
 */
public interface SelectListener {

	void onItemSelected(int id);

}
