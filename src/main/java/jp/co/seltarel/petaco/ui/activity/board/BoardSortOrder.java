/*
 * Two sort orders for boards, each paired with a string label and an integer value so it can be
 * stored either way. fromLabel and fromValue map a stored form back to an order and fall back to
 * PAGE for anything unknown.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * 並び順.
 * ラベルと数値のどちらからも引ける.
 */
public enum BoardSortOrder {

    PAGE("sortByPage", 0),
    UPDATED_AT("sortByUpdatedAt", 1);

    private String label;
    private int value;

    private BoardSortOrder(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public final String getLabel() {
        return label;
    }

    public final int getValue() {
        return value;
    }

    /**
     * For example, "sortByUpdatedAt" gives UPDATED_AT, while null or an unknown label gives PAGE.
     */
    public static BoardSortOrder fromLabel(String label) {
        BoardSortOrder[] orders = BoardSortOrder.values();
        for (BoardSortOrder o : orders) {
            if (o.getLabel().equals(label)) {
                return o;
            }
        }
        return PAGE;
    }

    /**
     * 1 gives UPDATED_AT; 0 or any unknown number such as 7 gives PAGE.
     */
    public static BoardSortOrder fromValue(int value) {
        BoardSortOrder[] orders = BoardSortOrder.values();
        for (BoardSortOrder o : orders) {
            if (o.getValue() == value) {
                return o;
            }
        }
        return PAGE;
    }
}
