/*
 * Runnable that defers BoardActivity.access$12000 for the sticker captured at construction, so the
 * call can be posted and run later on a handler's thread.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.model.Sticker;

class BoardActivity$38
  implements Runnable
{
  private BoardActivity boardActivity;
  private Sticker sticker;

  BoardActivity$38(BoardActivity paramBoardActivity, Sticker paramSticker)
  {
    this.boardActivity = paramBoardActivity;
    this.sticker = paramSticker;
  }

  @Override
  public void run()
  {
    BoardActivity.access$12000(this.boardActivity, this.sticker);
  }
}
