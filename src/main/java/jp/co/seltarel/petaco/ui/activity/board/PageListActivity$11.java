/*
 * Handles drag and drop on the page grid: a grab makes the device vibrate, and a drop that changes
 * position records the move in the activity's pending position list and logs it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.model.Board;

import org.askerov.dynamicgid.DynamicGridView.OnDropListener;

final class PageListActivity$11
  implements OnDropListener
{
  private PageListActivity activity;

  PageListActivity$11(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onActionDrop(Object item, int oldPos, int newPos) {
    Board page = (Board)item;
    // Dropping a cell back in place records nothing.
    if (oldPos != newPos)
    {
      activity.pageManager.add(page.getId(), newPos);
      activity.logEventWithSuffix("pagelist", "movepage");
    }
  }

  @Override
  public final void onActionGrab(Object item) {
    DeviceManager.getInstance().vibrate2();
  }
}
