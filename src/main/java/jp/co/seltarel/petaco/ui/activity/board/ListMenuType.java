/*
 * Open states of the board's edit menu, each with an int code. fromValue maps a code back to its
 * constant and returns null for any code it does not know.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * ボードの編集メニュー開閉タイプ。
 */
public enum ListMenuType {

    NONE(0), MENU(1), PAGE_NO(2);

    private ListMenuType(int value) {
        this.value = value;
    }

    private final int value;

    public final int getValue() {
        return value;
    }

    public static ListMenuType fromValue(int value) {
        for (ListMenuType type : ListMenuType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

}
