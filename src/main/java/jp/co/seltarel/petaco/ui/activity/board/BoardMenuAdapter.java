/*
 * Feeds the board menu grid. The visible menu items are padded with blank cells up to a multiple
 * of three. Each cell is inflated once and reused through a holder stored in its tag, and its
 * label and badge icon are chosen per item from the board model. The badge of each drawn cell is
 * kept by item id so callers can reach it later through getBadgeButton.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.ui.widget.BadgeButton;
import jp.co.seltarel.petaco.ui.widget.BadgeMode;

/**
 * 掲示板のメニューのアダプター
 */
public final class BoardMenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int itemCount;
    /**
     * Read only for its length in the constructor; cells are looked up by id through getItem
     * instead.
     */
    private BoardMenuItem[] menuItems;
    /**
     * Badge of the cell last drawn for each item id, filled in getView, so an item has no entry
     * until its cell has been shown.
     */
    private SparseArray<BadgeButton> badgeViews;
    private BoardManager2 model;

    public BoardMenuAdapter(Context context, BoardManager2 model) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.model = model;

        this.badgeViews = new SparseArray<BadgeButton>();

        menuItems = BoardMenuItem.visibleValues();
        itemCount = menuItems.length;
        // Example: five visible items give 5 % 3 = 2, so 1 is added for 6 cells; the extra
        // position 5 matches no id and is drawn as MENU_EMPTY.
        if (itemCount % 3 != 0) {
            // 列数に合わせる
            itemCount += 3 - itemCount % 3;
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // The position is used as the item id, which works because the visible ids run 0 to 4 in
        // declaration order; padding positions fall back to MENU_EMPTY.
        return BoardMenuItem.fromId(position);
    }

    @Override
    public long getItemId(int position) {
        // Padding cells report MENU_EMPTY's id, 99.
        return ((BoardMenuItem) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_menu, parent, false);
            viewHolder = new MenuViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.cell_menu_text);
            viewHolder.badge = (BadgeButton) convertView.findViewById(R.id.cell_menu_badge);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }

        BoardMenuItem resourceItem = (BoardMenuItem) getItem(position);
        String label;

        Resources res = context.getResources();
        // The notification template gets the leave or join word depending on isClosed, and the
        // icon switches with the same flag.
        if (resourceItem == BoardMenuItem.MENU_NOTIFICATION) {
            label = String.format(
                    res.getString(resourceItem.getLabelRes()),
                    model.isClosed() ?
                            res.getString(R.string.label_notification_leave) :
                            res.getString(R.string.label_notification_join));
            viewHolder.badge.setIconResourceId(
                    model.isClosed() ? R.drawable.icon_notice : R.drawable.icon_notice_l);
        } else if (resourceItem == BoardMenuItem.MENU_EMPTY) {
            // A blank cell clears both icon and count, since a recycled view may still show
            // another item's.
            viewHolder.badge.setIconResourceId(0);
            viewHolder.badge.setBadgeNum(0);
            label = "";
        } else if (resourceItem == BoardMenuItem.MENU_PAGE_LIST) {
            viewHolder.badge.setIconResourceId(resourceItem.getIconRes());
            // The page list badge shows how many pages the model's page cache holds.
            viewHolder.badge.setBadgeNum(model.getPageCache().getCount());
            label = res.getString(resourceItem.getLabelRes());
        } else if (resourceItem == BoardMenuItem.MENU_EXPORT) {
            viewHolder.badge.setIconResourceId(resourceItem.getIconRes());
            viewHolder.badge.setBadgeNum(0);
            label = res.getString(resourceItem.getLabelRes());
        } else {
            viewHolder.badge.setIconResourceId(resourceItem.getIconRes());
            label = res.getString(resourceItem.getLabelRes());
        }

        // 数値バッジは出さない
        viewHolder.badge.setBadgeType(BadgeMode.ONLY_NEW);

        // オフセット位置
        int badgeOffset = context.getResources().getDimensionPixelSize(R.dimen.board_menu_badge_offset);
        viewHolder.badge.setBadgeOffset(badgeOffset, badgeOffset);

        viewHolder.label.setText(label);

        // Views are recycled, so the stored badge is whichever view most recently drew this item;
        // all blank cells share id 99 and overwrite each other.
        badgeViews.put(resourceItem.getId(), viewHolder.badge);

        return convertView;
    }

    /**
     * Returns null for an item whose cell has not been drawn yet.
     */
    public BadgeButton getBadgeButton(BoardMenuItem item) {
        return badgeViews.get(item.getId());
    }
    
}
