/*
 * Click listener set by BoardActivity$30 on a view in the action bar's custom view; a click ends
 * edit mode.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

final class BoardActivity$30$1
  implements View.OnClickListener
{
  private BoardActivity$30 listener;

  BoardActivity$30$1(BoardActivity$30 paramListener)
  {
    this.listener = paramListener;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.listener.activity.endEditMode();
  }
}
