/*
 * Screen kinds, each with a fixed integer code. fromCode maps a code back by linear search and
 * returns null for any code that is not listed, such as 2.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

public enum ScreenKind {

    NONE(0),
    SPLASH_START(1),
    SPLASH_INVITII_WITH_URL(3),
    MENU(4),
    LIST(5);

    private final int code;

    ScreenKind(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    public static ScreenKind fromCode(int code) {
        for (ScreenKind screen : values()) {
            if (screen.getCode() == code) {
                return screen;
            }
        }
        return null;
    }
}
