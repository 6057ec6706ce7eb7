/*
 * Caches one card's child views as its view tag, so getView rebinds recycled rows without
 * findViewById.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	public SmallUserIcon userIcon;
	public TextView nameText;
	public AsyncItemView itemView;
	public TextView subText;
	public TextView dateText;
	public ImageView deleteButton;
}
