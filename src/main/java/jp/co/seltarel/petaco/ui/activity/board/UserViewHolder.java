/*
 * Caches the child views of one member row, so UserListAdapter can rebind a recycled row without
 * finding them again.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.widget.TextView;

import jp.co.seltarel.petaco.ui.widget.SmallUserIcon;
import jp.co.seltarel.petaco.ui.widget.TintableImageView;

final class UserViewHolder {
    public SmallUserIcon icon;
    public TextView nameText;
    public TextView dateText;
    public TintableImageView removeButton;
    public TintableImageView actionButton;
}
