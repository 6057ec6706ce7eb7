/*
 * Confirm handler for the insert-page dialog: it duplicates the adapter's current page through the
 * page repository, using the title and background the user chose.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.ui.dialog.OnConfirmListener;

final class AddStickerDialogListener implements OnConfirmListener {
    private BoardPagerAdapter owner;
    
    AddStickerDialogListener(BoardPagerAdapter parent) {
        this.owner = parent;
    }
    
    @Override
    public void onSelected(String pageTitle,
            BackgroundType pageTitleBgColor) {
        
        // The current page is read when the user confirms, not when the dialog was opened.
        owner.getPageRepository().duplicatePage(
                    new ApiCallback(
                        1), 
                        owner.getCurrentPageItem(), pageTitle, pageTitleBgColor);
    }
}
