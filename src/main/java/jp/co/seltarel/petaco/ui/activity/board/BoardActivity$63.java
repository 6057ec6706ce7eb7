/*
 * Handles taps on the member list, where row 0 is the invite entry and each later row shows the
 * Badge one index lower in listAdapter.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.AdapterView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.ui.widget.ProfileDialog;

final class BoardActivity$63
implements AdapterView.OnItemClickListener {
    private BoardActivity activity;

    BoardActivity$63(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position == 0) {
            this.activity.startActivity(a_2.inviteIntent(this.activity.activity, SourceScreen.FROM_BOARD));
            this.activity.transitionForward();
            BoardActivity.access$11900(this.activity, 800L);
            return;
        }
        // For example, with 3 badges, rows 1 to 3 map to items 0 to 2. Row 4 fails this test and
        // is ignored, and a null badge opens no dialog.
        if (position <= this.activity.listAdapter.getCount()) {
            final Badge badge = (Badge)this.activity.listAdapter.getItem(position - 1);
            if (badge != null) {
                new ProfileDialog(this.activity.activity, badge).show();
            }
        }
    }
}
