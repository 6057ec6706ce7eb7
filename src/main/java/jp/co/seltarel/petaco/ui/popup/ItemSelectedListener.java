package jp.co.seltarel.petaco.ui.popup;

/**
 * Receives the view id of the menu item that was clicked.
 */
public interface ItemSelectedListener {

    /**
     * 아이템 선택 시 확인을 위한 리스너.
     *
     * @param id 선택된 아이템 ID
     */
    void onItemSelected(int id);
}
