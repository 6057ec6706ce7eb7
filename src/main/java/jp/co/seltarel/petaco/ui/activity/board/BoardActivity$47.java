package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.manager.ChangeListener;

/**
 * Change listener that passes every onChanged notification to BoardActivity.access$9200 for the
 * activity captured at construction.
 */
final class BoardActivity$47 implements ChangeListener
{
  private BoardActivity boardActivity;

  BoardActivity$47(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onChanged()
  {
    BoardActivity.access$9200(this.boardActivity);
  }
}
