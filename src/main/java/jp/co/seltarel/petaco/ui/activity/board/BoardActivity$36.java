/*
 * Confirm listener that renames the cached page of the Board captured at construction. It passes
 * that board's id, name and background type to the page cache.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.dialog.OnConfirmListener2;

final class BoardActivity$36
  implements OnConfirmListener2
{
  private BoardActivity boardActivity;
  private Board board;

  BoardActivity$36(BoardActivity paramBoardActivity, Board paramBoard)
  {
    this.boardActivity = paramBoardActivity;
    this.board = paramBoard;
  }

  @Override
  public final void onConfirm(Board paramBoard)
  {
    this.boardActivity.getAppManager().getPageCache().renamePage(this.board.getId(), this.board.getName(), this.board.getBackgroundType());
  }
}
