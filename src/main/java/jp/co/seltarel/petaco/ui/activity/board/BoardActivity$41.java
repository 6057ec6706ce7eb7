/*
 * Reload action behind Dismissible.dismiss. It logs a reload event and starts the newer-data fetch
 * with BoardActivity$41$2 and the sticker fetch with BoardActivity$41$1. It then updates the
 * current page if that page is NORMAL, and finally calls access$11100 with true.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.widget.Dismissible;

final class BoardActivity$41 implements Dismissible
{
  final BoardActivity boardActivity;

  BoardActivity$41(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void dismiss()
  {
    this.boardActivity.logEvent("reload");
    ApiCallback localApiCallback = new BoardActivity$41$1(this);
    this.boardActivity.boardManager.fetchNewer(new BoardActivity$41$2(this));
    this.boardActivity.boardManager.fetchStickers(localApiCallback);
    // Pages of any other PageMarginKind are not updated here.
    if (this.boardActivity.pageAdapter.getPageType(this.boardActivity.pageAdapter.getCurrentPosition()) == PageMarginKind.NORMAL)
      this.boardActivity.pageAdapter.updatePage(this.boardActivity.pageAdapter.getCurrentPageItem());
    BoardActivity.access$11100(this.boardActivity, true);
  }
}
