/*
 * Static helpers for the rest of the app. They log analytics events whose names come from screen
 * and dialog class names, and build API URLs of the form host/version/path, where
 * ImageEditorLauncher.base picks the scheme. Other helpers build intents to the app's screens,
 * share text and images, and format dates and views. Many members only forward to
 * ImageEditorLauncher, which calls back into storeIntent, boardIntent, boardListIntent,
 * firstOfMonth, uploadUrl, dialogEventName and shareText here. No member keeps state; the host
 * comes from AppConfig each time a URL is built.
 */
package com.aviary.android.feather.headless.moa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.view.ViewHelper;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.ui.activity.WebviewActivity;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.CalendarActivity;
import jp.co.seltarel.petaco.ui.activity.board.EntryRoute;
import jp.co.seltarel.petaco.ui.activity.board.ImageStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.InviteActivity;
import jp.co.seltarel.petaco.ui.activity.board.ListMenuType;
import jp.co.seltarel.petaco.ui.activity.board.RelationType;
import jp.co.seltarel.petaco.ui.activity.board.ScheduleStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.activity.board.StickerDetailActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardListActivity;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;
import jp.co.seltarel.petaco.ui.activity.tutorial.PromotionVideoActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialBoardActivity;
import jp.co.seltarel.petaco.ui.widget.FlowViewPager;

/**
 * The app's helpers: events, API URLs, intents to the app's screens, sharing,
 * dates and views. Members that {@link ImageEditorLauncher} has under a readable name call it.
 */
public final class a_2 {

	private a_2() {
	}

	// Events. An event is "category/action"; a screen's events start with its name.

	/** Reports an error under its id, with the exception's class. */
	public static void logError(String errorId, Throwable t) {
		// Only the exception's class name is sent, not its message or stack trace.
		FlurryAgent.logEvent(errorId, new ParamMap().with("error", t.getClass().getName()));
	}

	public static void trackEvent(String category, String action) {
		ImageEditorLauncher.trackEvent(category, action);
	}

	public static void logEvent(String category, String action, ParamMap params) {
		FlurryAgent.logEvent(category + "/" + action, params);
	}

	public static void trackDialogEvent(Dialog dialog, String action) {
		ImageEditorLauncher.trackEvent(dialog, action);
	}

	public static void logDialogEvent(Dialog dialog, String action, ParamMap params) {
		FlurryAgent.logEvent(dialogEventName(dialog) + "/" + action, params);
	}

	/**
	 * The event name of a dialog: "dialog/" and its class name without "Dialog", in lower case;
	 * a ReviewDialog is "dialog/review".
	 */
	public static String dialogEventName(DialogInterface dialog) {
		Class<?> type = dialog.getClass();
		// Anonymous subclasses are named after the class they extend.
		while (type.getSimpleName().length() == 0) {
			type = type.getSuperclass();
		}
		String name = type.getSimpleName();
		// The length check keeps a class named just "Dialog", so it is logged as "dialog/dialog"
		// instead of "dialog/".
		if (name.endsWith("Dialog") && name.length() > "Dialog".length()) {
			name = name.substring(0, name.length() - "Dialog".length());
		}
		// Locale.US keeps the lower-casing the same on every device language; a Turkish locale,
		// for instance, would map "I" differently.
		return "dialog/" + name.toLowerCase(Locale.US);
	}

	/** Logs that the dialog was shown. */
	public static void logDialogShown(DialogInterface dialog, ParamMap params) {
		FlurryAgent.logEvent(dialogEventName(dialog), params);
	}

	/** Logs "screen/action" for the screen of the context; without params when there are none. */
	public static void logScreenEvent(Context context, String action, ParamMap params) {
		String event = screenName(context) + "/" + action;
		// A null params is sent through the overload with no parameters rather than being passed
		// to Flurry as a map.
		if (params == null) {
			FlurryAgent.logEvent(event);
		} else {
			FlurryAgent.logEvent(event, params);
		}
	}

	public static void logScreenEvent(Activity activity, List<String> path, ParamMap params) {
		// The path parts are joined with "/", so ["menu", "share"] on BoardActivity logs
		// "board/menu/share".
		logScreenEvent(activity, TextUtils.join("/", path), params);
	}

	public static void logScreenEvent(Context context, List<String> path) {
		logScreenEvent(context, TextUtils.join("/", path), null);
	}

	/** Logs the start of the activity's screen. */
	public static void logScreenStart(Activity activity, ParamMap params) {
		FlurryAgent.logEvent(screenName(activity), params);
	}

	/** A screen's name: the class name without "Activity", in lower case. */
	private static String screenName(Object screen) {
		String name = screen.getClass().getSimpleName();
		// A context that is not an Activity keeps its whole class name, only lower-cased.
		if (name.endsWith("Activity")) {
			name = name.substring(0, name.length() - "Activity".length());
		}
		return name.toLowerCase(Locale.US);
	}

	// API URLs: <AppConfig.apiHost>/<version>/<path>

	/**
	 * The URL of a path on the host under an API version. Secure requests use https, except on
	 * the Alpha server.
	 */
	public static String apiUrl(String host, String path, boolean secure, String version) {
		// Example: boardInfoUrl(12) becomes base(apiHost, true) + "/v1/board/12/info".
		return ImageEditorLauncher.base(host, secure) + "/" + version + "/" + path;
	}

	public static String apiUrl(String host, String path, boolean secure) {
		return apiUrl(host, path, secure, "v1");
	}

	/** Device registration: sent before a session exists. */
	public static String deviceUrl() {
		// secure is false, so the host keeps whatever scheme AppConfig gives it.
		return apiUrl(AppConfig.apiHost, "device", false);
	}

	public static String userUrl() {
		return apiUrl("user");
	}

	public static String sessionUrl() {
		return apiUrl("session");
	}

	/** The user's own data: updates (GET) and profile, push and language settings (PUT). */
	public static String meUrl() {
		return apiUrl("me");
	}

	public static String boardsUrl() {
		return apiUrl("boards");
	}

	public static String boardUrl() {
		return apiUrl("board");
	}

	public static String boardUrl(long boardId) {
		return apiUrl("board/" + boardId);
	}

	public static String boardInfoUrl(long boardId) {
		return boardUrl(boardId) + "/info";
	}

	public static String boardChangesUrl(long boardId) {
		return boardUrl(boardId) + "/changes";
	}

	/** The board's pages; page reorder and delete are below it. */
	public static String pagesUrl(long boardId) {
		return boardUrl(boardId) + "/pages";
	}

	public static String stickersUrl(long boardId) {
		return boardUrl(boardId) + "/stickers";
	}

	public static String stickerUrl(long boardId, long stickerId) {
		return boardUrl(boardId) + "/sticker/" + stickerId;
	}

	public static String stickerUrl(long boardId, long stickerId, String sub) {
		return stickerUrl(boardId, stickerId) + "/" + sub;
	}

	/** A session request's URL for the path. */
	public static String apiUrl(String path) {
		// Every session URL goes through the secure path and API version v1.
		return apiUrl(AppConfig.apiHost, path, true);
	}

	/** An upload's URL for the path: on the API host, without a version; no session. */
	public static String uploadUrl(String path) {
		// Unlike apiUrl, the host is used as it is, without base, so there is no https upgrade and
		// no version segment.
		return AppConfig.apiHost + "/" + path;
	}

	/** The whole body as text; null when it cannot be read. */
	public static String readBody(HttpEntity entity, String charset) {
		try {
			// Only an IOException is turned into null; runtime exceptions from parsing still reach
			// the caller.
			return EntityUtils.toString(entity, charset);
		} catch (IOException e) {
			Logger.warn(e);
			return null;
		}
	}

	/** Copies the stream to out and closes the stream. */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			IOUtils.copy(in, out);
		} finally {
			// The input is closed even when the copy throws, but out stays open and belongs to the
			// caller.
			IOUtils.closeQuietly(in);
		}
	}

	/** A URL query "key=value&amp;..." with the values URL-encoded. */
	public static String queryString(HashMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes only between pairs, so an empty map gives an empty string.
				if (query.length() > 0) {
					query.append('&');
				}
				// Values are encoded and keys are not, so keys must already be URL-safe. The order
				// of the pairs follows HashMap iteration and is not fixed.
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrapping only turns a checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	// Intents

	public static Intent viewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/** The store page of a package. */
	public static Intent storeIntent(Context context, String packageName) {
		// The market scheme is answered by the Play Store app; the context is not used to build
		// the intent.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	/** The store page of this app, to review it. */
	public static Intent reviewIntent() {
		return ImageEditorLauncher.createIntent();
	}

	public static Intent webViewIntent(Activity activity, int titleRes, String url) {
		return new Intent(activity, WebviewActivity.class)
				.putExtra("title", activity.getString(titleRes))
				.putExtra("url", url);
	}

	public static Intent termsIntent(Activity activity) {
		return ImageEditorLauncher.createTermsIntent(activity);
	}

	public static Intent boardIntent(Context context, long boardId) {
		return new Intent(context, BoardActivity.class).putExtra("board_id", boardId);
	}

	public static Intent boardIntent(Context context, long boardId, boolean isNewBoard) {
		return boardIntent(context, boardId).putExtra("is_new_board", isNewBoard);
	}

	/**
	 * The sticker's detail screen (it takes the board from the board manager). Without a
	 * transition of its own the screen opens with no animation.
	 */
	public static Intent stickerDetailIntent(Activity activity, long boardId, long stickerId, boolean noAnimation) {
		Intent intent = new Intent(activity, StickerDetailActivity.class).putExtra("sticker_id", stickerId);
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the system transition when the detail screen
		// opens.
		if (noAnimation) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		return intent;
	}

	/** A new memo on the page. */
	public static Intent newMemoIntent(Activity activity, long pageId) {
		return ImageEditorLauncher.createStickerViewerIntent(activity, pageId);
	}

	/** A new schedule on the page. */
	public static Intent newScheduleIntent(Activity activity, long pageId) {
		return new Intent(activity, ScheduleStickerEditActivity.class).putExtra("page_id", pageId);
	}

	/** A new image sticker on the page. */
	public static Intent newImageIntent(Activity activity, long pageId) {
		return new Intent(activity, ImageStickerEditActivity.class).putExtra("page_id", pageId);
	}

	public static Intent newScheduleIntent(Activity activity, long pageId, Calendar day) {
		return ImageEditorLauncher.createStickerEditorIntent(activity, pageId, day);
	}

	/** The calendar on the day of millis, with the route it was opened by. */
	public static Intent calendarIntent(Activity activity, long millis, EntryRoute route) {
		return calendarIntent(activity, route).putExtra("select_day", millis);
	}

	public static Intent calendarIntent(Activity activity, EntryRoute route) {
		return new Intent(activity, CalendarActivity.class).putExtra("referer", route.getCode());
	}

	public static Intent pageListIntent(Activity activity, int position, ListMenuType type) {
		return ImageEditorLauncher.createListIntent(activity, position, type);
	}

	public static Intent boardCreateIntent(Activity activity, LaunchSource source) {
		return ImageEditorLauncher.createIntent(activity, source);
	}

	/** The board create screen. */
	public static Intent boardCreateIntent(Activity activity) {
		return new Intent(activity, BoardEditActivity.class).putExtra("mode", 0);
	}

	public static Intent profileIntent(Context context, ScreenKind screen) {
		return new Intent(context, ProfileActivity.class).putExtra("transition_code", screen.getCode());
	}

	public static Intent inviteIntent(Activity activity, SourceScreen referer) {
		return new Intent(activity, InviteActivity.class).putExtra("referer", referer.getValue());
	}

	/**
	 * The invite screen with all its settings; a null invitee type selects none.
	 */
	public static Intent inviteIntent(Activity activity, String title, boolean showInviteeType, boolean showLonely,
			RelationType inviteeType, boolean hideCloseButton, boolean startBoardWhenClosed, SourceScreen referer) {
		return inviteIntent(activity, referer)
				.putExtra("title_message", title)
				.putExtra("show_invitee_type", showInviteeType)
				.putExtra("show_lonely", showLonely)
				.putExtra("selected_invitee_type", inviteeType == null ? -1 : inviteeType.getValue())
				.putExtra("hide_close_button", hideCloseButton)
				.putExtra("start_board_when_closed", startBoardWhenClosed);
	}

	public static Intent qrCodeReaderIntent(Context context, TransitionType transition) {
		return ImageEditorLauncher.createIntent(context, transition);
	}

	public static Intent joinConfirmIntent(Activity activity, String signature, TransitionType transition, ShareChannel source) {
		return ImageEditorLauncher.createIntent(activity, signature, transition, source);
	}

	/** The board list (the menu). */
	public static Intent boardListIntent(Activity activity) {
		return new Intent(activity, BoardListActivity.class);
	}

	/** The board list in place of a board screen that has no board to show. */
	public static Intent boardListClearTopIntent(Activity activity) {
		// With CLEAR_TOP, if a BoardListActivity is already in the task, the activities above it
		// are finished and it is brought forward instead of a second copy being stacked.
		return boardListIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static Intent promotionVideoIntent(Activity activity) {
		return new Intent(activity, PromotionVideoActivity.class);
	}

	/**
	 * The tutorial board, started by the "exec" button of the board's tutorial offer
	 * (PromotionVideoActionListener.showConfirmDialog, whose skip marks the tutorial completed).
	 */
	public static Intent tutorialBoardIntent(Activity activity) {
		return new Intent(activity, TutorialBoardActivity.class);
	}

	// Sharing

	/** Sends the text with LINE. */
	public static void sendWithLine(Context context, String text) {
		// Uri.encode escapes spaces, slashes and other reserved characters so the whole text fits
		// in one path segment. startActivity throws ActivityNotFoundException when no app handles
		// the line scheme.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text))));
	}

	/** Offers the text to the apps that take shared text. */
	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title gives the system's default chooser heading.
		context.startActivity(Intent.createChooser(intent, null));
	}

	public static void shareImage(Activity activity, File image, String text, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The result comes back to the activity's onActivityResult under requestCode.
		activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
	}

	public static void copyToClipboard(Context context, CharSequence text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The same text serves as both the clip's label and its content.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
	}

	/** The board's invite URL tagged with the channel it is sent by (query "f", the channel label). */
	public static String inviteUrl(String boardUrl, ShareChannel channel) {
		// The separator depends on whether the URL already has a query, so "…/b/1" gains "?f=" and
		// "…/b/1?x=2" gains "&f=". The label is appended without encoding.
		return boardUrl + (boardUrl.indexOf('?') < 0 ? "?" : "&") + "f=" + channel.getLabel();
	}

	/** The invite message: the board name and the URL; the URL alone for a board with no name. */
	public static String inviteMessage(String description, String url) {
		Resources res = AppGlobalApplication.getInstance().getResources();
		// A null or empty name takes the format with one placeholder, which receives only the URL.
		if (TextUtils.isEmpty(description)) {
			return String.format(res.getString(R.string.invite_sms_body), url);
		}
		return String.format(res.getString(R.string.invite_message_format), description, url);
	}

	// Dates (epoch values in seconds)

	public static Calendar now() {
		return ImageEditorLauncher.getCalendar();
	}

	public static Calendar calendarAt(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	public static Calendar calendarAtSeconds(int epochSeconds) {
		return ImageEditorLauncher.toCalendar(epochSeconds);
	}

	/** 00:00:00.000 on the 1st of month0 (0-based; 12 is January of the next year). */
	public static Calendar firstOfMonth(int year, int month0) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes every field, hour and milliseconds included, so the result is exactly
		// midnight local time.
		calendar.clear();
		// The Calendar is lenient, so month0 12 rolls into January of year + 1, and -1 rolls into
		// December of year - 1.
		calendar.set(year, month0, 1);
		return calendar;
	}

	/** The date in the pattern held by the string resource. */
	public static String formatDate(int patternRes, Date date) {
		String pattern = AppGlobalApplication.getInstance().getResources().getString(patternRes);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatDate(int patternRes, long millis) {
		return formatDate(patternRes, new Date(millis));
	}

	public static String formatSeconds(int patternRes, int epochSeconds) {
		// The multiply is done in long, as in toCalendar, to avoid int overflow on the seconds
		// value.
		return formatDate(patternRes, new Date(epochSeconds * 1000L));
	}

	/** The time when it is today, else the date. */
	public static String timeOrDate(Calendar calendar) {
		// formatSameDayTime shows a short time when the moment falls on today's date and a short
		// date otherwise, compared with the current clock.
		return DateUtils.formatSameDayTime(calendar.getTimeInMillis(), System.currentTimeMillis(),
				DateFormat.SHORT, DateFormat.SHORT).toString();
	}

	/** How long ago, e.g. "5 minutes ago". */
	public static String timeAgo(Calendar calendar) {
		return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis()).toString();
	}

	// Views

	public static void setBackground(View view, Drawable background) {
		ImageEditorLauncher.setBackground(view, background);
	}

	public static void setAlpha(View view, float alpha) {
		ViewHelper.setAlpha(view, alpha);
	}

	/** Removes the global layout listener from the view. */
	@SuppressWarnings("deprecation")
	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// The listener remover was renamed in API 16; the old name is used only on older versions.
		if (Build.VERSION.SDK_INT >= 16) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	public static int displayWidth(Context context) {
		return ImageEditorLauncher.getDisplayWidth(context);
	}

	public static int displayHeight(Activity activity) {
		return ImageEditorLauncher.getDisplayHeight(activity);
	}

	public static boolean dispatchIfInView(View view, MotionEvent event) {
		return ImageEditorLauncher.dispatchIfInView(view, event);
	}

	/**
	 * Cover-flow scaling while the pager scrolls: the page at position shrinks from 1 to 0.85
	 * as offset goes 0 to 1, and the next page grows from 0.85 to 1.
	 */
	public static void scaleFlowPages(FlowViewPager pager, int position, float offset) {
		// Example at offset 0.4: the page at position is scaled to 0.85 + 0.15*0.6 = 0.94, and the
		// next page to 0.85 + 0.15*0.4 = 0.91.
		scale(pager.findViewForPosition(position), 0.85f + 0.15f * (1f - offset));
		scale(pager.findViewForPosition(position + 1), 0.85f + 0.15f * offset);
	}

	private static void scale(View page, float scale) {
		// A position with no page view, such as past the last page, is skipped.
		if (page != null) {
			ViewHelper.setScaleX(page, scale);
			ViewHelper.setScaleY(page, scale);
		}
	}
}
