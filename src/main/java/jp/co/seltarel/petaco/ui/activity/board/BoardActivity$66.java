/*
 * Removes a member from the board captured at construction when the dialog button is clicked. The
 * which argument is ignored, so every button wired to this listener triggers the removal.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.net.ApiCallback;

final class BoardActivity$66
implements DialogInterface.OnClickListener {
    private BoardActivity activity;
    private long boardId;

    BoardActivity$66(final BoardActivity activity, final long boardId) {
        this.activity = activity;
        this.boardId = boardId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.getAppManager().removeMember(new ApiCallback(1), this.boardId);
    }
}
