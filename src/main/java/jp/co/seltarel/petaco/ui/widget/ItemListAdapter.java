/*
 * Feeds a list of board posts taken from the CommentManager, while a local items list marks the
 * posts that show a delete button instead of a date. When a visible limit is set and is smaller
 * than the comment count, only the last visibleLimit comments are shown. getView inflates a card
 * or reuses one, then binds author, optional sticker, text and colors. ItemClickListener,
 * DeleteDialogListener and ResponseHandler call back into addItem, removeItem and deleteItem, and
 * each of these calls notifyDataSetChanged to redraw.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.CommentManager;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.util.StringChecks;

public final class ItemListAdapter extends BaseAdapter {
	/**
	 * The context
	 */
	Context context;
	/**
	 * The manager
	 */
	private BoardManager2 userManager;
	/**
	 * Package-visible so DeleteDialogListener can call postComment on it.
	 */
	CommentManager itemManager;

	/**
	 * Posts drawn with a delete button; membership is tested with List.contains, so equals decides
	 * it.
	 */
	private List<BoardPost> items;
	private LayoutInflater inflater;
	/**
	 * One Calendar shared by every row's date formatting; getView sets its time before each use.
	 */
	private Calendar calendar;

	private int primaryTextColor;
	private int secondaryTextColor;
	private int backgroundColor;
	/**
	 * -1 means no limit.
	 */
	private int visibleLimit = -1;

	@Override
	public final Object getItem(final int position) {
		return itemAt(position);
	}

	public final void setPrimaryTextColor(final int primaryTextColor) {
		this.primaryTextColor = primaryTextColor;
	}

	public final void setSecondaryTextColor(final int secondaryTextColor) {
		this.secondaryTextColor = secondaryTextColor;
	}

	public final void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public final void setVisibleLimit(final int visibleLimit) {
		this.visibleLimit = visibleLimit;
	}

	public final int getVisibleLimit() {
		return visibleLimit;
	}

	public final boolean isLimited() {
		// Example: a limit of 5 with 8 comments is limited; a limit of 5 with 3 comments is not,
		// so all 3 are shown.
		return visibleLimit != -1
				&& visibleLimit < itemManager.getComments().size();
	}

	/**
	 * Constructor
     */
	public ItemListAdapter(final Context context,
						   final BoardManager2 userManager,
                           final CommentManager itemManager) {
		this.context = context;
		this.items = new ArrayList<>();
		this.inflater = LayoutInflater.from(context);
		this.calendar = a_2.now();
		this.userManager = userManager;
		this.itemManager = itemManager;

	}

	@Override
	public final int getCount() {
		return isLimited() ? visibleLimit
				: itemManager.getComments().size();
	}

	private BoardPost itemAt(final int position) {
		// Maps the visible position into the tail of the list: with 8 comments and a limit of 5,
		// position 0 reads index 3 and position 4 reads index 7.
		return isLimited() ? itemManager.getComments().get(
                itemManager.getComments().size() - visibleLimit + position)
				: itemManager.getComments().get(position);
	}

	public final List<BoardPost> getItems() {
		return itemManager.getComments();
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position,
			final View convertView, final ViewGroup parent) {

		ViewHolder holder = null;

		View view = convertView;
		// A null convertView means there is no row to recycle, so a new card is inflated and its
		// child views are cached in a ViewHolder tag.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_card, parent, false);
			holder = new ViewHolder();
			holder.userIcon = (SmallUserIcon) view.findViewById(R.id.user_icon);
			holder.nameText = (TextView) view.findViewById(R.id.name_text);
			holder.itemView = (AsyncItemView) view.findViewById(R.id.card_item_image);
			holder.subText = (TextView) view.findViewById(R.id.sub_text);
			holder.dateText = (TextView) view.findViewById(R.id.date_text);
			holder.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BoardPost post = itemAt(position);

		// ユーザ
		Badge user = userManager.getMember(post.getAuthor());

		holder.userIcon.setUser(user);
		holder.nameText.setText(user.getDisplayName());

		// Posts in items show the delete button and hide the date. Both branches set both
		// visibilities because a recycled view keeps the previous row's state.
		if (items.contains(post)) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new ItemClickListener(this, post));
			holder.dateText.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.VISIBLE);
			calendar.setTimeInMillis(post.getCreatedAt());
			holder.dateText.setText(a_2.timeOrDate(calendar));
		}

		// アイテム
		if (post.getItemId() != -1) {
			Sticker2 item = ItemManager.getInstance().getItem(post.getItemId());
			holder.itemView.setVisibility(View.VISIBLE);
			holder.itemView.setItemResource(item);
		} else {
			holder.itemView.setVisibility(View.GONE);
			holder.itemView.setItemResource(null);
		}

		// テキスト
		holder.subText.setText(post.getContent());
		// Blank content hides the text view entirely.
		holder.subText.setVisibility(
				StringChecks.isNullOrBlankText(post.getContent())
						? View.GONE : View.VISIBLE);

		// 色
		view.setBackgroundColor(backgroundColor);
		holder.nameText.setTextColor(primaryTextColor);
		holder.subText.setTextColor(primaryTextColor);
		holder.dateText.setTextColor(secondaryTextColor);

		return view;
	}

	public final void addItem(final BoardPost post) {
		items.add(post);
		notifyDataSetChanged();
	}

	public final void removeItem(final BoardPost post) {
		items.remove(post);
		notifyDataSetChanged();
	}

	public final void deleteItem(final BoardPost post) {
		itemManager.removeComment(post);
		notifyDataSetChanged();
	}
}
