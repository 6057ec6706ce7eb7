/*
 * Static helpers for analytics events, intents to the app's screens, month bounds in epoch
 * seconds, view drawing and touches, URLs on the API host, and Aviary pack discovery and zip
 * extraction. It is paired with a_2: a_2 calls many members here, and these call back into a_2 for
 * the store, board and board-list intents, for firstOfMonth, uploadUrl, dialogEventName and
 * shareText. a_2.apiUrl uses base here to pick the scheme. getInstalledPlugins runs getPackageType
 * once per installed package and reads its bounds through two one-element arrays that are reused
 * across the calls.
 */
package com.aviary.android.feather.headless.moa;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aviary.android.feather.library.packs.ApplicationType;
import com.flurry.android.FlurryAgent;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ServerEnvironment;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.ui.activity.WebviewActivity;
import jp.co.seltarel.petaco.ui.activity.board.MemoStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.PageListActivity;
import jp.co.seltarel.petaco.ui.activity.board.ListMenuType;
import jp.co.seltarel.petaco.ui.activity.board.ScheduleStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.debug.DebugDatabaseViewerActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderConfirmActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;

/**
 * The app's helper with its readable names: events, intents to the app's screens, dates, views
 * and URLs. {@link a_2} is the same helper under short names; where a member is the same, a_2
 * calls the one here.
 */
public final class ImageEditorLauncher {

	private ImageEditorLauncher() {
	}

	// Events

	public static void trackEvent(String category, String action) {
		// Events are named "category/action", for example "board/open", with no parameters.
		FlurryAgent.logEvent(category + "/" + action);
	}

	/**
	 * Logs a button of a dialog as "dialog/&lt;name&gt;/&lt;action&gt;".
	 */
	public static void trackEvent(Dialog dialog, String action) {
		// The dialog part comes from a_2.dialogEventName, so a ReviewDialog with action "ok" logs
		// "dialog/review/ok".
		FlurryAgent.logEvent(a_2.dialogEventName(dialog) + "/" + action);
	}

	// Intents

	/** The store page of this app (review, update). */
	public static Intent createIntent() {
		return a_2.storeIntent(AppGlobalApplication.getInstance(), AppPreferences2.getPackageName2());
	}

	/** The board create screen, with where it was opened from. */
	public static Intent createIntent(Context context, LaunchSource source) {
		return new Intent(context, BoardEditActivity.class).putExtra("referer", source.getCode());
	}

	public static Intent createLaunchIntent(Activity activity, LaunchSource source) {
		return createIntent(activity, source);
	}

	/** The QR reader. */
	public static Intent createIntent(Context context, TransitionType transition) {
		return new Intent(context, QRCodeReaderActivity.class).putExtra("transition_code", transition.getCode());
	}

	/** The join confirmation of an invite signature, with how the invite came. */
	public static Intent createIntent(Activity activity, String signature, TransitionType transition, ShareChannel source) {
		return new Intent(activity, QRCodeReaderConfirmActivity.class)
				.putExtra("signature", signature)
				.putExtra("transition_code", transition.getCode())
				.putExtra("source", source.getCode());
	}

	public static Intent createBoardIntent(Activity activity, long boardId) {
		return a_2.boardIntent(activity, boardId);
	}

	/**
	 * Where to go when a screen closes with nothing behind it: the board list. Null when another
	 * screen is behind it.
	 */
	public static Intent createReturnIntent(Activity activity) {
		// isTaskRoot is true only when this activity is the first one in its task, so a caller
		// given null can simply finish.
		return activity.isTaskRoot() ? a_2.boardListIntent(activity) : null;
	}

	public static Intent createListIntent(Context context, int position, ListMenuType type) {
		return new Intent(context, PageListActivity.class)
				.putExtra(PageListActivity.INTENT_INITIAL_SELECTED_PAGE_POSITION, position)
				.putExtra("referer", type.getValue());
	}

	public static Intent createTermsIntent(Activity activity) {
		return new Intent(activity, WebviewActivity.class)
				.putExtra("title", activity.getString(R.string.terms_of_service_title))
				.putExtra("url", toUrl("terms"));
	}

	/** A new schedule on the page, starting on the given day. */
	public static Intent createStickerEditorIntent(Activity activity, long pageId, Calendar day) {
		return new Intent(activity, ScheduleStickerEditActivity.class)
				.putExtra("page_id", pageId)
				.putExtra("sticker_schedule_date", day.getTimeInMillis());
	}

	/** A new memo on the page. */
	public static Intent createStickerViewerIntent(Activity activity, long pageId) {
		return new Intent(activity, MemoStickerEditActivity.class).putExtra("page_id", pageId);
	}

	/** The start day of a new schedule: now. */
	public static Calendar getDefaultOptions() {
		return getCalendar();
	}

	/** Plays a video by its id in a video app (the API key is for the embedded player, not used here). */
	public static Intent createVideoIntent(Activity activity, String apiKey, String videoId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	}

	public static Intent createDatabaseIntent(Context context) {
		return new Intent(context, DebugDatabaseViewerActivity.class);
	}

	public static void shareText(Activity activity, String text) {
		a_2.shareText(activity, text);
	}

	// Dates (epoch values in seconds)

	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public static Calendar toCalendar(int epochSeconds) {
		Calendar calendar = Calendar.getInstance();
		// The 1000L multiply is done in long; an int product would overflow for any date after
		// early 1970.
		calendar.setTimeInMillis(epochSeconds * 1000L);
		return calendar;
	}

	/** 00:00:00 on the 1st of the calendar's month. */
	public static int getMonthStart(Calendar month) {
		// firstOfMonth zeroes the time fields, so this is local midnight on the 1st, cut to
		// seconds.
		return (int) (a_2.firstOfMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH)).getTimeInMillis() / 1000);
	}

	/** The last second of the calendar's month. */
	public static int getMonthEnd(Calendar month) {
		// The month after is asked for and one second is taken off. For December, month 11 becomes
		// 12, and the lenient Calendar rolls that to January 1 of the next year.
		return (int) (a_2.firstOfMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).getTimeInMillis() / 1000) - 1;
	}

	public static int startSeconds(Calendar month) {
		return getMonthStart(month);
	}

	public static int endSeconds(Calendar month) {
		return getMonthEnd(month);
	}

	// Views

	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older versions only have setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setBackgroundCompat(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * True when the touch (window coordinates) falls inside the view.
	 */
	public static boolean isTouchInView(View view, MotionEvent event) {
		// A null view counts as not touched, so callers can pass a view that may be absent.
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		float x = event.getX() - location[0];
		float y = event.getY() - location[1];
		// The left and top edges are inside and the right and bottom edges are outside, so a view
		// of width 100 takes x from 0 to 99.
		return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
	}

	/**
	 * Passes the touch to the view, in the view's coordinates, when it falls inside it.
	 */
	public static boolean dispatchIfInView(View view, MotionEvent event) {
		if (!isTouchInView(view, event)) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// A copy is moved so that the caller's event keeps its coordinates for its own handling.
		MotionEvent local = MotionEvent.obtain(event);
		local.offsetLocation(-location[0], -location[1]);
		boolean handled = view.dispatchTouchEvent(local);
		// The copy goes back to the MotionEvent pool right after dispatch and must not be used
		// after this point.
		local.recycle();
		return handled;
	}

	/**
	 * The part of a width x height page that has the display's aspect ratio, as BoardViewPager
	 * sizes the sticker area.
	 */
	public static Point computeStickerArea(int width, int height) {
		DisplayMetrics metrics = AppGlobalApplication.getInstance().getResources().getDisplayMetrics();
		// With unknown display sizes or a zero height the ratio cannot be formed, so the whole
		// page is returned.
		if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0 || height == 0) {
			return new Point(width, height);
		}
		// Aspect ratios are compared by cross-multiplying in long, which avoids both division and
		// int overflow. Example: a 1000x1000 page on a 1080x1920 display has 1000*1920 >
		// 1000*1080, so it is wider than the display and the width becomes 1000*1080/1920 = 562,
		// with the height left at 1000.
		if ((long) width * metrics.heightPixels > (long) height * metrics.widthPixels) {
			return new Point((int) ((long) height * metrics.widthPixels / metrics.heightPixels), height);
		}
		return new Point(width, (int) ((long) width * metrics.heightPixels / metrics.widthPixels));
	}

	// URLs

	/**
	 * An absolute URL as it is; a path as a URL on the API host.
	 */
	public static String toUrl(String url) {
		// Only http and https prefixes count as absolute; any other text is treated as a path.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// The leading slash is dropped because uploadUrl adds one, so "/img/a.png" and "img/a.png"
		// give the same URL.
		return a_2.uploadUrl(url.startsWith("/") ? url.substring(1) : url);
	}

	/**
	 * The image URL from an upload's response_text.
	 */
	public static String parseResponse(String responseText) {
		// Whitespace and line breaks around the body are trimmed before the URL is formed.
		return toUrl(responseText.trim());
	}

	/**
	 * The host (with its scheme) for a request: a secure one goes over https except on the Alpha
	 * server, as HttpConnection requires of requests with a session.
	 */
	/** The feed of Aviary packs, on the API host. */
	public static String getExternalPacksUrl(Context context) {
		return toUrl("packs.json");
	}

	static String base(String host, boolean secure) {
		if (secure && AppConfig.environment != ServerEnvironment.Alpha && host.startsWith("http://")) {
			return "https://" + host.substring("http://".length());
		}
		return host;
	}

	// Aviary packs and files

	/** This app's package info; null when it cannot be read. */
	public static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The pack type a package declares in its application meta-data: IS_FILTER, IS_STICKER,
	 * IS_BORDER and IS_TOOL set to 1 give the bits 1, 2, 4 and 8 (as in a plugin broadcast); 0 for
	 * none. minVersion[0] and maxVersion[0] get its "minMoaVersion" (default 1) and
	 * "maxMoaVersion" (default -1: no bound).
	 */
	public static int getPackageType(Context context, String packageName, int[] minVersion, int[] maxVersion) {
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(e);
		}
		if (meta == null) {
			// A package that is missing or has no meta-data falls back to an empty bundle, so the
			// defaults below apply and the type is 0.
			meta = Bundle.EMPTY;
		}
		minVersion[0] = meta.getInt("minMoaVersion", 1);
		maxVersion[0] = meta.getInt("maxMoaVersion", -1);
		// Each flag must be exactly 1. Example: IS_STICKER=1 and IS_BORDER=1 give 2|4 = 6.
		return (meta.getInt("IS_FILTER") == 1 ? 1 : 0) | (meta.getInt("IS_STICKER") == 1 ? 2 : 0)
				| (meta.getInt("IS_BORDER") == 1 ? 4 : 0) | (meta.getInt("IS_TOOL") == 1 ? 8 : 0);
	}

	/** The installed packs whose MOA version bounds hold the given version, by package name. */
	public static Map<String, ApplicationType> getInstalledPlugins(Context context, int moaVersion) {
		Map<String, ApplicationType> plugins = new HashMap<String, ApplicationType>();
		int[] min = new int[1];
		int[] max = new int[1];
		// Every installed package is read here, the app itself included, so the time taken grows
		// with the number of installed apps.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			int type = getPackageType(context, info.packageName, min, max);
			// Example: with moaVersion 3, a pack with min 1 and max -1 is kept, and one with min 4
			// is skipped. A type of 0 means the package is not a pack at all.
			if (type != 0 && min[0] <= moaVersion && (max[0] < 0 || moaVersion <= max[0])) {
				plugins.put(info.packageName, new ApplicationType(info.packageName, type, min[0], max[0], info.versionCode));
			}
		}
		return plugins;
	}

	/**
	 * Writes each file of the zip under the directory and, when output is not null, its name as a
	 * line to output. True when the zip held a file; an entry outside the directory fails.
	 */
	public static boolean extractZip(ZipInputStream zip, String directory, OutputStream output) throws IOException {
		boolean extracted = false;
		// The trailing separator stops a sibling directory whose name starts with the same text,
		// such as "packs2" next to "packs", from passing the prefix test.
		String root = new File(directory).getCanonicalPath() + File.separator;
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			File file = new File(directory, entry.getName());
			// Canonical paths resolve ".." and links, so an entry like "../x" lands outside the
			// root and stops the whole extraction. Files written before that point stay on disk.
			if (!file.getCanonicalPath().startsWith(root)) {
				throw new IOException("Invalid zip entry: " + entry.getName());
			}
			// Directory entries are skipped; copyToFile creates the parent directories of each
			// file itself.
			if (entry.isDirectory()) {
				continue;
			}
			// copyToFile leaves the source stream open, which the loop needs because the next
			// getNextEntry reads from the same zip stream.
			FileUtils.copyToFile(zip, file);
			if (output != null) {
				// Names are written as UTF-8 lines, one per file, in the order of the zip.
				output.write((entry.getName() + "\n").getBytes("UTF-8"));
			}
			extracted = true;
		}
		return extracted;
	}

	public static void logElapsedTime(long startNanos, String what) {
		// Dividing nanoseconds by 1,000,000 gives whole milliseconds, truncated: 1,999,999 ns is
		// logged as 1 ms.
		Logger.debug(what + ": " + (System.nanoTime() - startNanos) / 1000000 + " ms");
	}

	public static void closeSilently(Closeable closeable) {
		// closeQuietly ignores a null argument and swallows an IOException raised on close.
		IOUtils.closeQuietly(closeable);
	}
}
