/*
 * Screens from which the board is opened, each with an int code and a path string.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * ボードを表示する送り元画面。
 */
public enum SourceScreen {

    FROM_TUTORIAL(0, "intro/tutorial"), FROM_BOARD(1, "board"), FROM_BOARD_CREATE(2, "board/create"), FROM_LIST(3, "list"), FROM_PROFILE(4, "profile");

    private SourceScreen(int value, String path) {
        this.value = value;
        this.path = path;
    }

    private final int value;

    private final String path;

    public final int getValue() {
        return value;
    }

    public final String getPath() {
        return path;
    }

    public static SourceScreen fromValue(int value) {
        for (SourceScreen type : SourceScreen.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown code falls back to FROM_BOARD instead of null, so fromValue(7) returns
        // FROM_BOARD.
        return FROM_BOARD;
    }

}
