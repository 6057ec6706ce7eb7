/*
 * Finishes the move animation that placeSticker starts on an existing sticker view. For a move to
 * another page, the old view is removed, since the replacement has already been added to the new
 * page. Otherwise the view takes its final layout params and the new sticker data and is
 * refreshed.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class StickerMoveAnimationListener extends AnimationAdapter {
    private BoardPagerAdapter owner;
    private BaseStickerView stickerView;
    private boolean pageChanged = false;
    private FrameLayout.LayoutParams targetLayoutParams = null;
    private Sticker sticker;
    
    /**
     * Constructor
     * @param removeStickerView view being moved
     * @param pageChanged whether the sticker moved to another page
     * @param targetLayoutParams layout params applied when the animation ends
     */
    StickerMoveAnimationListener(BoardPagerAdapter parent, BaseStickerView removeStickerView, boolean pageChanged, FrameLayout.LayoutParams targetLayoutParams, Sticker targetSticker) {
        this.owner = parent;
        
        this.stickerView = removeStickerView;
        this.pageChanged = pageChanged;
        this.targetLayoutParams = targetLayoutParams;
        this.sticker = targetSticker;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The finished animation is detached first, before the view is relaid out or removed.
        stickerView.setAnimation(null);
        if (pageChanged) {
            owner.removeSticker(stickerView);  
        } else {
            stickerView.setLayoutParams(targetLayoutParams);
            stickerView.setSticker(sticker);
            stickerView.refresh();
        }
    }
}
