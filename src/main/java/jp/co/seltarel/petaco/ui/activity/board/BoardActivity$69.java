/*
 * After an animation ends, posts a runnable that clears the image's animation and removes the
 * image from its container. This means the removal happens after this callback returns, not inside
 * it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class BoardActivity$69
extends AnimationAdapter {
    final ImageView image;
    final FrameLayout container;

    BoardActivity$69(final BoardActivity activity, final ImageView image, final FrameLayout container) {
        this.image = image;
        this.container = container;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        new Handler().post(new BoardActivity$8$1(this));
    }
}
