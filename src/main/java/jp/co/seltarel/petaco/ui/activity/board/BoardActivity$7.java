package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import jp.co.seltarel.petaco.manager.AppPreferences2;

final class BoardActivity$7
implements DialogInterface.OnShowListener {
    BoardActivity$7(final BoardActivity activity) {
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // Logs an analytics event each time the dialog is shown, and records that the recommend
        // prompt was shown so it waits ten launches before coming back.
        FlurryAgent.logEvent(a_2.dialogEventName(dialog));
        AppPreferences2.getInstance().markRecommendShown();
    }
}
