/*
 * Receives the result of syncing the changes made in edit mode. Success triggers a full refresh
 * that also settles edit mode. A failure or error only reloads the page lists, which also empties
 * the pending change lists. Each handler returns true.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Message;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class PageListActivity$2 extends ApiCallback
{
    private PageListActivity activity;

    PageListActivity$2(PageListActivity paramPageListActivity, int paramInt)
    {
        super(paramInt);
        this.activity = paramPageListActivity;
    }

    @Override
    public final boolean onSuccess(CommonReadableObject paramBaseResultObject)
    {
        this.activity.refreshAfterSync();
        return true;
    }

    @Override
    public final boolean onFailure(CommonReadableObject paramBaseResultObject)
    {
        this.activity.reloadPages();
        return true;
    }

    @Override
    public final boolean handleError(Message paramMessage)
    {
        this.activity.reloadPages();
        return true;
    }
}
