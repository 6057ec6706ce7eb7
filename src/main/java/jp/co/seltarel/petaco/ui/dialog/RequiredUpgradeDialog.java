/*
 * Shows the upgrade layout with the version name stored in AppPreferences2 and a button that
 * starts the intent from a_2.storeIntent for the stored package name. getId returns the code of
 * ApiResultCode.RequiredUpgradeClient. The button handler does not dismiss the dialog.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.net.ApiResultCode;

public final class RequiredUpgradeDialog extends KeyedDialog
{
  public RequiredUpgradeDialog(Context context)
  {
    super(context);
  }

  @Override
  public final long getId()
  {
    return ApiResultCode.RequiredUpgradeClient.getCode();
  }

  @Override
  protected final void onInitViews()
  {
    LinearLayout layContainer = (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.upgrade, layContainer, true);

    TextView version = (TextView) findViewById(R.id.version);

    AppPreferences2 storage = AppPreferences2.getInstance();
    String versionName = storage.getVersionName();

    version.setText(String.format(getContext().getString(R.string.upgrade_version), versionName));

    findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The activity that the application reports as current at tap time starts the intent, not
        // the dialog's context.
        Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();
        AppPreferences2 storage = AppPreferences2.getInstance();
        activity.startActivity(a_2.storeIntent(activity, storage.getPackageName2()));
      }
    });
  }
}
