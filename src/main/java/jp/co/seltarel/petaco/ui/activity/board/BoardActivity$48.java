/*
 * Runnable that toggles the drawer later. It does nothing if the drawer layout is still null or
 * the activity is finishing by then.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$48
  implements Runnable
{
  private BoardActivity boardActivity;

  BoardActivity$48(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public void run()
  {
    if ((this.boardActivity.drawerLayout != null) && (!this.boardActivity.isFinishing()))
      this.boardActivity.toggleDrawer();
  }
}
