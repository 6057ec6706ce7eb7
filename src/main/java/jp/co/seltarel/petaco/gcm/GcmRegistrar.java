/*
 * Keeps one registrar at a time. It reads and writes the registration id and its app version in
 * AppPreferences, and runs the push library's blocking register and unregister calls on
 * IOTaskQueue's remote queue. A callback then sends the stored id to the server through ServerApi.
 */
package jp.co.seltarel.petaco.gcm;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.OnCompleteListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers the device with the push service and hands the registration id to the server
 * (push_token). The id is kept in the preferences with the app version it was issued for; an
 * update of the app registers again.
 */
public final class GcmRegistrar implements OnCompleteListener {

	/** The push project's sender id. */
	private static final String SENDER_ID = "petaco-push";

	private static GcmRegistrar instance;

	private final AppPreferences prefs;

	private GcmRegistrar() {
		prefs = AppPreferences.getInstance();
	}

	public static synchronized GcmRegistrar getInstance() {
		if (instance == null) {
			instance = new GcmRegistrar();
			AppGlobalApplication.getInstance().addDisposable(instance);
		}
		return instance;
	}

	@Override
	public final void onComplete() {
		// Clearing the instance lets the next getInstance build a new registrar and add it as a
		// disposable again.
		instance = null;
	}

	/** The stored registration id, or "" when the device is not registered. */
	public final String getRegistrationId() {
		return prefs.getString("gcm_registration_id", "");
	}

	/** Registers when no id is stored or the stored one was issued for another app version. */
	public final void checkRegistration() {
		// Example: an id stored under version code 12 while the app reports 13 leads to register.
		// A non-empty id stored under the current version does nothing; Integer.MIN_VALUE stands
		// for no stored version.
		int version = prefs.getInt("gcm_app_version", Integer.MIN_VALUE);
		if (StringUtils.isEmpty(getRegistrationId())
				|| version != AppPreferences2.getInstance().getVersionCode()) {
			register();
		}
	}

	/**
	 * Asks the push service for an id on the remote queue, then sends it to the server from the
	 * main thread. A failed registration is only logged; the next check tries again.
	 */
	public final void register() {
		IOTaskQueue.getInstance().postRemoteWithCallback(new Runnable() {
			@Override
			public void run() {
				try {
					String id = GoogleCloudMessaging.getInstance(AppGlobalApplication.getInstance()).register(SENDER_ID);
					// The id and the version are written together, and only after a successful
					// call; on IOException neither changes.
					prefs.putString("gcm_registration_id", id);
					prefs.putInt("gcm_app_version", AppPreferences2.getInstance().getVersionCode());
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Reads back what the first step stored. After a failure that is the id stored
				// before, so an older id may be sent again, or nothing when it was empty.
				String id = getRegistrationId();
				if (!StringUtils.isEmpty(id)) {
					ServerApi.getInstance().updatePushToken(new ApiCallback(), id);
				}
			}
		});
	}

	/** Forgets the id at once; the push service is told on the remote queue. */
	public final void unregister() {
		// Cleared before the push service is told, so getRegistrationId returns "" at once and a
		// later checkRegistration registers again even if unregistering fails.
		prefs.putString("gcm_registration_id", "");
		IOTaskQueue.getInstance().postRemoteWithCallback(new Runnable() {
			@Override
			public void run() {
				try {
					GoogleCloudMessaging.getInstance(AppGlobalApplication.getInstance()).unregister();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}, null);
	}

	/** The server has lost the token: registers again and sends the id. */
	public final void reregister() {
		// Clearing first means a failed registration leaves "", and the callback then sends
		// nothing rather than the lost token.
		prefs.putString("gcm_registration_id", "");
		register();
	}
}
