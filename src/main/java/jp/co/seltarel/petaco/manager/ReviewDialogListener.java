/*
 * Handles the OK button of the AppPreferences2 review dialog by starting the intent from
 * a_2.reviewIntent() on the application's current activity. The AppPreferences2 argument is not
 * kept.
 */
package jp.co.seltarel.petaco.manager;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.application.AppGlobalApplication;

/** レビューダイアログのOKボタン用リスナ */
final class ReviewDialogListener implements DialogInterface.OnClickListener {
	ReviewDialogListener(AppPreferences2 appPreferences2) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppGlobalApplication.getInstance().getCurrentActivity().startActivity(a_2.reviewIntent());
	}
}
