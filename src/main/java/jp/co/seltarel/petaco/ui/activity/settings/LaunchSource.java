/*
 * Lists the screens a launch can come from, each with an integer code and a short text label.
 * fromCode maps a code back to its constant and falls back to MENU for any unknown code, such as
 * 7.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

/**
 * 画面の遷移元
 */
public enum LaunchSource {
    MENU(0, "menu"),
    FROM_LIST(1, "list"),
    SPLASH(2, "splash"),
    PROMOTION_VIDEO(3, "movie"),
    SUGGESTION(4, "suggestion");

    private final int code;
    private final String name;

    private LaunchSource(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Linear search over all constants, so the first constant with a matching code wins.
     */
    public static LaunchSource fromCode(int code) {
        for (LaunchSource p : LaunchSource.values()) {
            if (p.code == code) {
                return p;
            }
        }
        return MENU;
    }
}
