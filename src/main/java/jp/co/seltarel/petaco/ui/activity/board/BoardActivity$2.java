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
    // Hands the captured list to the board list.
    this.activity.updateBoardList(this.list);
  }
}
