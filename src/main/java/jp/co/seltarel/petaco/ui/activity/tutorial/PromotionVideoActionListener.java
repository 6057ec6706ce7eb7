/*
 * Builds sample stickers and dialogs for the promotion video screen, and reacts to the thumbnail
 * buttons of its owning activity. onStepShown shares a text built from a format string and the
 * scene's title. onStepHidden starts a video intent for that title. Each then logs an event tagged
 * with the scene index. The static helpers need only a context or nothing, and keep no state.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;

public class PromotionVideoActionListener implements TutorialStepListener {

    private PromotionVideoActivity activity;

    /**
     * プロモーション動画用のスケジュールスティッカー 生成
     */
    public static Sticker createTitleSticker(Context context) {
        ItemManager itemManager = ItemManager.getInstance();
        // Width and height are taken from this style item.
        Sticker2 sticker2 = itemManager.getItem(2L);
        Sticker sticker = new Sticker();
        String content = context.getResources().getString(R.string.promotion_video_content);
        sticker.setContent(content);
        sticker.setStyle(sticker2);
        sticker.setAllDay(true);
        // The event time is the current time in whole seconds since the epoch, narrowed to int.
        int eventAt = (int)(System.currentTimeMillis() / 1000);
        sticker.setEventAt(eventAt);
        sticker.setType(ContentType.SCHEDULE.getFlags());
        // Casting through int drops the fraction, so 120.7 becomes 120.0.
        sticker.setWidth((double) (int) sticker2.getWidth());
        sticker.setHeight((double) (int) sticker2.getHeight());
        sticker.setX(0.3f);
        sticker.setY(0.18f);
        return sticker;
    }

    /**
     * プロモーション動画用の画像スティッカー 生成
     */
    public static Sticker createImageSticker() {
            Sticker sticker = new Sticker();
            sticker.setType(ContentType.IMAGE.getFlags());
            sticker.setWidth(108.0d);
            sticker.setHeight(150.0d);
            sticker.setX(0.5f);
            sticker.setY(0.4f);
            return sticker;
    }

    public static void showPromoDialog(Context context) {
        TutorialDialog dialog = new TutorialDialog(context);
        dialog.hideCloseButton(View.GONE);
        dialog.setIcon(R.drawable.icon_info);
        dialog.setTitle(R.string.promotion_video_cancel);
        // Close only dismisses the dialog. OK hands the context to SkipClickListener.
        dialog.setNegativeButton(R.string.common_close, null);
        dialog.setPositiveButton(R.string.common_ok, new SkipClickListener(context));
        dialog.show();
    }

    public static void showConfirmDialog(android.content.Context context, DialogInterface.OnClickListener listener) {
        TutorialDialog dialog = new TutorialDialog(context);
        dialog.hideCloseButton(View.GONE);
        dialog.setTitle(R.string.promotion_video_exec);
        dialog.setIcon(R.drawable.icon_exec);
        dialog.setNegativeButton(R.string.promotion_video_btn_skip, null);
        // Skip only dismisses. The caller's listener is not attached directly but wrapped in
        // ClickAfterDismissListener together with this dialog.
        dialog.setPositiveButton(R.string.promotion_video_btn_exec, new ClickAfterDismissListener(dialog, listener));
        // Runs on every dismissal, whichever button closed the dialog.
        dialog.setOnDismissListener(new TutorialBoardDismissListener());
        dialog.show();
    }

    /* package */ PromotionVideoActionListener(PromotionVideoActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onStepShown(TutorialScene type) {
        // The scene's title string serves both as the value inserted into the share text and, in
        // onStepHidden, as the video argument.
        String path = activity.getResources().getString(type.getTitleResId());
        // The button text resource is used as a format string whose placeholder is filled with the
        // title.
        ImageEditorLauncher.shareText(activity.activity,
                String.format(activity.getResources().getString(type.getButtonResId()), path));
        activity.logEventWithParams("share", PromotionVideoActivity.newEventParams().withInt("id", type.getIndex()));
    }

    @Override
    public final void onStepHidden(TutorialScene type) {
        String path = activity.getResources().getString(type.getTitleResId());
        // The title string is passed with the API key to build the play intent.
        activity.startActivity(ImageEditorLauncher.createVideoIntent(activity.activity, AppConfig.googleApiKey, path));
        activity.logEventWithParams("play", PromotionVideoActivity.newEventParams().withInt("id", type.getIndex()));
    }
}
