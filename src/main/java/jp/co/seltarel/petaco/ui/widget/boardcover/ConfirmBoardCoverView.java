/*
 * A board cover for the board the user is asked to join; the name line also shows the page count.
 * setPageSize does not redraw, so call it before setBoard, or the count stays at its old value (0
 * by default) until updateViews runs again.
 */
package jp.co.seltarel.petaco.ui.widget.boardcover;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.ChatRoom;

/**
 * The cover of the board the user is asked to join, with its number of pages under the name.
 */
public class ConfirmBoardCoverView extends BoardCoverView {

    private int pageSize = 0;

    public ConfirmBoardCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setBoard(ChatRoom board) {
        this.board = board;
        updateViews();
    }

    @Override
    public void updateViews() {
        // The base class sets the plain name first; when there is a board, it is replaced by the
        // formatted string that combines the display name and pageSize.
        super.updateViews();
        if (board != null) {
            nameView.setText(getResources().getString(R.string.board_cover_name_with_pages, board.getDisplayName(), pageSize));
        }
    }
}
