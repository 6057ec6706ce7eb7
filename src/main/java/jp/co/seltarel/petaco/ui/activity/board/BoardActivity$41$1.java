/*
 * Callback for the sticker fetch started on reload. Success ends the refresh indicator after 500
 * ms, while failure and handled errors call startRefresh with the same delay before the base
 * handling runs.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Message;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class BoardActivity$41$1 extends ApiCallback
{
  private BoardActivity$41 parent;

  BoardActivity$41$1(BoardActivity$41 param41)
  {
    this.parent = param41;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
  {
    // Returns true without calling the base onSuccess, so ApiCallback's default success handling
    // is skipped on this path.
    this.parent.boardActivity.refreshView.finishRefresh(500L);
    return true;
  }

  @Override
  public final boolean onFailure(CommonReadableObject paramCommonReadableObject)
  {
    this.parent.boardActivity.refreshView.startRefresh(500L);
    return super.onFailure(paramCommonReadableObject);
  }

  @Override
  public final boolean handleError(Message paramMessage)
    throws InterruptedException
  {
    this.parent.boardActivity.refreshView.startRefresh(500L);
    return super.handleError(paramMessage);
  }
}
