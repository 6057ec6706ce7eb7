/*
 * Adds the post back to the adapter's delete-button list when the postComment request sent by
 * DeleteDialogListener fails or errors; both callbacks return false.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.os.Message;

import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

final class ResponseHandler extends ApiCallback {

	private ItemListAdapter adapter;
	private BoardPost post;

	ResponseHandler(final ItemListAdapter adapter, final BoardPost post) {
		this.adapter = adapter;
		this.post = post;
	}

	@Override
	public final boolean onFailure(CommonReadableObject result) {
		adapter.addItem(post);
		return false;
	}

	@Override
	public final boolean handleError(Message result) {
		adapter.addItem(post);
		return false;
	}
}
