/*
 * A card that shows only a centred "+" string, filling the whole card. It sets no click handling
 * of its own, so any tap response must be attached by the code that creates it.
 */
package jp.co.seltarel.petaco.ui.widget.boardcover;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

/**
 * The last card of the board list pager: a "+" that starts the creation of a new board.
 */
public class BoardCoverPlusView extends FrameLayout {

    public BoardCoverPlusView(Activity activity) {
        super(activity);
        TextView plus = new TextView(activity);
        plus.setGravity(Gravity.CENTER);
        plus.setText(R.string.board_cover_plus);
        addView(plus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
