/*
 * Applies the edit dialog's result. For a MARGIN position, the rename waits until a
 * PageEditRequest sent through sendRequestAt succeeds; otherwise the stored page is renamed right
 * away by its id.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.ui.dialog.OnConfirmListener;

final class PageEditListener implements OnConfirmListener {
    final BoardPagerAdapter owner;
    
    /**
     * The position and the Board are fixed when the dialog opens; PageEditRequest reads owner and
     * page from here.
     */
    private int pageIndex;
    final Board page;
    
    PageEditListener(BoardPagerAdapter parent, int position, Board page) {
        this.owner = parent;
        
        this.pageIndex = position;
        this.page = page;
    }
    
    @Override
    public void onSelected(String pageName,
            BackgroundType pageBgColor) {
        
        if(owner.getPageType(pageIndex) == PageMarginKind.MARGIN) {
            PageEditRequest request = new PageEditRequest(this, 1, pageName, pageBgColor);
            owner.sendRequestAt(request, pageIndex);
        } else {
            owner.getPageRepository().renamePage(page.getId(), pageName, pageBgColor);
        }
    }
}
