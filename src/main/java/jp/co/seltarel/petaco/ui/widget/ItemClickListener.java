/*
 * When a card's delete button is tapped, opens a two-item list dialog for that post and hands the
 * choice to DeleteDialogListener.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.AlertDialog;
import android.view.View;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.BoardPost;

final class ItemClickListener implements View.OnClickListener {

	private ItemListAdapter adapter;
	private BoardPost post;

	ItemClickListener(final ItemListAdapter adapter, final BoardPost post) {
		this.adapter = adapter;
		this.post = post;
	}

	@Override
	public final void onClick(final View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(adapter.context);
		// The order of these strings fixes the which values: index 0 and index 1 map to the two
		// cases in DeleteDialogListener.
		String[] items = {adapter.context.getResources().getString(R.string.delete_reseeding_btn_cache),
				adapter.context.getResources().getString(R.string.delete_reseeding_btn)};
		alert.setItems(items, new DeleteDialogListener(adapter, post));
		alert.create().show();
	}
}
