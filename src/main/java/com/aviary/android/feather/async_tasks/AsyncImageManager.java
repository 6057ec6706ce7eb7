/*
 * Static helpers with no state that shape how a sticker is shown: whether it has an arrival mark
 * or is active, the text colour for its style, its font and text size, a one-line title, and the
 * time text of a schedule. alertIndex turns a stored alert time back into a choice index by
 * testing each offset in the two tables. The placement helpers put a new sticker at the page
 * centre. merge keeps a stored unread mark on a freshly received copy.
 */
package com.aviary.android.feather.async_tasks;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.manager.FontManager;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;

/**
 * The app's sticker display helpers: text, colour, font, position and alert timing of a sticker.
 */
public final class AsyncImageManager {

	/** Seconds before a timed event for alert index 1..5 (5 min, 30 min, 1 h, 1 day, 3 days). */
	private static final int[] TIMED_ALERT_SECONDS = { 300, 30 * 60, 60 * 60, 60 * 60 * 24, 60 * 60 * 24 * 3 };

	/** Days before an all-day event, at 09:00, for alert index 1..3. */
	private static final int[] ALL_DAY_ALERT_DAYS = { 1, 2, 7 };

	private AsyncImageManager() {
	}

	/**
	 * True when the sticker carries an arrival mark (new, or new comments).
	 */
	public static boolean hasArrivalMark(Sticker sticker) {
		// Any status other than NONE counts, so a new kind of arrival status also shows a mark
		// without a change here.
		return sticker.getArrivalStatus() != PostStatus.NONE;
	}

	/**
	 * An active sticker is one that is not done.
	 */
	public static boolean isActive(Sticker sticker) {
		return !sticker.isDone();
	}

	/**
	 * Text colour on a style: black on black-content styles, else white.
	 */
	public static int textColor(Sticker2 style) {
		return style.isContentsBlack() ? Color.BLACK : Color.WHITE;
	}

	public static void setFont(TextView view, int fontId) {
		view.setTypeface(FontManager.getInstance().getTypeface(fontId));
	}

	/**
	 * Sets the font, and the text size in pixels: the base size plus the font's own size step.
	 */
	public static void setFont(TextView view, int fontId, float size) {
		setFont(view, fontId);
		// Size is in raw pixels with no density scaling; for example a base of 30 and a font step
		// of 4 give a 34 px text.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + FontManager.getInstance().getFontSize(fontId));
	}

	/**
	 * The sticker's title: the first line of its content, cut to maxLength characters with the
	 * ellipsis put in place of the cut part.
	 */
	public static String title(Sticker sticker, int maxLength, String ellipsis) {
		String content = sticker.getContent();
		// Missing content gives an empty title rather than a failure further down.
		if (content == null) {
			return "";
		}
		int newline = content.indexOf('\n');
		// Only the text before the first newline can become the title.
		String title = newline < 0 ? content : content.substring(0, newline);
		if (title.length() > maxLength) {
			// Example: "Shopping" with maxLength 5 and ellipsis "..." keeps 2 characters and gives
			// "Sh...". Math.max stops a negative cut when the ellipsis is longer than maxLength,
			// and then the result is the ellipsis alone, which is longer than maxLength.
			title = title.substring(0, Math.max(0, maxLength - ellipsis.length())) + ellipsis;
		}
		return title;
	}

	/**
	 * The time of a schedule: "All day", or "HH:mm" with " - HH:mm" when it has a later end.
	 */
	public static String scheduleTime(Sticker sticker) {
		if (sticker.isAllDay()) {
			return AppGlobalApplication.getInstance().getResources().getString(R.string.schedule_all_day);
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String text = format.format(new Date(sticker.getEventTimeMillis()));
		// The end is added only when it is strictly later than the start, so an end of 0, or one
		// equal to the start, shows the start alone.
		if (sticker.getEventEnd() > sticker.getEventAt()) {
			text = text + " - " + format.format(new Date(sticker.getEventEndMillis()));
		}
		return text;
	}

	/**
	 * Index of the alert choice that gives alertAt for an event at eventAt (all times in epoch
	 * seconds), the inverse of ScheduleStickerEditActivity.setAlertOffset; 0 for none or no match.
	 */
	public static int alertIndex(int eventAt, int alertAt, boolean allDay) {
		// An alertAt of 0 stands for no alert, and is checked first so it never matches an offset.
		if (alertAt == 0) {
			return 0;
		}
		if (allDay) {
			for (int i = 0; i < ALL_DAY_ALERT_DAYS.length; i++) {
				// A fresh calendar is made for each choice because add changes the calendar in
				// place.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(eventAt * 1000L);
				calendar.set(Calendar.HOUR_OF_DAY, 9);
				calendar.add(Calendar.DAY_OF_YEAR, -ALL_DAY_ALERT_DAYS[i]);
				// The candidate alert time is cut to whole seconds before it is compared with
				// alertAt, which is stored in seconds.
				if ((int) (calendar.getTimeInMillis() / 1000) == alertAt) {
					return i + 1;
				}
			}
			return 0;
		}
		for (int i = 0; i < TIMED_ALERT_SECONDS.length; i++) {
			// Example: eventAt 1000000 and alertAt 998200 differ by 1800, the second table entry,
			// so the index is 2.
			if (eventAt - alertAt == TIMED_ALERT_SECONDS[i]) {
				return i + 1;
			}
		}
		return 0;
	}

	public static int alertIndex(Sticker sticker) {
		return alertIndex(sticker.getEventAt(), sticker.getAlertAt(), sticker.isAllDay());
	}

	/** Default horizontal place of a sticker on its page (a fraction, the centre). */
	public static float defaultX() {
		return 0.5f;
	}

	/** Default vertical place of a sticker on its page (a fraction, the centre). */
	public static float defaultY() {
		return 0.5f;
	}

	/**
	 * Puts a new sticker at the default place.
	 */
	public static void placeAtDefault(Sticker sticker) {
		sticker.setX(defaultX());
		sticker.setY(defaultY());
	}

	/**
	 * The received sticker, keeping the arrival mark of the stored copy while the received one has
	 * none, so an unread mark stays until it is read.
	 */
	public static Sticker merge(Sticker received, Sticker stored) {
		// The received object itself is changed and returned. With no stored copy, or when the
		// received copy already has a mark, it is returned as it came.
		if (stored != null && received.getArrivalStatus() == PostStatus.NONE) {
			received.setArrivalStatus(stored.getArrivalStatus());
		}
		return received;
	}
}
