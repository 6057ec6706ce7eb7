/*
 * Shows a user's icon and display name in a dialog and logs a Flurry "profile" event with the
 * referring screen and whether the profile is the user's own. The change button is shown only for
 * the signed-in user, and it opens the change screen and closes the dialog. Content is inflated in
 * onInitViews and clicks are wired in bindListeners; the constructor looks up views right after
 * super(context), so they must exist by then.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.StickerDetailActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;
import jp.co.seltarel.petaco.ui.dialog.BaseDialog;

public final class ProfileDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private Badge user;

    public ProfileDialog(Context context, Badge user) {
        super(context);
        // The cast requires the Context to be an Activity, which is used both to pick the referer
        // and to start the change screen.
        this.activity = (Activity) context;
        this.user = user;

        UserIcon profileImageView = (UserIcon) findViewById(R.id.profile_dialog_image_view);
        profileImageView.setUser(user);

        TextView nicknameTextView = (TextView) findViewById(R.id.profile_dialog_name_text_view);
        nicknameTextView.setText(user.getDisplayName());

        // This is the only place the change button is made visible; otherwise it keeps the
        // visibility from the inflated layout.
        if (user.getId() == UserSettings.getInstance().getUserId()) {
            View changeView = findViewById(R.id.profile_dialog_change_onself_button);
            changeView.setVisibility(View.VISIBLE);
        }

        // The referer value falls back to the default string for any activity other than the two
        // checked.
        String r = "unkown";
        if (activity instanceof BoardActivity) {
            r = "bl";
        } else if (activity instanceof StickerDetailActivity) {
            r = "s";
        }
        String me = (user.getId() == UserSettings.getInstance().getUserId()) ? "y"
                : "n";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("referer", r);
        params.put("me", me);
        FlurryAgent.logEvent("profile", params);
    }

    @Override
    protected final void onInitViews() {
        LinearLayout dialogBaseLayout = (LinearLayout) findViewById(R.id.profile_dialog_base_layout);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing true attaches the inflated content inside profile_dialog_base_layout.
        layoutInflater.inflate(R.layout.profile_dialog_content_base_layout,
                dialogBaseLayout, true);
        hideCloseButton(View.GONE);
    }

    @Override
    protected final void bindListeners() {
        findViewById(R.id.profile_dialog_close_button).setOnClickListener(this);
        findViewById(R.id.profile_dialog_change_onself_button)
                .setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // super.onClick runs for every click before the dialog handles its own ids.
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.profile_dialog_close_button:
                dismiss();
                break;
            // Opens the change screen and closes the dialog.
            case R.id.profile_dialog_change_onself_button:
                activity.startActivity(a_2.profileIntent(
                        activity, ScreenKind.NONE));
                dismiss();
                break;
            default:
                break;
        }
    }

}
