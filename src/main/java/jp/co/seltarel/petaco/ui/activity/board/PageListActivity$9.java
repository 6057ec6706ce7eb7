/*
 * Turns a long press on a grid item into edit mode with a vibration. It returns false, so the grid
 * is told the press was not consumed.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.AdapterView;

import jp.co.seltarel.petaco.manager.DeviceManager;

final class PageListActivity$9 implements AdapterView.OnItemLongClickListener
{
  private PageListActivity activity;

  PageListActivity$9(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    activity.startEditMode();
    DeviceManager.getInstance().vibrate2();
    return false;
  }
}
