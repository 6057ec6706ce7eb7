/*
 * Click handler for the banner BoardActivity$35 shows after a schedule sticker is posted. It
 * starts the activity built by a_2.calendarIntent from that sticker's event time, then runs the
 * forward transition. It reads boardActivity and sticker through its parent, so those fields must
 * stay visible in the package.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

import com.aviary.android.feather.headless.moa.a_2;

final class BoardActivity$35$1 implements View.OnClickListener
{
  private BoardActivity$35 parent;

  BoardActivity$35$1(BoardActivity$35 paramAnonymous35)
  {
    this.parent = paramAnonymous35;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.parent.boardActivity.startActivity(a_2.calendarIntent(this.parent.boardActivity.activity, this.parent.sticker.getEventTimeMillis(), EntryRoute.POST));
    this.parent.boardActivity.transitionForward();
  }
}
