/*
 * When a dialog is dismissed, marks the tutorial completed in preferences and logs a board skip
 * event; unlike SkipClickListener it leaves the TutorialManager step unchanged.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;

final class TutorialBoardDismissListener
		implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(DialogInterface dialog) {
		AppPreferences2.getInstance().markTutorialCompleted(true);
		// name.skip = 0でスキップ。
		a_2.logEvent("tutorial/board", "skip", new ParamMap().withInt("skip", 0));
	}
}
