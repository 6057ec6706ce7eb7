/*
 * Callback for the newer-data fetch started on reload. On success, if the page now current in the
 * pager has unread items, its entry in the page cache is reset before the base success handling
 * runs.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

import org.json.JSONException;

final class BoardActivity$41$2 extends ApiCallback
{
  private BoardActivity$41 parent;

  BoardActivity$41$2(BoardActivity$41 param41)
  {
    this.parent = param41;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
    throws DataNotFoundException, DataTypeMismatchException, JSONException
  {
    // Read when the response arrives, not when the request was sent, so a page swiped to in
    // between is the one checked and reset.
    Board localBoard = this.parent.boardActivity.pageAdapter.getCurrentPageItem();
    if (localBoard.getUnreadCount() > 0)
      this.parent.boardActivity.boardManager.getPageCache().resetPage(localBoard.getId());
    return super.onSuccess(paramCommonReadableObject);
  }
}
