/*
 * Acts on confirmation of a page deletion: it queues the page's id for deletion, starts the sync
 * through the activity and logs the event. The dialog and grid position are passed on, so the sync
 * callback can dismiss the dialog and remove the cell.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.dialog.ConfirmationDialog;
import jp.co.seltarel.petaco.ui.dialog.OnConfirmListener2;

final class PageListActivity$5 implements OnConfirmListener2
{
    private PageListActivity activity;
    private ConfirmationDialog dialog;
    private int position;

    PageListActivity$5(PageListActivity paramPageListActivity, ConfirmationDialog paramDialog, int paramInt)
    {
        this.activity = paramPageListActivity;
        this.dialog = paramDialog;
        this.position = paramInt;
    }

    @Override
    public final void onConfirm(Board paramBoard)
    {
        this.dialog.disableClicks(false);
        this.activity.pageStore.add(paramBoard.getId());
        this.activity.deletePage(dialog, position);
        activity.logEventWithSuffix("pagelist", "deletepage");
    }
}
