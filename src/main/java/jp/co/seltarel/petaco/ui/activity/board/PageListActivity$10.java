/*
 * Routes a grid item click to the activity's shared tag click listener, which reads the Board held
 * in the clicked view's tag and opens that page.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.AdapterView;

final class PageListActivity$10 implements AdapterView.OnItemClickListener
{
  private PageListActivity activity;

  PageListActivity$10(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    activity.tagClickListener.onClick(paramView);
  }
}
