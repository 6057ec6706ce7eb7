/*
 * Builds five int tables once, at class initialisation, that turn enum constants into small case
 * numbers by ordinal: BoardMenuItem, SuggestionType, ApiResultCode, MenuItem2 and ContentType.
 * Each table is sized to its enum's current values().length and filled with 1, 2, 3 and so on in
 * listing order, so a switch can branch on table[constant.ordinal()]. Constants that are not
 * listed keep the default 0, which matches no numbered case.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.net.ApiResultCode;

// Ordinal lookup tables for the enum switches of BoardActivity.
final class BoardActivity$67 {
    /**
     * Only this table is sized in its declaration. The other four are created inside the static
     * block just before their entries are written, so each array exists before anything indexes
     * into it.
     */
    static final int[] $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem = new int[BoardMenuItem.values().length];
    static final int[] $SwitchMap$jp$co$kakao$petaco$ui$activity$board$SuggestionType;
    static final int[] $SwitchMap$jp$co$kakao$petaco$net$ApiErrorCode;
    static final int[] $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem;
    static final int[] $SwitchMap$jp$co$kakao$petaco$constants$ContentType;

    static {
        // Each entry is guarded on its own. If a listed constant is absent from the enum at run
        // time, NoSuchFieldError is swallowed and that entry stays 0. The remaining entries and
        // tables are still filled, and class initialisation does not fail.
        try {
            // For example, if MENU_PAGE_LIST had ordinal 0, slot 0 would become 1. If MENU_EXPORT
            // had ordinal 4, slot 4 would become 5. A lookup for any unlisted menu item returns 0.
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem[BoardMenuItem.MENU_PAGE_LIST.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem[BoardMenuItem.MENU_BOARD_INFO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem[BoardMenuItem.MENU_NOTIFICATION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem[BoardMenuItem.MENU_PART_BOARD.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$BoardMenuItem[BoardMenuItem.MENU_EXPORT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$jp$co$kakao$petaco$ui$activity$board$SuggestionType = new int[SuggestionType.values().length];
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$SuggestionType[SuggestionType.Review.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$SuggestionType[SuggestionType.Recommend.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$ui$activity$board$SuggestionType[SuggestionType.SuggestSecondMultiUserBoard.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Only InvalidEventAtParam gets a number here, so every other ApiResultCode maps to 0.
        $SwitchMap$jp$co$kakao$petaco$net$ApiErrorCode = new int[ApiResultCode.values().length];
        try {
            $SwitchMap$jp$co$kakao$petaco$net$ApiErrorCode[ApiResultCode.InvalidEventAtParam.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem = new int[MenuItem2.values().length];
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem[MenuItem2.MENU_MEMO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem[MenuItem2.MENU_SCHEDULE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem[MenuItem2.MENU_STAMP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem[MenuItem2.MENU_CAMERA.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$AddMenuItem[MenuItem2.MENU_GALERY.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        // Seven ContentType constants are numbered 1 to 7, UNKNOWN included, so UNKNOWN gets its
        // own case instead of falling to 0.
        $SwitchMap$jp$co$kakao$petaco$constants$ContentType = new int[ContentType.values().length];
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.MEMO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.SCHEDULE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.CAPTURE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.STAMP.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.CALENDAR.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$jp$co$kakao$petaco$constants$ContentType[ContentType.UNKNOWN.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
    }
}
