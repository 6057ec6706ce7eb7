/*
 * Opens the page for a clicked view; the view's tag must hold a Board, or the cast throws
 * ClassCastException.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

import jp.co.seltarel.petaco.model.Board;

final class PageListActivity$13 implements View.OnClickListener
{
  private PageListActivity activity;

  PageListActivity$13(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onClick(View paramView) {
    Board board = (Board)paramView.getTag();
    activity.openPage(board);
  }
}
