package com.flurry.android;

import java.util.Map;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not served.
 * Only the two logEvent members the app calls; each event is written to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Sends nothing to Flurry, unlike the real agent.
	 */
	public static void logEvent(String eventId) {
		Log.i(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, eventId + " " + parameters);
	}
}
