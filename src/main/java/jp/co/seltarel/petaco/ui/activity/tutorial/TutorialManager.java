/*
 * Process-wide holder of the current tutorial step, created lazily by getInstance and registered
 * as a disposable; onComplete drops the instance so the next getInstance starts again at
 * NOT_STARTED.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class TutorialManager implements OnCompleteListener {
	
	private static TutorialManager instance;
	private TutorialStep step = TutorialStep.NOT_STARTED;
	
	private TutorialManager() {
		
	}
	
	public static TutorialManager getInstance() {
		if(instance == null) {
			synchronized (TutorialManager.class) {
				instance = new TutorialManager();
				AppGlobalApplication.getInstance().addDisposable(instance);
			}
		}
		
		return instance;
	}
	
	public final TutorialStep getNextStep() {
		int index = step.ordinal() + 1;
		// The last enum constant, UNKNOWN, is never returned: from END_EDIT_MODE (ordinal 11) this
		// yields TUTORIAL_COMPLETED (12), and from 12 or beyond it falls back to
		// TUTORIAL_COMPLETED.
		if(index < TutorialStep.values().length - 1) {
			return TutorialStep.values()[index];
		} else {
			return TutorialStep.TUTORIAL_COMPLETED;
		}
	}
	
	public final TutorialStep getStep() {
		return this.step;
	}
	
	public final void setStep(TutorialStep step) {
		this.step = step;
	}
	
	public final boolean isCompleted() {
		return this.step == TutorialStep.TUTORIAL_COMPLETED;
	}

	@Override
	public final void onComplete() {
		this.instance = null;
	}
	
	
}
