/*
 * Runnable that hides the progress shown by the given DialogUtil when posted. The activity
 * argument is not stored.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.util.DialogUtil;

class BoardActivity$44
  implements Runnable
{
  private DialogUtil dialogUtil;

  BoardActivity$44(BoardActivity paramBoardActivity, DialogUtil paramDialogUtil)
  {
    this.dialogUtil = paramDialogUtil;
  }

  @Override
  public void run()
  {
    this.dialogUtil.hideProgress();
  }
}
