/*
 * Relays a tap on a page's touch area to the adapter's edit listener, but only while the adapter
 * is in edit mode and a listener is set.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

final class EditModeClickListener implements View.OnClickListener {
    private BoardPagerAdapter owner;
    
    EditModeClickListener(BoardPagerAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        if (owner.mode == EditingFlag.EDITING && owner.editListener != null) {
            owner.editListener.onAction();
        }
    }
}
