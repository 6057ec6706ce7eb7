/*
 * Opens the page edit dialog for the position captured when the page was bound, but only when the
 * adapter is not in edit mode.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

final class PageDialogClickListener implements View.OnClickListener {
    private BoardPagerAdapter owner;
    private int index;
    
    PageDialogClickListener(BoardPagerAdapter owner, int pos) {
        this.owner = owner;
        this.index = pos;
    }
    
    @Override
    public void onClick(View v) {
        if (owner.mode == EditingFlag.NONE) {
            owner.showEditDialog(index);
        }
    }
}
