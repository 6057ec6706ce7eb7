/*
 * Handles the tutorial skip button: logs the skip with the current step's value, marks the
 * tutorial completed in preferences, sets the shared step to TUTORIAL_COMPLETED and posts the
 * event that clears tutorial activities.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

final class SkipClickListener implements DialogInterface.OnClickListener {
	
	private Context context;
	SkipClickListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Logging must come before setStep, or the logged id would always read complete.
		a_2.logScreenEvent(this.context, "skip", new ParamMap()
			.with("id", TutorialManager.getInstance().getStep().getValue()));
		AppPreferences2.getInstance().markTutorialCompleted(true);
		
		TutorialManager.getInstance().setStep(TutorialStep.TUTORIAL_COMPLETED);
		NotificationCenter.getInstance().postEvent(NotificationEvents.clearTutorialActivities);
	}
	
}
