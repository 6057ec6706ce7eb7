/*
 * Callback built with request type 2. On success it fetches newer data with a callback of the
 * stored requestType, then either jumps the sticker pager to page 0 without animation or calls
 * access$13500. After that it calls access$13600 and fetches pages again.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class BoardActivity$57 extends ApiCallback
{
  private BoardActivity boardActivity;
  private int requestType;
  private boolean firstPage;

  BoardActivity$57(BoardActivity paramBoardActivity, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    super(2);
    this.boardActivity = paramBoardActivity;
    this.requestType = paramInt2;
    this.firstPage = paramBoolean;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
  {
    this.boardActivity.boardManager.fetchNewer(new ApiCallback(this.requestType));
    if (this.firstPage)
      this.boardActivity.stickerPager.setCurrentItem(0, false);
    else
      BoardActivity.access$13500(this.boardActivity);
    BoardActivity.access$13600(this.boardActivity);
    this.boardActivity.boardManager.fetchPages(new ApiCallback(2));
    // Returns true without running the base success handling.
    return true;
  }
}
