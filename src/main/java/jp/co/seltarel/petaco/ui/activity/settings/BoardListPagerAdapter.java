/*
 * Supplies the pages of the board list pager: one cover view for each board in the activity's
 * boardList, then a final "plus" cover. instantiateItem builds a page, adds it to the container
 * and records it by position in the activity's viewPager, and destroyItem undoes both steps.
 * Tapping a board cover opens that board and closes the list. A cover's sub-item opens the invite
 * screen for that board. The plus cover opens the create screen, marked as launched from the list.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.widget.boardcover.BoardCoverPlusView;
import jp.co.seltarel.petaco.ui.widget.boardcover.BoardCoverView;
import jp.co.seltarel.petaco.ui.widget.boardcover.OnBoardSelectedListener;

/**
 * BoardListActivityで使われているViewPager用のAdapter
 */
final class BoardListPagerAdapter extends PagerAdapter {

    final BoardListActivity activity;

    BoardListPagerAdapter(BoardListActivity activity) {
        this.activity = activity;
    }

    BoardListPagerAdapter(BoardListActivity activity, byte unused) {
        this(activity);
    }

    /**
     * The extra page is the plus cover, so 3 boards give a count of 4 with the plus at position 3,
     * and an empty list still gives the single plus page.
     */
    @Override
    public final int getCount() {
        // + 1 = プラス分のBoardCover
        return activity.boardList.size() + 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Only the last position is the plus cover, and every lower position indexes boardList
        // directly.
        if (position != getCount() - 1) { // Plus以外
            view = new BoardCoverView(this.activity.activity,
                    activity.boardList.get(position));
            ((BoardCoverView) view)
                    .setOnBoardSelectedListener(new OnBoardSelectedListener() {
                        @Override
                        public final void onBoardSelected(long boardId) {
                            activity
                                    .startActivity(ImageEditorLauncher
                                            .createBoardIntent(activity.activity,
                                                    boardId));
                            // Opening a board closes the list with the backward transition, while
                            // the invite and create screens keep the list underneath and use the
                            // forward transition.
                            activity.transitionBackward();
                            activity.finish();
                        }

                        @Override
                        public final void onBoardSubItemSelected(long boardId) {
                            activity.startActivity(a_2
                                    .inviteIntent(activity.activity,
                                            SourceScreen.FROM_LIST)
                                    .putExtra("board_id", boardId));
                            activity.transitionForward();
                        };
                    });
        } else { // Plus
            view = new BoardCoverPlusView(this.activity.activity);
            ((BoardCoverPlusView) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    activity.startActivity(ImageEditorLauncher.createIntent(
                            activity.activity, LaunchSource.FROM_LIST));
                    activity.transitionForward();
                }
            });
        }

        container.addView(view);
        // The position-to-view mapping kept in viewPager is what destroyItem removes later, so
        // both calls must use the same position.
        this.activity.viewPager.setObjectForPosition(view,
                position);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
            Object object) {
        container.removeView((View) object);
        this.activity.viewPager.removeObjectForPosition(
                position);
    }

    @Override
    public final float getPageWidth(int position) {
        // Each page takes 55% of the default width, so a little under two covers show at once.
        return super.getPageWidth(position) * 0.55f;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so added or
        // removed boards appear without stale views.
        return POSITION_NONE;
    }

}
