/*
 * Task that forwards the end of an animation to the wrapped listener's delegate. If the listener's
 * view is a MemoStickerView, it then syncs the view's sticker position and refreshes it; the
 * delegate always runs before that update.
 */
package jp.co.seltarel.petaco.util;

import android.view.animation.Animation;

import jp.co.seltarel.petaco.ui.widget.sticker.MemoStickerView;

class StickerViewUtils$1$1 implements Runnable {
    private DelayedEndAnimationListener listener;
    private Animation animation;

    StickerViewUtils$1$1(DelayedEndAnimationListener delayedEndAnimationListener, Animation animation) {
        this.listener = delayedEndAnimationListener;
        this.animation = animation;
    }

    @Override
    public void run() {
        this.listener.delegate.onAnimationEnd(this.animation);
        if (this.listener.view instanceof MemoStickerView) {
            ((MemoStickerView) this.listener.view).syncStickerPosition();
            this.listener.view.refresh();
        }
    }
}
