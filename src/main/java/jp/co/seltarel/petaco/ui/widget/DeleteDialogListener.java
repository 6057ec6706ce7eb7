/*
 * Acts on the choice made in the two-item delete dialog for one post: it either takes the post off
 * the delete-button list while sending it again, or removes it from the comment manager.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.model.BoardPost;

final class DeleteDialogListener implements DialogInterface.OnClickListener {

	private ItemListAdapter adapter;
	private BoardPost post;

	DeleteDialogListener(final ItemListAdapter adapter, final BoardPost post) {
		this.adapter = adapter;
		this.post = post;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
		case 0:
			// The post is hidden before the request is sent; ResponseHandler adds it back if the
			// request fails or errors.
			adapter.removeItem(post);
			adapter.itemManager.postComment(new ResponseHandler(adapter, post), post);
			break;
		case 1:
			adapter.deleteItem(post);
			break;
		default:
			break;
		}
	}
}
