/*
 * Handles the sync started by a confirmed page deletion. It keeps the confirmation dialog and the
 * grid position of the deleted page, and dismisses the dialog on success, failure and error alike.
 * On success it removes the cell with an animation and then refreshes; on failure or error it
 * reloads the pages, which also empties the pending change lists.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Message;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class PageListActivity$4 extends ApiCallback
{
    final PageListActivity activity;
    private Dialog dialog;
    private int position;

    PageListActivity$4(PageListActivity paramPageListActivity, int paramInt1, Dialog paramDialog, int paramInt2)
    {
        super(paramInt1);
        this.activity = paramPageListActivity;
        this.dialog = paramDialog;
        this.position = paramInt2;
    }

    @Override
    @SuppressLint({ "NewApi" })
    public final boolean onSuccess(CommonReadableObject paramBaseResultObject)
    {
        this.dialog.dismiss();
        // Below API level 11 the refresh runs right after the removal call instead of from an
        // animation listener.
        if (Build.VERSION.SDK_INT < 11)
        {
            this.activity.pageGridView.removeItemAnimated(this.position, null);
            this.activity.refreshAfterSync();
        }
        else
        {
            this.activity.pageGridView.removeItemAnimated(this.position, new PageListActivity$4$1(this));
        }
        return true;
    }

    @Override
    public final boolean onFailure(CommonReadableObject paramBaseResultObject)
    {
        this.dialog.dismiss();
        this.activity.reloadPages();
        return true;
    }

    @Override
    public final boolean handleError(Message paramMessage)
    {
        this.dialog.dismiss();
        this.activity.reloadPages();
        return true;
    }
}
