/*
 * Dialog that suggests the image editor. The edit button starts the editor with the suggestion
 * launch source, and the dismiss buttons close the dialog. Each choice is reported through
 * trackEvent as "ok" or "cancel". Every close goes through dismiss, which records in the
 * preferences that the recommendation was shown.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;

public final class SuggestionDialog extends BaseDialog {

    public SuggestionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInitViews() {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dialog_suggestion, contentLayout, true);
    }

    @Override
    protected void bindListeners() {
        // The base dialog's own listener bindings are kept before this dialog's buttons are added.
        super.bindListeners();
        findViewById(R.id.dismiss_img_btn).setOnClickListener(this);
        findViewById(R.id.edit_image_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {
            case R.id.dismiss_img_btn:
            case R.id.no_thanks_btn:
                dismiss();
                ImageEditorLauncher.trackEvent(this, "cancel");
                break;
            case R.id.edit_image_btn:
                // The editor is launched with LaunchSource.SUGGESTION so it can tell this entry
                // point apart from other launches.
                final Intent intent = ImageEditorLauncher.createIntent(context, LaunchSource.SUGGESTION);
                getContext().startActivity(intent);
                ImageEditorLauncher.trackEvent(this, "ok");
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Marking here rather than in onClick means both buttons, and any other caller of dismiss,
        // mark the suggestion as shown before the base close runs.
        AppPreferences2.getInstance().markRecommendShown();
        super.dismiss();
    }
}
