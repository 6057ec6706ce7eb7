/*
 * A board cover card that paints the board's cover drawable, centres its name and lines up one
 * square member icon per member along the bottom edge. Taps are routed to OnBoardSelectedListener
 * with the board id. The members row reports a sub item and the rest of the card reports the
 * board. The context constructor draws at once. The AttributeSet constructor leaves the board
 * null, so the card stays blank until a subclass assigns a board and calls updateViews.
 */
package jp.co.seltarel.petaco.ui.widget.boardcover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.ui.widget.UserIcon;

/**
 * The cover card of a board in the board pagers: the cover picture of the board's colour, its name
 * and a row with the icons of its members. A tap on the card selects the board, a tap on the
 * members row selects its sub item (the members).
 */
public class BoardCoverView extends FrameLayout implements View.OnClickListener {

    /**
     * Stays null for covers inflated from a layout until a subclass sets it; updateViews and
     * onClick both do nothing while it is null.
     */
    protected ChatRoom board;
    protected View membersView;
    protected TextView nameView;
    private OnBoardSelectedListener listener = null;

    /**
     * Builds the child views first, so updateViews has a name view and a members row to fill.
     */
    public BoardCoverView(Context context, ChatRoom board) {
        super(context);
        this.board = board;
        initViews();
        updateViews();
    }

    public BoardCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout members = new LinearLayout(getContext());
        members.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(members, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        membersView = members;

        // The members row gets its own click listener, so a tap on it reaches onClick with v set
        // to the row and not to the card.
        setOnClickListener(this);
        membersView.setOnClickListener(this);
    }

    public final void setOnBoardSelectedListener(OnBoardSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the board: the cover of its colour, its name and one icon per member.
     */
    public void updateViews() {
        if (board == null) {
            return;
        }
        // The cover id is mapped through PaletteColor to the drawable used as the card background.
        setBackgroundResource(PaletteColor.fromId(board.getCover()).getDrawableResId());
        nameView.setText(board.getDisplayName());

        LinearLayout members = (LinearLayout) membersView;
        // Clears the old icons first, so calling updateViews again does not add a second set.
        members.removeAllViews();
        // Each icon is laid out as a square of this pixel size.
        int size = getResources().getDimensionPixelSize(R.dimen.board_cover_member_icon_size);
        for (ReadReceipt member : board.getMembers().values()) {
            members.addView(new UserIcon(getContext(), member), new LinearLayout.LayoutParams(size, size));
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener or a board, a tap does nothing.
        if (listener == null || board == null) {
            return;
        }
        if (v == membersView) {
            listener.onBoardSubItemSelected(board.getId());
        } else {
            listener.onBoardSelected(board.getId());
        }
    }
}
