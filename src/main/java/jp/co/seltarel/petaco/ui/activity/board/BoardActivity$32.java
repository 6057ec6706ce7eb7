/*
 * Callback for a sticker request. On success it reads the page id from the response's "page"
 * object, stores it on the sticker, and passes the sticker to BoardActivity.access$11500.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

final class BoardActivity$32 extends ApiCallback
{
  private BoardActivity activity;
  private Sticker sticker;

  BoardActivity$32(BoardActivity paramBoardActivity, int paramInt, Sticker paramSticker)
  {
    // The superclass is given 1 whatever int is passed in.
    super(1);
    this.activity = paramBoardActivity;
    this.sticker = paramSticker;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
    throws DataNotFoundException, DataTypeMismatchException
  {
    // The read can throw DataNotFoundException or DataTypeMismatchException, as declared, before
    // the sticker is changed.
    long l = paramCommonReadableObject.getObject("page").getLong("id");
    this.sticker.setPageId(l);
    BoardActivity.access$11500(this.activity, this.sticker);
    // Returns true once the sticker has been handed on.
    return true;
  }
}
