/*
 * Kinds of relationship, each with a numeric value, a label view id, a short internal code and an
 * invitee button on the invite screen. Each from lookup scans all constants in order and returns
 * null when none matches.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.R;

/**
 * 関係タイプ。
 */
public enum RelationType {

    FAMILY(1, R.id.relationFamily, "fa"), FRIENDS(2, R.id.relationFriends, "fr"), PARTNER(3, R.id.relationPartner, "pa"), HOBBY(4, R.id.relationHobby, "ho"), LONELY(99, R.id.relationLonely, "lo");

    private RelationType(int value, int labelResourceId, String codeKey) {
        this.value = value;
        this.labelResId = labelResourceId;
        this.code = codeKey;
    }

    private int value;

    private int labelResId;

    private String code;

    public final int getValue() {
        return value;
    }

    public final int getLabelResId() {
        return labelResId;
    }

    /**
     * 内部的に使用するコードを取得します。
     */
    public final String getCode() {
        return code;
    }

    /**
     * The invitee button of this type on the invite screen.
     */
    public final int getViewId() {
        // FRIENDS maps to the school button and PARTNER to the couple button. LONELY falls through
        // to the other button. All five buttons are distinct, so fromViewId can map each one back
        // to a single type.
        switch (this) {
        case FAMILY:
            return R.id.invite_page_invitee_family;
        case PARTNER:
            return R.id.invite_page_invitee_couple;
        case FRIENDS:
            return R.id.invite_page_invitee_school;
        case HOBBY:
            return R.id.invite_page_invitee_coworker;
        default:
            return R.id.invite_page_invitee_other;
        }
    }

    /**
     * Maps an invitee button id of the invite screen back to its type, or returns null.
     */
    public static RelationType fromViewId(int viewId) {
        // Matches through getViewId, so R.id.invite_page_invitee_couple returns PARTNER and the
        // other button returns LONELY.
        for (RelationType type : RelationType.values()) {
            if (type.getViewId() == viewId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Values are not contiguous, because LONELY is 99. Look types up through this method rather
     * than by indexing values().
     */
    public static RelationType fromValue(int value) {
        for (RelationType type : RelationType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public static RelationType fromLabelResId(int labelResId) {
        for (RelationType type : RelationType.values()) {
            if (type.labelResId == labelResId) {
                return type;
            }
        }
        return null;
    }

}
