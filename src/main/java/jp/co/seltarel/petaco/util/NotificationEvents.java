/*
 * Holds event names as public static String fields, each value being the field name in snake_case.
 * The fields are not final, so code that matches events by these strings depends on both sides
 * reading the same current value.
 */
package jp.co.seltarel.petaco.util;

public final class NotificationEvents {
    public static String applicationTerminate = "application_terminate";

    public static String clearActivities = "clear_activities";
    public static String authenticationCompleted = "authentication_completed";
    public static String userUpdated = "user_updated";
    public static String settingsUpdated = "settings_updated";

    /**
     * Board-related events, plus the GCM message event.
     */
    public static String boardListUpdated = "board_list_updated";
    public static String boardStickerFetchedAndUpdated = "board_sticker_fetched_and_updated";
    public static String boardPageChanged = "board_page_changed";
    public static String boardStickerRedraw = "board_sticker_redraw";
    public static String boardStickerEditRemoved = "board_sticker_edit_removed";
    public static String boardChange = "board_change";
    public static String boardMetaUpdated = "board_meta_updated";
    public static String gcmHandleMessage = "gcm_handle_message";

    public static String pageUpdated = "page_updated";
    public static String pageCreated = "page_created";

    public static String scheduleArrival = "schedule_arrival";

    public static String stickerCommentUpdated = "sticker_comment_updated";

    /**
     * Download results come as a pair: one for completion and one for failure.
     */
    public static String downloadItemCompleted ="download_item_completed";
    public static String downloadItemFailed ="download_item_failed";
    
    public static String clearTutorialActivities = "clear_tutorial_activities";
}
