/*
 * Every public overload either becomes text, through the private showBanner that joins title and
 * message and gives the banner an icon, or passes a ready view straight to show. show is the one
 * place a Crouton is displayed: it attaches the optional click listener, then shows the banner at
 * once.
 */
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.view.View;

import jp.co.seltarel.petaco.gcm.GcmMessage;

/**
 * The app's in-board banners (notices, pushes, new members), shown with Crouton.
 */
public final class a$1 {

	/** The banner icon the board's notices use. */
	private static final int PUSH_ICON = 2130837855;

	private a$1() {
	}

	public static void showBanner(Activity activity, int iconRes, String title, String message) {
		showBanner(activity, iconRes, title, message, null);
	}

	public static void showBanner(Activity activity, int iconRes, String title, int messageRes) {
		showBanner(activity, iconRes, title, activity.getString(messageRes), null);
	}

	public static void showBanner(Activity activity, int iconRes, String title, int messageRes, View.OnClickListener listener) {
		showBanner(activity, iconRes, title, activity.getString(messageRes), listener);
	}

	/**
	 * A push that arrives while the board is open: its text, and the tap action the board chose
	 * (none when the listener is null).
	 */
	public static void showBanner(Activity activity, GcmMessage message, View.OnClickListener listener) {
		// With the empty title the banner shows only the push's text, e.g. "New sticker" rather
		// than "\nNew sticker".
		showBanner(activity, PUSH_ICON, "", message.getText(), listener);
	}

	/**
	 * A banner made of the given view. With hideOnTap the banner closes when it is tapped.
	 */
	public static void showBanner(Activity activity, View layout, View.OnClickListener listener, boolean hideOnTap) {
		// Unlike the text banners, which always pass true, the caller decides here whether a tap
		// closes the banner.
		show(Crouton.make(activity, layout), listener, hideOnTap);
	}

	private static void showBanner(Activity activity, int iconRes, String title, String message, View.OnClickListener listener) {
		// An empty title leaves only the message.
		String text = title == null || title.length() == 0 ? message : title + "\n" + message;
		// Starts from Crouton's INFO style and only sets the icon.
		Style style = new Style.Builder(Style.INFO).setImageResource(iconRes).build();
		show(Crouton.makeText(activity, text, style), listener, true);
	}

	private static void show(final Crouton crouton, final View.OnClickListener listener, final boolean hideOnTap) {
		// With a null listener no click handler is set, so hideOnTap has no effect and a tap
		// neither closes the banner nor runs anything.
		if (listener != null) {
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hideOnTap) {
						Crouton.hide(crouton);
					}
					listener.onClick(v);
				}
			});
		}
		crouton.show();
	}
}
