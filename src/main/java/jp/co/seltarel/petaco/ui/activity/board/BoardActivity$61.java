/*
 * Turns a tap on the board menu grid into an action for the chosen BoardMenuItem. Two items open
 * screens with a forward transition, and the others hand off to BoardActivity helpers or the leave
 * dialog.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.AdapterView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;

final class BoardActivity$61
implements AdapterView.OnItemClickListener {
    private BoardActivity activity;

    BoardActivity$61(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The grid adapter must hold BoardMenuItem values, because a null item makes the switch
        // throw NullPointerException.
        final BoardMenuItem item = (BoardMenuItem)this.activity.gridAdapter.getItem(position);
        switch (item) {
        case MENU_PAGE_LIST:
            // Request code 3001 lets BoardActivity recognise the page list's result, and the list
            // opens at the pager's current position.
            this.activity.startActivityForResult(a_2.pageListIntent(this.activity.activity, this.activity.pageAdapter.getCurrentPosition(), ListMenuType.MENU), 3001);
            this.activity.transitionForward();
            BoardActivity.access$11900(this.activity, 800L);
            return;

        case MENU_BOARD_INFO:
            // The board create intent carries the extra mode 1, and no result is awaited here.
            this.activity.startActivity(a_2.boardCreateIntent(this.activity.activity, LaunchSource.MENU).putExtra("mode", 1));
            this.activity.transitionForward();
            BoardActivity.access$11900(this.activity, 800L);
            return;

        case MENU_NOTIFICATION:
            BoardActivity.access$7400(this.activity);
            return;

        case MENU_PART_BOARD:
            this.activity.showLeaveDialog();
            return;

        case MENU_EXPORT:
            BoardActivity.access$7500(this.activity);
            return;

        default:
            return;
        }
    }
}
