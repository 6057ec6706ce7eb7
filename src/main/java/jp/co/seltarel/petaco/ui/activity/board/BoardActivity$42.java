package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.ui.widget.menu.DismissListener;

/**
 * Menu dismiss listener. It closes the drawer at gravity 5 only if that drawer is open, and logs
 * the menu event either way.
 */
final class BoardActivity$42 implements DismissListener
{
  private BoardActivity boardActivity;

  BoardActivity$42(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onDismiss()
  {
    if (this.boardActivity.drawerLayout.isDrawerOpen(5))
      this.boardActivity.drawerLayout.closeDrawer(5);
    this.boardActivity.logEvent("menu");
  }
}
