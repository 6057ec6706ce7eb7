/*
 * Callback built with request type 1. Its only success action is to tell gridAdapter the data
 * changed, and it returns true so the base success handling is skipped.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class BoardActivity$59 extends ApiCallback
{
  private BoardActivity boardActivity;

  BoardActivity$59(BoardActivity paramBoardActivity, int paramInt)
  {
    super(1);
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
  {
    this.boardActivity.gridAdapter.notifyDataSetChanged();
    return true;
  }
}
