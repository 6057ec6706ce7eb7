package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

final class BoardActivity$7
implements DialogInterface.OnShowListener {
    BoardActivity$7(final BoardActivity activity) {
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // Logs an analytics event each time the dialog is shown.
        FlurryAgent.logEvent(a_2.b(dialog));
    }
}
