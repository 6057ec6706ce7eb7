/*
 * Tells how the QR confirm screen was reached, as an int code sent in an Intent extra.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

public enum TransitionType {
    NONE(0),
    TUTORIAL(1);

    private final int code;

    private TransitionType(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Codes other than 0 and 1 return null.
     */
    public static TransitionType fromCode(final int code) {
        for (final TransitionType type : TransitionType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
