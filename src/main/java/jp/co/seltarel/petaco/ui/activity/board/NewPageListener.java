/*
 * Confirm handler for the append-page dialog: it builds a new Board from the chosen title and
 * background id and asks the page repository to duplicate it with offset 1.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.ui.dialog.OnConfirmListener;

final class NewPageListener implements OnConfirmListener {
    private BoardPagerAdapter owner;
    
    NewPageListener(BoardPagerAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSelected(String pageTitle,
            BackgroundType pageTitleBgColor) {
        Board page = new Board();
        page.setName(pageTitle);
        page.setBackground(pageTitleBgColor.getId());
        
        owner.getPageRepository().duplicatePages(new ApiCallback(1), page, 1);
        
    }
}
