/*
 * A lazily created singleton over a separate preferences store: getInstance builds it once and
 * registers it with the application as a disposable, and onComplete drops the reference so the
 * next getInstance builds and registers a fresh one.
 */
package jp.co.seltarel.petaco.opportunity;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences;

/**
 * The preferences file of the suggestion flags, kept apart from the app settings.
 */
public final class LocalPreferences extends AppPreferences {

	private static LocalPreferences instance;

	private LocalPreferences() {
		super("_opportunity");
	}

	public static synchronized LocalPreferences getInstance() {
		// Synchronized so two threads cannot both see null and create and register two instances.
		if (instance == null) {
			instance = new LocalPreferences();
			AppGlobalApplication.getInstance().addDisposable(instance);
		}
		return instance;
	}

	@Override
	public final void onComplete() {
		instance = null;
	}
}
