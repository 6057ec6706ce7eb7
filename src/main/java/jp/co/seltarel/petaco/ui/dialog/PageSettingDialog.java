/*
 * Edit dialog for one page that acts as its own confirm listener. onSelected writes the new name
 * and the background's id into the Board it was built with, then passes that same Board to the
 * changed listener, if one is set.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;

import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.model.Board;

/**
 * The settings dialog of the current page: an EditDialog whose confirmed name and background are
 * written into the page before the changed listener is told.
 */
public final class PageSettingDialog extends EditDialog implements OnConfirmListener {

	private final Board page;
	private OnConfirmListener2 changedListener = null;

	public PageSettingDialog(final Context context, final Board page) {
		super(context, page);
		this.page = page;
		// Because the dialog registers itself here, callers should use setOnChangedListener rather
		// than replacing this listener.
		setListener(this);
	}

	public final void setOnChangedListener(final OnConfirmListener2 listener) {
		this.changedListener = listener;
	}

	/**
	 * Called by EditDialog only when the name or the background has changed.
	 */
	@Override
	public final void onSelected(final String name, final BackgroundType background) {
		page.setName(name);
		page.setBackground(background.getId());
		if (changedListener != null) {
			changedListener.onConfirm(page);
		}
	}
}
