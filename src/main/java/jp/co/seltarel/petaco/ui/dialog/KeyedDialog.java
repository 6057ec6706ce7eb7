/*
 * Base for dialogs keyed by class name plus getId, so an AlbumDialog with id 7 gets a key ending
 * in AlbumDialog7.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.view.View;

public abstract class KeyedDialog extends BaseDialog implements View.OnClickListener {

	public KeyedDialog(Context context) {
		super(context);
	}

	public final String getKey() {
		return getClass().getName() + String.valueOf(getId());
	}
	
	abstract long getId();
}
