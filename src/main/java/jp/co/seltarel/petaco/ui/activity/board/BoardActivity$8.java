/*
 * When the dialog appears, logs a Flurry event named by a_2.dialogEventName and records on a new
 * StartupTasks that the dialog was shown. The activity argument is not kept.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import jp.co.seltarel.petaco.opportunity.StartupTasks;

final class BoardActivity$8
implements DialogInterface.OnShowListener {
    BoardActivity$8(final BoardActivity activity) {
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        FlurryAgent.logEvent(a_2.dialogEventName(dialog));
        new StartupTasks().markDialogShown();
    }
}
