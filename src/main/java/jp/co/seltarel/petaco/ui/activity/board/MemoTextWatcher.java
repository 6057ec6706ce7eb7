/*
 * Copies the memo edit text into the activity's sticker on every change, so the sticker's content
 * follows each keystroke. The before and after callbacks do nothing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * メモエディットのテキスト監視。
 */
final class MemoTextWatcher implements TextWatcher {
    private MemoStickerEditActivity activity;

    MemoTextWatcher(MemoStickerEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // activity.sticker is read at each change, so whichever sticker the activity holds at that
        // moment is the one updated.
        activity.sticker.setContent(s.toString());
    }
}
