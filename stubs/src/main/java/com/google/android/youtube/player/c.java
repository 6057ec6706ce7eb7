package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for YouTubeInitializationResult of the YouTube Android Player API, which is not served.
 * The stand-in view never fails to initialise; a(Activity,int) gives the error dialog to show.
 */
public final class c {

	private final String reason;

	public c(String reason) {
		this.reason = reason;
	}

	/**
	 * requestCode is ignored, unlike the real getErrorDialog.
	 */
	public Dialog a(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(reason).create();
	}
}
