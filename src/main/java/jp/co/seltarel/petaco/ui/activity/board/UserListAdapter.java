/*
 * Lists the board members taken from the manager's member list. The current user comes first and
 * the others follow in the order of DescendingIdComparator. The list is rebuilt from the manager
 * whenever notifyDataSetChanged or notifyDataSetInvalidated is called. The current user's row
 * offers a button that opens the profile. Other rows get an edit-mode action button that reports
 * the user id to the listener, and a last-read time when that time falls within four days.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.DescendingIdComparator;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;
import jp.co.seltarel.petaco.ui.widget.SmallUserIcon;
import jp.co.seltarel.petaco.ui.widget.TintableImageView;

/**
 * ユーザー一覧リストアダプター。
 */
public final class UserListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Replaced with a new list by reloadUsers and never null after construction.
     */
    private List<ReadReceipt> users;

    private boolean editMode = false;

    Context context;

    private jp.co.seltarel.petaco.manager.BoardManager2 userManager;

    OnUserClickListener userClickListener;

    public UserListAdapter(Context context, BoardManager2 userManager) {
        this.context = context;
        this.userManager = userManager;
        inflater = LayoutInflater.from(context);
        // Loads the members right away so getCount works before the first notify.
        reloadUsers();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((ReadReceipt) getItem(position)).getId();
    }
    
    /**
     * Reloads before the base notify so observers asking for getCount or getItem see the new list.
     */
    @Override
    public void notifyDataSetChanged() {
    	reloadUsers();
    	super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
    	reloadUsers();
    	super.notifyDataSetInvalidated();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.board_user_list_item, parent, false);

            holder = new UserViewHolder();
            holder.icon = (SmallUserIcon) convertView.findViewById(R.id.image);
            holder.nameText = (TextView) convertView.findViewById(R.id.text);
            holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            holder.removeButton = (TintableImageView) convertView.findViewById(R.id.removeButton);
            // Pressed tints are set once when the row is created, since they do not depend on
            // which user the row shows.
            holder.removeButton.setPressedTintColorResource(R.color.pressed_gray);
            holder.actionButton = (TintableImageView) convertView.findViewById(R.id.pickButton);
            holder.actionButton.setPressedTintColorResource(R.color.pressed_gray);
            convertView.setTag(holder);
        }
        else {
            holder = (UserViewHolder) convertView.getTag();
        }

        final ReadReceipt item = (ReadReceipt) getItem(position);

        holder.icon.setUser(item);
        holder.icon.setOnClickEnabled(false);
        holder.nameText.setText(item.getName());
        holder.actionButton.setTag(item);

        // 自分のアイコン
        if (item.getId() == UserSettings.getInstance().getUserId()) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(a_2.profileIntent(context, ScreenKind.NONE));
                }
            });
            holder.actionButton.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(null);
            holder.dateText.setVisibility(View.GONE);
        }
        // 他のユーザのアイコン
        else {
            holder.removeButton.setVisibility(View.GONE);
            holder.removeButton.setOnClickListener(null);
            // editMode is read at bind time, so rows reflect a change only when they are bound
            // again.
            holder.actionButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored while no listener is set.
                    if (userClickListener != null) {
                        userClickListener.onUserClick(item.getId());
                    }
                }
            });
            
            long releaseAt = item.getReadAt();
            // 最終閲覧日を表示
            if (releaseAt > System.currentTimeMillis() - (4 * 24 * 60 * 60 * 1000)) {
                Calendar cal = a_2.calendarAt(releaseAt);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(a_2.timeAgo(cal));
            }
            else {
                holder.dateText.setVisibility(View.GONE);
            }
            
        }
        return convertView;
    }

    /**
     * The current user is set aside during the scan and inserted at index 0 after sorting, so the
     * sort never moves them. If the current user is missing from the manager's list, only the
     * others appear. If several entries carry the current user's id, only the last one is kept.
     */
    private void reloadUsers() {
        users = new ArrayList<ReadReceipt>();
        ReadReceipt myData = null;
        // 自分を先頭へ
        for (ReadReceipt user : userManager.getMemberList()) {
            if (UserSettings.getInstance().getUserId() == user.getId()) {
                myData = user;
            }
            else {
                users.add(user);
            }
        }
        Collections.sort(users, new DescendingIdComparator());
        if (myData != null) {
            users.add(0, myData);
        }
    }

    /**
     * 編集モードによる表示非表示を変更します。
     * 
     * @param editMode 編集モードなら
     * 
     *            <pre>
     * true
     * </pre>
     * 
     */
    public final void setEditMode(boolean editMode) {
        // Only stores the flag, and rows pick it up when they are next bound.
        this.editMode = editMode;
    }

    /**
     * 編集モードかどうかを返します。
     * 
     * @return 編集モードなら
     * 
     *         <pre>
     * true
     * </pre>
     * 
     */
    public final boolean isEditMode() {
        return editMode;
    }

    /**
     * ユーザータップリスナーを設定します。
     * 
     * @param userClickListener タップリスナー
     */
    public final void setOnUserClickListener(OnUserClickListener userClickListener) {
        // Passing null stops reporting, and the action button then does nothing when tapped.
        this.userClickListener = userClickListener;
    }

}
