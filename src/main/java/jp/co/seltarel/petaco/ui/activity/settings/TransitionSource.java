/*
 * Lists transition sources keyed by an integer value. fromValue searches them in order and returns
 * null when no constant has the given value, so callers must handle null.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

public enum TransitionSource {
    NONE(0),
    SPLASH(1),
    PROFILE(2),
    SPECIAL_THANKS(3);

    private final int value;

    private TransitionSource(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static TransitionSource fromValue(int val) {
        for (TransitionSource p : TransitionSource.values()) {
            if (p.value == val) {
                return p;
            }
        }
        return null;
    }
}
