/*
 * Chooses between two images using the bottoms stored by the layout listener. For example, 900
 * against 400 shows the first image and drops the second from layout with GONE.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

class BoardActivity$7$1 implements Runnable {
    private BoardActivity$68 listener;

    BoardActivity$7$1(final BoardActivity$68 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.activity.extraWidth >= this.listener.activity.extraHeight) {
            this.listener.firstImage.setVisibility(View.VISIBLE);
            this.listener.secondImage.setVisibility(View.GONE);
            return;
        }
        // The first image becomes INVISIBLE rather than GONE, so it keeps its layout space.
        this.listener.firstImage.setVisibility(View.INVISIBLE);
        this.listener.secondImage.setVisibility(View.VISIBLE);
    }
}
