package jp.co.seltarel.petaco.ui.activity.board;

import android.view.ViewTreeObserver;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;

/**
 * Runs once, when the root layout is first laid out.
 */
final class BoardActivity$1
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  private BoardActivity activity;

  BoardActivity$1(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void onGlobalLayout()
  {
    // Detaches this listener at once, so the setup below runs only on the first layout pass, not
    // on every later one.
    BaseFragmentActivity.removeLayoutListener(this.activity.rootLayout, this);
    long l = BoardActivity.access$10800(this.activity);
    // A negative id means there is no board to open
    if (l < 0L)
    {
      this.activity.startActivity(a_2.boardListClearTopIntent(this.activity.activity));
      this.activity.finish();
      return;
    }
    // Board views are built before the board is opened, and pager, action bar, menu and drawer
    // only after it.
    BoardActivity.access$11700(this.activity);
    BoardActivity.access$6400(this.activity, l);
    this.activity.initPager();
    BoardActivity.access$12700(this.activity);
    BoardActivity.access$12400(this.activity);
    BoardActivity.access$12900(this.activity);
    // A push's sticker already stored (fetched when the push arrived) comes in no later fetch, so
    // its detail opens here; one not yet stored opens when it is fetched (access$11000 from $22).
    Sticker localSticker = this.activity.boardManager.getSticker(new GcmMessage(this.activity.getIntent().getExtras()).getStickerId());
    if (localSticker != null)
      BoardActivity.access$11000(this.activity, localSticker);
  }
}
