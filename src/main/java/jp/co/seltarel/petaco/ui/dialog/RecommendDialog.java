/*
 * Offers to share a fixed text and picks the share route when it is built. The text is the
 * share_text_prefix format filled with the share URL for ShareSource.RECOMMEND_TWITTER.
 * ShareTarget.LINE is chosen only when the device language is Japanese and AppPreferences2 reports
 * the package named below as running, and OTHER is chosen otherwise. OK shares through the chosen
 * route and records completion. The negative button records a refusal from the checkbox state.
 * Closing goes through the overridden dismiss, which marks the dialog as shown.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.Locale;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ShareSource;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.DeviceManager;

public final class RecommendDialog extends BaseDialog
{
  private String            shareText   = null;
  private ShareTarget       shareTarget = ShareTarget.OTHER;
  /**
   * The check view toggles this state. It is logged with each action and becomes the refusal flag
   * on cancel.
   */
  private boolean           checked     = false;

  public RecommendDialog(Context context) {
    super(context);

    this.shareText = String.format(context.getResources().getString(
        R.string.share_text_prefix), AppConfig.getShareUrl(ShareSource.RECOMMEND_TWITTER));

    DeviceManager deviceManager = DeviceManager.getInstance();
    // Locale.JAPAN.getLanguage() is "ja", so only a Japanese device language can pick
    // ShareTarget.LINE.
    if (deviceManager.getLanguage2().equals(Locale.JAPAN.getLanguage()))
    {
      AppPreferences2 storage = AppPreferences2.getInstance();
      if (storage.isProcessRunning("jp.naver.line.android"))
      {
        shareTarget = ShareTarget.LINE;
      } else
      {
        shareTarget = ShareTarget.OTHER;
      }
    } else
    {
      shareTarget = ShareTarget.OTHER;
    }

    // The OK label follows the route picked above, so this must come after that choice.
    TextView txtOkBtn = (TextView) findViewById(R.id.txt_ok);
    switch (this.shareTarget)
    {
    case LINE:
      txtOkBtn.setText(R.string.share_line);
      break;
    default:
      txtOkBtn.setText(R.string.share_twitter);
      break;
    }

    findViewById(R.id.btn_close).setVisibility(View.GONE);

    TextView txtMessage = (TextView) findViewById(R.id.txt_share_message);
    txtMessage.setText(shareText);
  }

  @Override
  protected final void onInitViews()
  {
    LinearLayout layContainer = (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.share_recommend, layContainer, true);
  }

  @Override
  protected final void bindListeners()
  {
    super.bindListeners();

    findViewById(R.id.btn_negative).setOnClickListener(this);
    findViewById(R.id.btn_ok).setOnClickListener(this);
    findViewById(R.id.check).setOnClickListener(this);
  }

  @Override
  public final void onClick(View v)
  {
    super.onClick(v);

    switch (v.getId())
    {
    case R.id.btn_ok:
      // Analytics tracker..
      logAction("ok");
      // ---
      ShareTarget shareTarget = this.shareTarget;

      AppPreferences2 storage = AppPreferences2.getInstance();
      // Completion is stored before the share call is made.
      storage.setRecommendCompleted(true);

      switch (shareTarget)
      {
      case LINE:

        a_2.sendWithLine(context, this.shareText);
        break;
      case OTHER:

        a_2.shareText(context, this.shareText);
        break;
      default:
        break;
      }
      dismiss();
      // falls through to the check toggle
    case R.id.check:
      this.checked = !checked;
      findViewById(R.id.check_box).setSelected(this.checked);
      break;
    case R.id.btn_negative:
      // Analytics tracker..
      logAction("cancel");
      // ---
      AppPreferences2 storage2 = AppPreferences2.getInstance();
      // The checkbox state is stored as the refusal flag, so cancelling with the box clear writes
      // false.
      storage2.setRecommendRefused(this.checked);

      dismiss();
      break;
    default:
      break;
    }
  }

  @Override
  public final void dismiss()
  {
    // Both buttons' close paths, and any other close that goes through dismiss, mark the dialog as
    // shown here.
    AppPreferences2 storage = AppPreferences2.getInstance();
    storage.markRecommendShown();
    super.dismiss();
  }

  private void logAction(String action)
  {
    String displayString = checked ? "on" : "off";
    a_2.logDialogEvent(
        this,
        action,
        new ParamMap().with("display", displayString));
  }
}
