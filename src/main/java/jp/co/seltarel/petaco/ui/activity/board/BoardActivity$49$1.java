/*
 * Delayed save action from the menu in BoardActivity$40. It calls BoardActivity.access$6500 on the
 * parent's activity with a null argument.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$49$1
  implements Runnable
{
  private BoardActivity$40 parent;

  BoardActivity$49$1(BoardActivity$40 param40)
  {
    this.parent = param40;
  }

  @Override
  public void run()
  {
    BoardActivity.access$6500(this.parent.boardActivity, null);
  }
}
