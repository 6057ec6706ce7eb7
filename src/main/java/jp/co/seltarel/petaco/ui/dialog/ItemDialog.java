/*
 * Shows a CloseMessage using only InfoDialog's behaviour; it adds nothing of its own.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;

import jp.co.seltarel.petaco.model.CloseMessage;

public final class ItemDialog extends InfoDialog {

	public ItemDialog(final Context context, final CloseMessage model) {
		super(context, model);
	}

}
