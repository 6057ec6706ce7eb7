package jp.co.seltarel.petaco.ui.activity.board;

import java.util.List;

class BoardActivity$2
  implements Runnable
{
  private BoardActivity activity;
  private List list;

  BoardActivity$2(BoardActivity paramBoardActivity, List paramList)
  {
    this.activity = paramBoardActivity;
    this.list = paramList;
  }

  @Override
  public void run()
  {
    // Adds the stickers returned by an editor to the board.
    BoardActivity.access$6600(this.activity, this.list);
  }
}
