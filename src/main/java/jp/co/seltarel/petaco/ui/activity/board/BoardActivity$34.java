/*
 * Click listener that opens DebugPreferenceActivity only when AppConfig.debugMode is set;
 * otherwise a click does nothing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.ui.activity.debug.DebugPreferenceActivity;

final class BoardActivity$34
  implements View.OnClickListener
{
  private BoardActivity activity;

  BoardActivity$34(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // debugMode is read at click time, so a change to it applies from the next click on.
    if (AppConfig.debugMode)
    {
      BoardActivity localBoardActivity = this.activity;
      Activity localActivity = this.activity.activity;
      localBoardActivity.startActivity(new Intent(localActivity, DebugPreferenceActivity.class).addFlags(604045312));
    }
  }
}
