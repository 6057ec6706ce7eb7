/*
 * Shows one board cover page in the board picker and hides the member list for boards with fewer
 * than two members.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.view.View;

import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.widget.boardcover.BoardCoverView;

final class BoardCoverItemView extends BoardCoverView {
    
    public BoardCoverItemView(BoardSelectActivity activity,
            Context context, ChatRoom item) {
        super(context, item);
    }
    
    /**
     * The parent refreshes every view first, so this check runs last and its GONE is what the user
     * sees for boards with zero or one member.
     */
    @Override
    public void updateViews() {
        super.updateViews();
        
        // メンバーが2人未満の場合は表示しない
        if (board.getMembers().size() < 2) {
            membersView.setVisibility(View.GONE);
        }
    }
}
