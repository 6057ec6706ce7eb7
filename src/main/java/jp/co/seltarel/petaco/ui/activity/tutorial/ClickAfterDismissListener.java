/*
 * Defers a dialog button action: onClick does not call the wrapped listener but sets a dismiss
 * listener on the tutorial dialog, which later calls it with the same which value.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.DialogInterface;

final class ClickAfterDismissListener implements DialogInterface.OnClickListener {
	
	final DialogInterface.OnClickListener listener;
	private TutorialDialog dialog;
	
	ClickAfterDismissListener(TutorialDialog dialog, DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface di, final int which) {
		this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				listener.onClick(dialog, which);
			}
		});
	}
	
}
