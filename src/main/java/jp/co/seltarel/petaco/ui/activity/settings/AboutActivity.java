/*
 * Builds the settings "About" screen. It shows the app version name and the user's name from
 * userManager, and makes the diagnostics button visible only for developer users. onCreate
 * inflates the layout, initViews fills the texts, and initData makes this activity the click
 * listener of six buttons, so every tap goes through one onClick switch. The update, terms and
 * privacy taps are logged by name before the matching intent from a_2 is started. The OSS button
 * opens an HTML file bundled with the app, and special thanks opens a dialog.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.dialog.SpecialThanksDialog;

/** 'About' 画面。 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views are already attached when the
        // base class's creation steps execute.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        // カスタムアクションバーをセットする
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        // With DISPLAY_SHOW_HOME cleared just above, the home icon is hidden and the custom
        // titleless view takes the bar.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_titleless);

        final TextView textVersion = ((TextView)findViewById(R.id.text_version));
        textVersion.setText(AppPreferences2.getInstance().getVersionName());
        ((TextView)findViewById(R.id.text_kakao_id)).setText(userManager.getUserName());

        // For other users the diagnostics button keeps the visibility the layout gives it; only
        // developers get it forced visible here.
        if (userManager.isDeveloper()) {
            findViewById(R.id.button_diagnostics).setVisibility(View.VISIBLE);
        }

        super.initViews();
    }

    @Override
    protected final void registerHandlers() {
        super.registerHandlers();
    }

    @Override
    protected final void initData() {
        // タップイベントハンドラを登録する
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_check_update).setOnClickListener(this);
        findViewById(R.id.button_terms_of_service).setOnClickListener(this);
        findViewById(R.id.button_privacy_policy).setOnClickListener(this);
        findViewById(R.id.button_oss).setOnClickListener(this);
        findViewById(R.id.button_special_thanks).setOnClickListener(this);

        super.initData();
    }

    // ==========================================================================
    // イベントハンドラメソッド
    // ==========================================================================

    @Override
    public void onClick(final View view) {
        // All registered buttons share this listener, so the view ID picks the action; any other
        // ID reaches default and does nothing.
        switch (view.getId()) {
        case R.id.button_back:
            finish();
            break;
        case R.id.button_check_update:
            logEvent("newer");
            startActivity(a_2.storeIntent(activity, AppPreferences2.getInstance().getPackageName2()));
            break;
        case R.id.button_terms_of_service:
            logEvent("tos");
            startActivity(a_2.termsIntent(activity));
            break;
        case R.id.button_privacy_policy:
            logEvent("privacy");
            // The URL is AppConfig.privacyUrlFormat filled with the device language, so the page
            // shown follows the device's language setting.
            startActivity(a_2.webViewIntent(activity, R.string.url_privacy_policy,
                    String.format(AppConfig.privacyUrlFormat, DeviceManager.getInstance().getLanguage2())));
            break;
        case R.id.button_special_thanks:
            new SpecialThanksDialog(this).show();
            break;
        case R.id.button_oss:
            startActivity(a_2.webViewIntent(activity, R.string.url_oss, "file:///android_asset/oss.html"));
            break;
        default:
            break;
        }
    }
}
