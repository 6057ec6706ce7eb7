/*
 * Removes a sticker view from the adapter once its hide animation has ended.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class StickerHideAnimationListener extends AnimationAdapter {
    final BoardPagerAdapter owner;
    final BaseStickerView stickerView;
    
    StickerHideAnimationListener(BoardPagerAdapter parent, BaseStickerView stickerView) {
        this.owner = parent;
        this.stickerView = stickerView;
    }
    @Override
    public void onAnimationEnd(Animation aniamtion) {
        
        // The removal is posted to the current thread's queue rather than done inside
        // onAnimationEnd, so the view is not detached while the animation callback is still
        // running.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                owner.removeSticker(stickerView);
            }
        });
    }
}
