/*
 * Click handler that opens the drawer at gravity 5 and logs a footprint event. Unlike
 * BoardActivity$42, it does not first check whether the drawer is open.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

final class BoardActivity$5
  implements View.OnClickListener
{
  private BoardActivity boardActivity;

  BoardActivity$5(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.boardActivity.drawerLayout.openDrawer(5);
    this.boardActivity.logEvent("footprint");
  }
}
