/*
 * A Sticker subclass whose constructor leaves every Sticker default unchanged.
 */
package jp.co.seltarel.petaco.model;

/**
 * <p>
 * 送信予定のStickerを管理する
 */

public class SendingSticker extends Sticker {

    public SendingSticker() {
        CompletionState state = CompletionState.NOT_COMPLETED;
    }
}
