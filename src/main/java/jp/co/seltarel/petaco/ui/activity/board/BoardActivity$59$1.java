/*
 * Delayed step of BoardActivity$56. After its 300 ms wait, it calls BoardActivity.access$6700 on
 * the parent's activity with the menu item captured at selection.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.constants.MenuItem2;

class BoardActivity$59$1
  implements Runnable
{
  private BoardActivity$56 parent;
  private MenuItem2 menuItem;

  BoardActivity$59$1(BoardActivity$56 param56, MenuItem2 paramMenuItem2)
  {
    this.parent = param56;
    this.menuItem = paramMenuItem2;
  }

  @Override
  public void run()
  {
    BoardActivity.access$6700(this.parent.boardActivity, this.menuItem);
  }
}
