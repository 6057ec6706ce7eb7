/*
 * Click handler for the special-thanks dialog's contact entry. It opens the contact screen from
 * whichever activity the application reports as current, tags the launch with the special-thanks
 * transition code, then closes the dialog it was built with.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.ui.activity.settings.ContactActivity;
import jp.co.seltarel.petaco.ui.activity.settings.TransitionSource;

final class SpecialThanksDialog$1 implements View.OnClickListener {
    private SpecialThanksDialog dialog;

    SpecialThanksDialog$1(SpecialThanksDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();
        final TransitionSource source = TransitionSource.SPECIAL_THANKS;
        Intent intent = new Intent(activity, ContactActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a contact screen already in the task and drops
        // the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("transition_code", source.getValue());
        activity.startActivity(intent);
        // The dialog is dismissed only after the navigation has been requested.
        dialog.dismiss();
    }
}
