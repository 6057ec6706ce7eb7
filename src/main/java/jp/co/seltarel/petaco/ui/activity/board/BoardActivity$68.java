/*
 * On each layout pass, reads the bottom edges of the board list and list title layouts. When
 * either has changed, it stores both in the activity's extraWidth and extraHeight, then posts a
 * runnable that chooses which of two images to show.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;

final class BoardActivity$68
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final BoardActivity activity;
    final ImageView firstImage;
    final ImageView secondImage;

    BoardActivity$68(final BoardActivity activity, final ImageView firstImage, final ImageView secondImage) {
        this.activity = activity;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }

    @Override
    public final void onGlobalLayout() {
        // One Rect is reused for both measurements, so each bottom is copied out before the second
        // getGlobalVisibleRect overwrites it.
        final Rect windowRect = new Rect();
        this.activity.findViewById(R.id.boardListLayout).getGlobalVisibleRect(windowRect);
        final int bottom = windowRect.bottom;
        this.activity.findViewById(R.id.listTitleLayout).getGlobalVisibleRect(windowRect);
        final int bottom2 = windowRect.bottom;
        if (bottom != this.activity.extraWidth || bottom2 != this.activity.extraHeight) {
            this.activity.extraWidth = bottom;
            this.activity.extraHeight = bottom2;
            new Handler().post(new BoardActivity$7$1(this));
        }
    }
}
