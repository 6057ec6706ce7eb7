/*
 * Runs the activity's post-sync refresh once the grid's removal animation ends, so the grid
 * reloads only after the deleted cell has animated out.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class PageListActivity$4$1 extends AnimatorListenerAdapter
{
  private PageListActivity$4 parent;

  PageListActivity$4$1(PageListActivity$4 param4)
  {
    this.parent = param4;
  }

  @Override
  public final void onAnimationEnd(Animator paramAnimator) {
      parent.activity.refreshAfterSync();
  }
}
