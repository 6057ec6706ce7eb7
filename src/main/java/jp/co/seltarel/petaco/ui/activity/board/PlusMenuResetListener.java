/*
 * Animation listener that sets the plus menu back to NONE when the plus button's tap animation
 * ends, ending CLOSE_WAIT so touches are handled again.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class PlusMenuResetListener extends AnimationAdapter {
    PlusMenuResetListener(PlusMenuLayout paramPlusMenuLayout) { this.layout = paramPlusMenuLayout; }

    public final void onAnimationEnd(Animation paramAnimation) {
        this.layout.menuState = OpenState.NONE;
    }

    private PlusMenuLayout layout;
}
