/*
 * Delayed share action from the menu in BoardActivity$40. It calls BoardActivity.access$8900 on
 * the parent's activity.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$49$2
  implements Runnable
{
  private BoardActivity$40 parent;

  BoardActivity$49$2(BoardActivity$40 param40)
  {
    this.parent = param40;
  }

  @Override
  public void run()
  {
    BoardActivity.access$8900(this.parent.boardActivity);
  }
}
