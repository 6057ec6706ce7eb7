/*
 * Looks up the Board for the stored id and finds the page layout for the same id. It then asks the
 * shared PageThumbnailManager to produce a thumbnail for that layout and board.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.widget.FrameLayout;

import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.model.Board;

class BoardPagerAdapter$7 implements Runnable {
    private BoardPagerAdapter adapter;
    private long id;

    BoardPagerAdapter$7(final BoardPagerAdapter adapter, final long id) {
        this.adapter = adapter;
        this.id = id;
    }

    @Override
    public void run() {
        Board board = BoardPagerAdapter.access$2600(this.adapter, this.id);
        FrameLayout layout = this.adapter.getPageLayout(this.id);
        PageThumbnailManager.getInstance().requestThumbnail(layout, board);
    }
}
