/*
 * On apply, vibrates the device, opens the calendar screen for result 4001 with entry route
 * GESTURE, then plays the forward transition.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.ui.widget.BackgroundStyle;

final class BoardActivity$65
implements BackgroundStyle {
    private BoardActivity activity;

    BoardActivity$65(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void apply() {
        // The instance returned here is discarded, and vibrate2 is called statically.
        DeviceManager.getInstance();
        DeviceManager.vibrate2();
        this.activity.startActivityForResult(a_2.calendarIntent(this.activity.activity, EntryRoute.GESTURE), 4001);
        this.activity.transitionForward();
    }
}
