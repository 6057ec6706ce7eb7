/*
 * Shows the preview_selection layout with OK and cancel buttons, plus a checkbox only in board
 * mode. OK starts the intent a_2 returns, with request code 20001, from the application's current
 * activity, then sets the completed flag in AppPreferences2 and dismisses. Cancel dismisses and,
 * if the box is checked, stores the refused flag. track logs each action and adds display and
 * referer parameters when asked.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.ui.fragment.BaseFragment;

public final class SelectionDialog extends BaseDialog implements DialogInterface.OnDismissListener
{
  private BaseFragment        selector     = null;
  private boolean             boardMode    = false;

  private boolean checked = false;

  public SelectionDialog(Context context, boolean boardMode)
  {
    super(context);

    this.boardMode = boardMode;
    if (!this.boardMode)
    {
      findViewById(R.id.check).setVisibility(View.GONE);
    }

    // Hiding the close button leaves OK and cancel as the visible ways to close.
    findViewById(R.id.btn_close).setVisibility(View.GONE);
  }

  @Override
  protected final void onInitViews()
  {
    LinearLayout layContainer = (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.preview_selection, layContainer, true);
  }

  @Override
  protected final void bindListeners()
  {
    super.bindListeners();

    findViewById(R.id.btn_negative).setOnClickListener(this);
    findViewById(R.id.check).setOnClickListener(this);
    findViewById(R.id.btn_ok).setOnClickListener(this);

    setOnDismissListener(this);
  }

  @Override
  public final void onClick(View v)
  {
    super.onClick(v);

    switch (v.getId())
    {
    case R.id.btn_ok:
      track("ok", true);
      AppGlobalApplication.getInstance().getCurrentActivity()
          .startActivityForResult(a_2.reviewIntent(), 20001);
      // OK resets the checkbox flag and never stores the refused flag.
      this.checked = false;
      AppPreferences2.getInstance().setReviewCompleted(true);
      dismiss();
      break;
    case R.id.btn_close:
      track("close", false);
      break;
    case R.id.btn_negative:
      track("cancel", true);
      if (this.checked)
        AppPreferences2.getInstance().setPreviewRefused(true);
      dismiss();
      break;
    case R.id.check:
      this.checked = !checked;
      findViewById(R.id.check_box).setSelected(this.checked);
      break;
    default:
      break;
    }
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
  }

  private void track(String action, boolean withDisplay)
  {
    if (withDisplay)
    {
      // Outside board mode the checkbox is hidden, so display is logged as "n" instead of its
      // state.
      String displayString = "n";
      if (boardMode)
      {
        displayString = checked ? "on" : "off";
      }
      String refererString = (boardMode ? "board" : "menu");
      a_2.logDialogEvent(
          this,
          action,
          new ParamMap().with("display", displayString).with("referer", refererString));
    } else
    {
      a_2.trackDialogEvent(this, action);
    }
  }
}
