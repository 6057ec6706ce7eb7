/*
 * Callback receiving the id of a tapped user. UserListAdapter calls it from a row's action button.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * ユーザークリックリスナー。
 */
public interface OnUserClickListener {

    public void onUserClick(long userId);

}
