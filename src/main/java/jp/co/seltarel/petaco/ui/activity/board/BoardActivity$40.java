/*
 * Handles a pick from the board menu, keyed by view id. Each of the five known ids runs one action
 * and logs a menu event suffixed with that action's name. Unknown ids do nothing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;

import jp.co.seltarel.petaco.ui.widget.menu.SelectListener;

final class BoardActivity$40 implements SelectListener
{
  final BoardActivity boardActivity;

  BoardActivity$40(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onItemSelected(int paramInt)
  {
    switch (paramInt)
    {
    case 2131165577:
      // Share and save run 500 ms later through a Handler on the calling thread's looper, but
      // their events are logged at once.
      new Handler().postDelayed(new BoardActivity$49$2(this), 500L);
      this.boardActivity.logEventWithSuffix("menu", "share");
      break;
    case 2131165579:
      new Handler().postDelayed(new BoardActivity$49$1(this), 500L);
      this.boardActivity.logEventWithSuffix("menu", "save");
      break;
    case 2131165581:
      this.boardActivity.showLeaveDialog();
      this.boardActivity.logEventWithSuffix("menu", "delete");
      break;
    case 2131165583:
      this.boardActivity.pageAdapter.insertPage();
      this.boardActivity.logEventWithSuffix("menu", "createpage");
      break;
    case 2131165585:
      BoardActivity.access$9000(this.boardActivity);
      this.boardActivity.logEventWithSuffix("menu", "setting");
      break;
    default:
      break;
    }
  }
}
