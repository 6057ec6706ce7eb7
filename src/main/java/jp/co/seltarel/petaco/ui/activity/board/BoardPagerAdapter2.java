/*
 * Supplies the board picker pager with one cover view per board in the activity's list. Each page
 * is registered with the activity's pager by position when created and unregistered when
 * destroyed. Tapping a cover writes that board's id into the activity's sticker before handing
 * control back to the activity.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.widget.boardcover.BoardCoverView;
import jp.co.seltarel.petaco.ui.widget.boardcover.OnBoardSelectedListener;

/**
 * 掲示板を切り替えるViewPagerのadapterです。
 */
final class BoardPagerAdapter2 extends PagerAdapter {
    
    final BoardSelectActivity activity;
    
    BoardPagerAdapter2(BoardSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Read live from the activity, so the list must not change without a notifyDataSetChanged
        // call.
        return activity.dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ChatRoom board = activity.dataList.get(position);
        BoardCoverView itemView = new BoardCoverItemView(
                activity, activity.activity, board);
        // Sub-item selections are ignored here; only a whole-cover selection changes the sticker's
        // board.
        itemView.setOnBoardSelectedListener(new OnBoardSelectedListener() {
            @Override
            public void onBoardSubItemSelected(long boardId) {
            }

            @Override
            public void onBoardSelected(long boardId) {
                // 選択
                activity.sticker.setBoardId(boardId);
                BoardSelectActivity.access$3800(activity);
                
            }
        });
        container.addView(itemView);
        // Pairs with the removal in destroyItem so the pager's position map holds only live pages.
        activity.viewPager.setObjectForPosition(itemView, position);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        activity.viewPager.removeObjectForPosition(position);
    };

    @Override
    public float getPageWidth(int position) {
        // Each page takes 55% of the pager's width, so neighbouring covers show at the sides.
        return super.getPageWidth(position) * 0.55f;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so list
        // changes always redraw.
        return POSITION_NONE;
    }
}
