/*
 * Lists the channels a board can be shared through, each with a numeric code, a one-letter label
 * used in analytics, and an icon view id. The three lookups scan values() in declaration order and
 * differ on misses: fromCode and fromIconResId return null, fromLabel returns NONE.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

import jp.co.seltarel.petaco.R;

public enum ShareChannel {
    NONE(0, "n", 0),
    MAIL(1, "m", R.id.ic_qr_mail),
    KAKAO(2, "k", R.id.ic_qr_kakao),
    LINE(3, "l", R.id.ic_qr_line),
    OTHER(4, "o", R.id.ic_qr_setting),
    QR(5, "q", R.id.ic_qr_qr),
    COPY(6, "c", R.id.ic_qr_copy);

    private final int code;
    private final String label;
    private final int iconResId;

    private ShareChannel(final int code, final String label, final int iconResId) {
        this.code = code;
        this.label = label;
        this.iconResId = iconResId;
    }

    public final int getCode() {
        return this.code;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final int getIconResId() {
        return this.iconResId;
    }

    public static ShareChannel fromCode(final int code) {
        for (final ShareChannel type : ShareChannel.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Unknown labels, including null, fall back to NONE rather than null.
     */
    public static ShareChannel fromLabel(final String label) {
        for (final ShareChannel type : ShareChannel.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return NONE;
    }
    
    /**
     * NONE's icon id is 0, so fromIconResId(0) returns NONE.
     */
    public static ShareChannel fromIconResId(final int iconResId) {
        for (final ShareChannel type : ShareChannel.values()) {
            if (type.iconResId == iconResId) {
                return type;
            }
        }
        return null;
    }
}
