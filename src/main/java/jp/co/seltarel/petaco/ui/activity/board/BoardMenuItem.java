/*
 * Defines the board menu entries with fixed ids, icons and labels, plus a blank filler entry. The
 * menu adapter treats a grid position as an id, so the visible ids must stay 0, 1, 2 and so on in
 * declaration order.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import java.util.ArrayList;

import jp.co.seltarel.petaco.R;

/**
 * 掲示板のメニューの項目のenumクラス
 */
public enum BoardMenuItem {

    MENU_PAGE_LIST(0, R.drawable.icon_page_list, R.string.label_page_list),
    MENU_BOARD_INFO(1, R.drawable.icon_board_info, R.string.label_board_info),
    MENU_NOTIFICATION(2, R.drawable.icon_notice, R.string.label_notification),
    MENU_PART_BOARD(3, R.drawable.icon_part_bookmark, R.string.label_part_board),
    MENU_EXPORT(4, R.drawable.icon_export, R.string.label_export),
    /**
     * Filler for padding cells; its zero resources are never shown, because the adapter clears the
     * icon and label for it.
     */
    MENU_EMPTY(99, 0, 0),
    ;

    private int iconRes;
    private int labelRes;
    private int id;

    private BoardMenuItem(int id, int iconRes, int labelRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /**
     * Keeps declaration order and drops only MENU_EMPTY, so five entries come back.
     */
    public static BoardMenuItem[] visibleValues() {
        ArrayList<BoardMenuItem> retList = new ArrayList<BoardMenuItem>();
        for (BoardMenuItem item : values()) {
            if (item != MENU_EMPTY) {
                retList.add(item);
            }
        }
        return retList.toArray(new BoardMenuItem[retList.size()]);
    }

    /**
     * Linear search over all entries; any unmatched id, such as a padding position, yields
     * MENU_EMPTY rather than null.
     */
    public static BoardMenuItem fromId(int id) {
        for (BoardMenuItem item : BoardMenuItem.values()) {
            if (item.id == id) {
                return item;
            }
        }
        return MENU_EMPTY;
    }
}
