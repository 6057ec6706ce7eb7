/*
 * Callback that BaseBottomMenu.open calls before the drawer starts sliding.
 */
package jp.co.seltarel.petaco.ui.widget.menu;

/**
 * メニューが開閉した時イベントを取得するためのインターフェース。
 */
public interface DismissListener {

	public void onDismiss();

}
