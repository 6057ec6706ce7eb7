/*
 * Lists the routes into a board with stable integer codes; fromCode maps a stored code back to its
 * route.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * エントリーしたルートを表すenumクラス
 */
public enum EntryRoute {

    NONE(0),

    GESTURE(1),

    MENU(2),

    PUSH(3),

    POST(4);

    private final int code;

    private EntryRoute(int value) {
        code = value;
    }

    public int getCode() {
        return code;
    }

    public static EntryRoute fromCode(int code) {
        for (EntryRoute value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Unknown codes give null, not NONE, so callers must check the result.
        return null;
    }

}
