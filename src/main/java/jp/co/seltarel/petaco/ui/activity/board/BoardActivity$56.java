/*
 * Sticker menu listener that delays the chosen MenuItem2 by 300 ms. It posts BoardActivity$59$1 to
 * a Handler on the calling thread's looper, which then passes the item to access$6700.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;

import jp.co.seltarel.petaco.constants.MenuItem2;

final class BoardActivity$56 implements StickerSelectListener
{
  final BoardActivity boardActivity;

  BoardActivity$56(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onStickerSelected(MenuItem2 paramMenuItem2)
  {
    new Handler().postDelayed(new BoardActivity$59$1(this, paramMenuItem2), 300L);
  }
}
