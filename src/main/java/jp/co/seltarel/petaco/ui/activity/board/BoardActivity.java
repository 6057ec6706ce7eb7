/*
 * Runs the sticker board screen: a swipeable pager of pages whose stickers (memo, image, schedule,
 * capture, stamp, calendar) can be opened, placed, pasted, dragged across pages, resized, rotated
 * and deleted. onCreate sets the layout and registers a global-layout listener on the root;
 * openBoard then builds a BoardManager2 for the chosen board, and initPager binds a
 * BoardPagerAdapter to the pager before setting up the drawer lists, badges and tutorial hints.
 * Gesture callbacks from sticker views switch the inherited editMode, save moved stickers with
 * putSticker and push back a 1.5-second commit timer. The static access methods let the numbered
 * BoardActivity$N classes reach this activity's fields and private methods.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import de.keyboardsurfer.android.widget.crouton.a$1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.constants.BuildType;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.gcm.GcmRegistrar;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.log.CrashLogger;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ChangeListener;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.MemberComparator;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.UniqueStickerList;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.service.BackgroundWorkerService;
import jp.co.seltarel.petaco.ui.activity.tutorial.PromotionVideoActionListener;
import jp.co.seltarel.petaco.ui.dialog.PageSettingDialog;
import jp.co.seltarel.petaco.ui.dialog.SelectionDialog;
import jp.co.seltarel.petaco.ui.dialog.SuggestionDialog;
import jp.co.seltarel.petaco.ui.dialog.TutorialDialog;
import jp.co.seltarel.petaco.ui.widget.BadgeButton;
import jp.co.seltarel.petaco.ui.widget.BadgeMode;
import jp.co.seltarel.petaco.ui.widget.OverlayPullToRefreshView;
import jp.co.seltarel.petaco.ui.widget.PullRefreshHeader;
import jp.co.seltarel.petaco.ui.widget.SmallUserIcon;
import jp.co.seltarel.petaco.ui.widget.BackgroundStyle;
import jp.co.seltarel.petaco.ui.widget.menu.BaseBottomMenu;
import jp.co.seltarel.petaco.ui.widget.menu.DismissListener;
import jp.co.seltarel.petaco.ui.widget.menu.SelectListener;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerActionListener;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerCallback;
import jp.co.seltarel.petaco.util.BitmapUtils;
import jp.co.seltarel.petaco.util.Condition;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationHelper;
import jp.co.seltarel.petaco.util.SoundEffectPlayer;

public class BoardActivity extends BaseBoardActivity implements
		View.OnClickListener, StickerCallback, StickerActionListener,
		Condition {

	/**
	 * Pager size in pixels, read from stickerPager in access$11700; openBoard passes it to
	 * BoardManager2, and drag or rotate ends use it as the page bounds for clamping and centring
	 * stickers.
	 */
	int pageWidth;
	int pageHeight;

	/**
	 * Replaced on every openBoard call and also published through
	 * AppGlobalApplication.setBoardManager, so other screens see the same board.
	 */
	BoardManager2 boardManager = null;
	BoardViewPager stickerPager = null;
	BoardPagerAdapter pageAdapter = null;
	
	/**
	 * Both adapters are rebuilt in setupListViews; the user list's edit mode is carried over to
	 * the new adapter.
	 */
	BoardMenuAdapter gridAdapter = null;
	UserListAdapter listAdapter = null;
	
	LinearLayout headerLayout = null;
	
	private GridView gridView = null;
	ListView boardListView;

	/**
	 * Set by the first back press that has nothing else to close; a second press while it is true
	 * finishes the activity, and access$7200 clears it.
	 */
	boolean backPressPending = false;
	FrameLayout rootLayout = null;
	PlusMenuLayout plusMenuLayout = null;

	private BadgeButton clipButton = null;
	private BadgeButton menuButton = null;
	private BadgeButton drawerButton = null;

	OverlayPullToRefreshView refreshView = null;

	BaseBottomMenu bottomMenu = null;

	/**
	 * Non-null exactly while a commit is scheduled and not cancelled; onDestroy and access$11400
	 * test it to decide whether to start the background worker before cancelling.
	 */
	Timer commitTimer = null;
	private BoardActivity$CommitTimerTask commitTask = null;

	/**
	 * Timer started by access$6900 for a 3000 ms delay; cancelPressTimer stops it and drops both
	 * references.
	 */
	Timer pressTimer = null;
	BoardActivity$PressTimerTask pressTask = null;

	/**
	 * Set when showDialog really shows a dialog or when a star hint opens the selection dialog.
	 */
	boolean dialogOpen = false;
	/**
	 * Guards access$9000 so a second PageSettingDialog is not opened while one is up; access$11600
	 * clears it.
	 */
	boolean detailDialogOpen = false;

	/**
	 * One-shot flags: once the new-board banner, the notified sticker and the notified page have
	 * been handled, isNewBoard, isFromGcmNotification and access$13500 stop acting on the launch
	 * intent.
	 */
	boolean newBoardHandled = false;
	boolean gcmHandled = false;
	boolean gcmFocusHandled = false;
	private boolean reloadPending = false;

	SoundEffectPlayer soundPlayer = null;

	/**
	 * Edit-mode hint images, created in onStickerDragStart and removed from rootLayout in
	 * endEditMode; playDragHintAnimation and onStickerDeleted read their sizes, so they need a
	 * drag to have started first.
	 */
	private ImageView dragHintTop = null;
	private ImageView dragHintBottom = null;

	/**
	 * Last view passed to onStickerDragStart; dispatchTouchEvent sends it a copy of each touch
	 * while touchForwarding is set.
	 */
	private BaseStickerView draggedSticker = null;

	private TextView filterToggleText;

	/**
	 * Set by onStickerDragEndAt once a dragged view has been moved into the slider layout; cleared
	 * when the drag ends or the sticker is copied.
	 */
	private boolean touchForwarding = false;

	/**
	 * Kept across recreation under the "shared_image_uri" key in onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	Uri sharedImageUri = null;

	/**
	 * First child of the window's decor view, set in access$12700; captureBoardBitmap draws it
	 * into a bitmap and access$6100 measures its first two children.
	 */
	View contentView = null;
	DrawerLayout drawerLayout = null;

	/**
	 * Page that loadCurrentPage last loaded; access$9200 uses it to put the pager back on that
	 * page after the adapter reloads.
	 */
	Board currentPage = null;

	/**
	 * Kept so setupTutorialHint can remove the previous global-layout listener before adding a new
	 * one, which stops listeners from piling up on repeated setup.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

	int extraWidth = 0;
	int extraHeight = 0;

	/**
	 * Count shown on the clip button by updateBadges.
	 */
	int clipBadgeCount = 0;

	/**
	 * Listeners are built once per activity instance and handed out later: the bottom-menu,
	 * plus-menu and swipe listeners in access$11700, the item-click listeners in initData, the
	 * size listener in initPager and the page-cache listener in openBoard.
	 */
	SelectListener menuItemListener = new BoardActivity$40(this);

	DismissListener menuDismissListener = new BoardActivity$42(this);

	private ChangeListener dataChangeListener = new BoardActivity$47(this);

	StickerSelectListener plusMenuListener = new BoardActivity$56(this);

	ScrollStateListener plusMenuStatusListener = new BoardActivity$58(this);

	private AdapterView.OnItemClickListener gridItemClickListener = new BoardActivity$61(this);

	private AdapterView.OnItemClickListener listItemClickListener = new BoardActivity$63(this);

	private RangeSelectListener pageSizeListener = new BoardActivity$64(this);

	BackgroundStyle swipeListener = new BoardActivity$65(this);

	/**
	 * Shows the banner for a board opened by invitation; with an empty inviter name it uses a
	 * message that has no name in it, otherwise it formats the name in. Setting newBoardHandled
	 * makes isNewBoard return false afterwards, so the banner appears at most once per activity
	 * instance.
	 */
	static void access$3700(BoardActivity boardActivity) {
		if (boardActivity.isNewBoard()) {
			String inviterName = boardActivity.boardManager.getInviterName();
			String message = inviterName.isEmpty() ? boardActivity.getResources().getString(2131493308)
					: String.format(boardActivity.getResources().getString(2131493139), inviterName);
			a$1.showBanner(boardActivity.activity, 2130837855, "", message);
			boardActivity.newBoardHandled = true;
		}
	}

	static void access$3900(BoardActivity boardActivity) {
		// Queues BoardActivity$9 as the work item and BoardActivity$10 as its completion callback
		// on the shared IOTaskQueue.
		IOTaskQueue.getInstance().postWithCallback(new BoardActivity$9(boardActivity), new BoardActivity$10(boardActivity));
	}

	// Composes the shared capture: board screenshot, logo in the bottom bar and member icons
	static Bitmap access$6100(BoardActivity boardActivity, Bitmap bitmap) {
		Resources resources = boardActivity.getResources();
		int screenWidth = a_2.displayWidth(boardActivity.activity);
		int screenHeight = a_2.displayHeight(boardActivity.activity);
		ViewGroup group = (ViewGroup) boardActivity.contentView;
		// The bottom bar of the composed image is as tall as the screen area not covered by
		// contentView's first two children; for example a 1280 px screen with children of 100 and
		// 1130 px gives a 50 px bar.
		int barHeight;
		if (Build.VERSION.SDK_INT >= 14) {
			int height = group.getChildAt(0).getHeight();
			barHeight = screenHeight - (group.getChildAt(1).getHeight() + height);
		} else {
			barHeight = 0;
		}
		// Below API 14, or when the children fill the screen exactly, the bar falls back to 25 dp,
		// e.g. ceil(25 × 2.0) = 50 px on a density-2 screen.
		if (barHeight == 0) {
			barHeight = (int) Math.ceil(25.0F * boardActivity.getResources().getDisplayMetrics().density);
		}
		Bitmap logo = ((BitmapDrawable) resources.getDrawable(2130837940)).getBitmap();
		int margin = resources.getDimensionPixelSize(2131361987);
		// The logo is scaled to the bar height, keeping its aspect ratio: a 100×300 logo in a 50
		// px bar gets scale 0.5 and becomes 150 px wide.
		float scale = (float) barHeight / logo.getHeight();
		int logoWidth = (int) (logo.getWidth() * scale);
		// Width left for member icons after three margins and the logo, e.g. 720 − 3 × 16 − 150 =
		// 522 px.
		int iconAreaWidth = screenWidth - margin * 3 - logoWidth;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
		Bitmap result = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Fills the canvas with opaque white (-1 is 0xFFFFFFFF) so any area not covered by the
		// screenshot is white rather than transparent.
		canvas.drawColor(-1);
		// Draws the screenshot shifted up by barHeight, which frees a barHeight strip at the
		// bottom for the logo and icons.
		canvas.drawBitmap(bitmap, 0.0F, -barHeight, null);
		canvas.drawBitmap(scaledLogo, screenWidth - margin - logoWidth, screenHeight - barHeight, null);
		List<ReadReceipt> members = boardActivity.boardManager.getMemberList();
		// Member icons are added only for boards with two or more members.
		if (members.size() >= 2) {
			int iconMargin = resources.getDimensionPixelSize(2131361988);
			// Each icon is the bar height minus a margin above and below, e.g. 50 − 2 × 5 = 40 px,
			// so each slot takes iconSize + iconMargin = 45 px.
			int iconSize = barHeight - (iconMargin << 1);
			int maxCount = members.size();
			boolean truncated;
			// When all icons would not fit, one slot is kept free for the overflow icon: with 522
			// px and 45 px slots, 522 / 45 = 11, so maxCount becomes 10 and truncated is true.
			if (iconAreaWidth < members.size() * (iconSize + iconMargin)) {
				maxCount = iconAreaWidth / (iconSize + iconMargin) - 1;
				truncated = true;
			} else {
				truncated = false;
			}
			List<ReadReceipt> shownMembers;
			if (truncated) {
				shownMembers = new ArrayList<>();
				// Copies the first maxCount members in list order and stops as soon as the copy
				// reaches that size.
				for (ReadReceipt member : members) {
					shownMembers.add(member);
					if (shownMembers.size() == maxCount) {
						break;
					}
				}
			} else {
				shownMembers = members;
			}
			int index;
			// Icon n is drawn at x = margin + iconMargin + n × (iconMargin + iconSize), offset
			// iconMargin below the top of the bar, after scaling it to iconSize in height.
			for (index = 0; index < shownMembers.size(); index++) {
				Bitmap icon = BitmapUtils.getBadgeBitmap(shownMembers.get(index));
				float iconScale = (float) iconSize / icon.getHeight();
				Matrix iconMatrix = new Matrix();
				iconMatrix.setScale(iconScale, iconScale);
				canvas.drawBitmap(Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), iconMatrix,
						true), margin + iconMargin + (iconMargin + iconSize) * index,
						screenHeight - barHeight + iconMargin, null);
			}
			// After the loop, index equals the number of icons drawn, so the overflow icon takes
			// the next free slot.
			if (truncated) {
				Bitmap icon = BitmapFactory.decodeResource(resources, 2130838256);
				float iconScale = (float) iconSize / icon.getHeight();
				Matrix iconMatrix = new Matrix();
				iconMatrix.setScale(iconScale, iconScale);
				canvas.drawBitmap(Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), iconMatrix,
						true), margin + iconMargin + (iconMargin + iconSize) * index,
						bitmap.getHeight() + iconMargin, null);
			}
		}
		return result;
	}

	static void access$6400(BoardActivity boardActivity, long boardId) {
		boardActivity.openBoard(boardId);
	}

	/**
	 * Captures the board on the UI thread and then hands the copy to the IOTaskQueue, showing a
	 * progress dialog that BoardActivity$44 receives. A null capture shows a toast without
	 * starting any work; an OutOfMemoryError during capture shows the same toast, logs the error
	 * and hides the progress.
	 */
	static void access$6500(BoardActivity boardActivity, Handler handler) {
		DialogUtil progress = new DialogUtil(boardActivity.activity);
		try {
			Bitmap bitmap = boardActivity.captureBoardBitmap();
			if (bitmap == null) {
				DialogUtil.showToast(2131492965, Toast.LENGTH_SHORT);
			} else {
				progress.showProgress();
				IOTaskQueue.getInstance().postWithCallback(new BoardActivity$43(boardActivity, bitmap, null),
						new BoardActivity$44(boardActivity, progress));
			}
		} catch (OutOfMemoryError e) {
			DialogUtil.showToast(2131492965, Toast.LENGTH_SHORT);
			CrashLogger.logException(e);
			progress.hideProgress();
		}
	}

	/**
	 * Stickers carrying page id -99999L are not added directly; each is sent as a request to the
	 * current page through the adapter. All other stickers go through addSticker, which gives them
	 * a temporary id and posts them.
	 */
	static void access$6600(BoardActivity boardActivity, List list) {
		for (Sticker sticker : (List<Sticker>) list) {
			if (sticker.getPageId() != -99999L) {
				boardActivity.addSticker(sticker);
				continue;
			}
			boardActivity.pageAdapter.sendRequestToCurrent(new BoardActivity$32(boardActivity, 1, sticker));
		}
	}

	/**
	 * Starts the editor for a plus-menu item on the current page; memo, schedule, camera and
	 * gallery use request code 1001 and stamps use 2001, and onActivityResult handles both codes
	 * by adding the returned stickers.
	 */
	static void access$6700(BoardActivity boardActivity, MenuItem2 item) {
		Board page = boardActivity.pageAdapter.getCurrentPageItem();
		switch (item) {
		case MENU_MEMO:
			boardActivity.startActivityForResult(a_2.newMemoIntent(boardActivity, page.getId()), 1001);
			boardActivity.transitionUp();
			break;
		case MENU_SCHEDULE:
			boardActivity.startActivityForResult(a_2.newScheduleIntent(boardActivity, page.getId()), 1001);
			boardActivity.transitionUp();
			break;
		case MENU_STAMP: {
			Activity context = boardActivity.activity;
			long pageId = page.getId();
			Intent intent = new Intent(context, StampSelectActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a StampSelectActivity already at the top of the
			// task instead of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("page_id", pageId);
			boardActivity.startActivityForResult(intent, 2001);
			break;
		}
		case MENU_CAMERA:
		case MENU_GALERY: {
			Intent intent = a_2.newImageIntent(boardActivity, page.getId());
			// Camera and gallery share one image intent; the item id in "plus_menu_type" is what
			// tells them apart.
			intent.putExtra("plus_menu_type", item.getId());
			boardActivity.startActivityForResult(intent, 1001);
			break;
		}
		default:
			break;
		}
	}

	static void access$6800(BoardActivity boardActivity, Sticker sticker, boolean focus) {
		boardActivity.updateSticker(sticker, false);
	}

	static void access$6900(BoardActivity boardActivity, SuggestionType target) {
		// Cancelling first keeps at most one press timer pending; a new call restarts the 3000 ms
		// wait for the new target.
		boardActivity.cancelPressTimer();
		boardActivity.pressTimer = new Timer(false);
		boardActivity.pressTask = new BoardActivity$PressTimerTask(boardActivity, new Handler(), target);
		boardActivity.pressTimer.schedule(boardActivity.pressTask, 3000L);
	}

	static boolean access$7100(BoardActivity boardActivity, Sticker sticker) {
		return boardActivity.boardManager.getBoardId() == sticker.getBoardId();
	}

	static boolean access$7200(BoardActivity boardActivity, boolean pending) {
		boardActivity.backPressPending = false;
		return false;
	}

	static void access$7400(BoardActivity boardActivity) {
		boolean enabled;
		// The flag passed on is true while the board manager reports the board as not closed, and
		// the same value is logged as "on" or "off".
		if (!boardActivity.boardManager.isClosed()) {
			enabled = true;
		} else {
			enabled = false;
		}
		a_2.logEvent("board/detail", "alert", new ParamMap().with("alert", enabled ? "on" : "off"));
		boardActivity.boardManager.setNotifyEnabled(new BoardActivity$59(boardActivity, 1), Boolean.valueOf(enabled));
	}

	static void access$7500(BoardActivity boardActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(boardActivity);
		builder.setTitle(2131493422);
		String[] items = {boardActivity.getString(2131492988), boardActivity.getString(2131492989),
				boardActivity.getString(2131492987)};
		// The board id is read when the dialog is built, and the item listener keeps that value
		// even if the board changes while the dialog is open.
		long boardId = boardActivity.getAppManager().getBoardId();
		builder.setItems(items, new BoardActivity$62(boardActivity, boardId));
		builder.create().show();
	}

	/**
	 * Same capture flow as access$6500, with one LoadedImage shared between the background task
	 * BoardActivity$45 and its callback BoardActivity$46 so the callback can read what the task
	 * produced.
	 */
	static void access$8900(BoardActivity boardActivity) {
		DialogUtil progress = new DialogUtil(boardActivity.activity);
		try {
			Bitmap bitmap = boardActivity.captureBoardBitmap();
			if (bitmap == null) {
				DialogUtil.showToast(2131492965, Toast.LENGTH_SHORT);
			} else {
				LoadedImage holder = new LoadedImage();
				progress.showProgress();
				IOTaskQueue.getInstance().postWithCallback(new BoardActivity$45(boardActivity, bitmap, holder),
						new BoardActivity$46(boardActivity, progress, holder));
			}
		} catch (OutOfMemoryError e) {
			DialogUtil.showToast(2131492965, Toast.LENGTH_SHORT);
			CrashLogger.logException(e);
			progress.hideProgress();
		}
	}

	static void access$9000(BoardActivity boardActivity) {
		// Only one page-settings dialog at a time; its dismiss listener BoardActivity$37 is the
		// path back to a state where another can open.
		if (!boardActivity.detailDialogOpen) {
			boardActivity.detailDialogOpen = true;
			Board page = boardActivity.pageAdapter.getCurrentPageItem();
			PageSettingDialog dialog = new PageSettingDialog(boardActivity, page);
			dialog.setOnChangedListener(new BoardActivity$36(boardActivity, page));
			dialog.setOnDismissListener(new BoardActivity$37(boardActivity));
			dialog.show();
			FlurryAgent.logEvent(a_2.dialogEventName(dialog));
		}
	}

	static void access$9100(BoardActivity boardActivity) {
		boardActivity.pageAdapter.notifyDataSetChanged();
	}

	static void access$9200(BoardActivity boardActivity) {
		// Reloads the pages, then restores the pager: a current page with id -99999L sends it to
		// the last item, and any other page whose stored position differs from the pager's is
		// jumped to without animation.
		boardActivity.pageAdapter.notifyDataSetChanged();
		if (boardActivity.currentPage != null) {
			if (boardActivity.currentPage.getId() == -99999L) {
				boardActivity.stickerPager.setCurrentItem(boardActivity.pageAdapter.getCount() - 1, false);
			} else if (boardActivity.currentPage.getPosition() != boardActivity.stickerPager.getCurrentItem()) {
				boardActivity.stickerPager.setCurrentItem(boardActivity.currentPage.getPosition(), false);
			}
		}
		boardActivity.updateToolbarVisibility();
	}

	static void access$9400(BoardActivity boardActivity) {
		boardActivity.playDragHintAnimation(0);
	}

	static void access$9500(BoardActivity boardActivity) {
		// Starts the background worker without the foreground extra.
		boardActivity.startBackgroundWorker(false);
	}

	static void access$9700(BoardActivity boardActivity) {
		// These three dialogs go through showDialog, so they appear only while this activity is
		// the application's current activity.
		Dialog dialog = new SelectionDialog(boardActivity.activity, true);
		dialog.setOnShowListener(new BoardActivity$6(boardActivity));
		boardActivity.showDialog(dialog);
	}

	static void access$9800(BoardActivity boardActivity) {
		Dialog dialog = new TutorialDialog(boardActivity);
		dialog.setOnShowListener(new BoardActivity$7(boardActivity));
		boardActivity.showDialog(dialog);
	}

	static void access$9900(BoardActivity boardActivity) {
		Dialog dialog = new SuggestionDialog(boardActivity);
		dialog.setOnShowListener(new BoardActivity$8(boardActivity));
		boardActivity.showDialog(dialog);
	}

	static long access$10800(BoardActivity boardActivity) {
		// Normally the board comes from the "board_id" extra; after restoration the last board
		// used (saved by openBoard) wins, and when that read gives -9999L the first board in the
		// global list is used, if there is one.
		long boardId = boardActivity.getIntent().getExtras().getLong("board_id");
		if (boardActivity.restored) {
			boardId = boardActivity.settings.getLastUsedBoardId();
			if (boardId == -9999L && AppGlobalApplication.getManager().getBoards().size() > 0) {
				boardId = AppGlobalApplication.getManager().getBoards().get(0).getId();
			}
		}
		return boardId;
	}

	static void access$10900(BoardActivity boardActivity, long userId) {
		Badge user = boardActivity.boardManager.getMember(userId);
		AlertDialog.Builder builder = new AlertDialog.Builder(boardActivity.activity);
		// The member's name fills both the title and, twice, the message; the confirm listener
		// BoardActivity$66 receives the user id.
		builder.setTitle(String.format(boardActivity.getString(2131493430), user.getName()));
		builder.setMessage(String.format(boardActivity.getString(2131493298), user.getName(), user.getName()));
		builder.setPositiveButton(2131492866, new BoardActivity$66(boardActivity, userId));
		builder.setNegativeButton(2131492914, null);
		builder.create().show();
	}

	static void access$11000(BoardActivity boardActivity, Sticker sticker) {
		// Acts only when this launch came from an unread notification and the loaded sticker is
		// the one it names. The sticker is marked handled first so the check does not fire again;
		// a finished sticker only shows a toast, otherwise the pager animates to the sticker's
		// page when it is on another page and the detail screen opens.
		if (boardActivity.isFromGcmNotification()) {
			long stickerId;
			if (boardActivity.getIntent().getBooleanExtra("from_gcm", false)) {
				stickerId = new GcmMessage(boardActivity.getIntent().getExtras()).getStickerId();
			} else {
				stickerId = GcmMessage.UNSET;
			}
			if (stickerId == sticker.getId()) {
				boardActivity.gcmHandled = true;
				if (sticker.isDone()) {
					DialogUtil.showToast(R.string.board_clipboard_copy_error, Toast.LENGTH_SHORT);
				} else {
					if (!sticker.isInCurrentPage()) {
						Board page = boardActivity.getAppManager().getPageCache().getPage(sticker.getPageId());
						if (page != null) {
							boardActivity.stickerPager.setCurrentItem(page.getPosition(), true);
						}
					}
					boardActivity.openStickerDetail(stickerId);
				}
			}
		}
	}

	static void access$11100(BoardActivity boardActivity, boolean focus) {
		boardActivity.updateStickers(true);
	}

	static void access$11400(BoardActivity boardActivity, long boardId) {
		// A commit still pending for the old board starts the background worker before the timer
		// is cancelled; then a new manager and a new pager adapter are built for the new board.
		if (boardActivity.commitTimer != null) {
			boardActivity.startBackgroundWorker(false);
			boardActivity.cancelCommit();
		}
		boardActivity.openBoard(boardId);
		boardActivity.initPager();
	}

	static void access$11500(BoardActivity boardActivity, Sticker sticker) {
		boardActivity.addSticker(sticker);
	}

	static boolean access$11600(BoardActivity boardActivity, boolean open) {
		boardActivity.detailDialogOpen = false;
		return false;
	}

	static void access$11700(BoardActivity boardActivity) {
		// Builds the pager-area views once layout has run: getWidth and getHeight on the pager
		// give zero before layout, and pageWidth and pageHeight are later passed to BoardManager2.
		boardActivity.stickerPager = (BoardViewPager) boardActivity.findViewById(2131165319);
		boardActivity.stickerPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
		boardActivity.stickerPager.setFadeEnabled(true);
		boardActivity.pageWidth = boardActivity.stickerPager.getWidth();
		boardActivity.pageHeight = boardActivity.stickerPager.getHeight();
		boardActivity.refreshView = (OverlayPullToRefreshView) boardActivity.findViewById(2131165316);
		boardActivity.refreshView.setRefreshPosition(boardActivity.getResources().getDimensionPixelSize(2131361981));
		PullRefreshHeader refreshHeader = new PullRefreshHeader(boardActivity.activity,
				(ViewGroup) boardActivity.findViewById(2131165328));
		boardActivity.refreshView.setOnRefreshHeaderListener(refreshHeader);
		boardActivity.refreshView.setOnSwipeListener(boardActivity.swipeListener);
		// The slider layout is made twice the page width; onStickerDragEndAt moves dragged views
		// into it when they cross a page edge.
		boardActivity.findViewById(R.id.board_sliderLayout).getLayoutParams().width = boardActivity.pageWidth << 1;
		boardActivity.plusMenuLayout = (PlusMenuLayout) boardActivity.findViewById(2131165322);
		boardActivity.plusMenuLayout.setupMenu();
		boardActivity.plusMenuLayout.setOnPlusMenuListener(boardActivity.plusMenuListener);
		boardActivity.plusMenuLayout.setOnPlusMenuStatusChangedListener(boardActivity.plusMenuStatusListener);
		boardActivity.bottomMenu = (BaseBottomMenu) boardActivity.findViewById(2131165317);
		boardActivity.bottomMenu.setToggleButtonResources(2131165575, 2130837995, 2130837997);
		boardActivity.bottomMenu.setOnSelectActionbarMenuItemListener(boardActivity.menuItemListener);
		boardActivity.bottomMenu.setOnDismissActionbarMenuListener(boardActivity.menuDismissListener);
		boardActivity.boardListView = (ListView) boardActivity.findViewById(R.id.board_userList);
		boardActivity.headerLayout = (LinearLayout) LayoutInflater.from(boardActivity.activity).inflate(2130903218, null);
		boardActivity.boardListView.addHeaderView(boardActivity.headerLayout);
		View footer = LayoutInflater.from(boardActivity.activity).inflate(2130903217, null);
		boardActivity.boardListView.addFooterView(footer);
		// Non-release builds show a version label in the corner
		if (AppConfig.buildType != BuildType.Release) {
			TextView versionLabel = new TextView(boardActivity.activity);
			AppPreferences2 versionInfo = AppPreferences2.getInstance();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			int margin = boardActivity.getResources().getDimensionPixelSize(2131361918);
			int padding = boardActivity.getResources().getDimensionPixelSize(2131361939);
			params.setMargins(margin, margin, margin, margin);
			versionLabel.setPadding(padding, padding, padding, padding);
			versionLabel.setBackgroundColor(boardActivity.getResources().getColor(2131296392));
			versionLabel.setTextColor(boardActivity.getResources().getColor(2131296358));
			versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, boardActivity.getResources().getDimension(2131362038));
			// The label reads config, version name and version code joined by hyphens;
			// BoardActivity$34 handles taps on it.
			versionLabel.setText(AppPreferences2.getConfig().toString() + "-" + versionInfo.getVersionName() + "-"
					+ String.valueOf(versionInfo.getVersionCode()));
			boardActivity.rootLayout.addView(versionLabel, params);
			versionLabel.setOnClickListener(new BoardActivity$34(boardActivity));
		}
	}

	static void access$11800(BoardActivity boardActivity, int index) {
		boardActivity.showPage(index);
	}

	static void access$11900(BoardActivity boardActivity, long boardId) {
		// The board id is ignored here; BoardActivity$48 runs 800 ms later on the main looper.
		new Handler().postDelayed(new BoardActivity$48(boardActivity), 800L);
	}

	static void access$12000(BoardActivity boardActivity, Sticker sticker) {
		boardActivity.pasteSticker(sticker);
	}

	static Handler access$12100(BoardActivity boardActivity, Sticker sticker) {
		return boardActivity.createUpdateHandler(sticker);
	}

	static void access$12300(BoardActivity boardActivity, int position) {
		boardActivity.loadCurrentPage();
	}

	static void access$12400(BoardActivity boardActivity) {
		// Registers fifteen observers with this activity as owner, each handled by its own
		// numbered class; all of them stay bound to this instance.
		boardActivity.notificationCenter.addObserver(NotificationEvents.pageUpdated, boardActivity, new BoardActivity$14(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.pageCreated, boardActivity, new BoardActivity$15(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardStickerFetchedAndUpdated, boardActivity, new BoardActivity$16(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardChange, boardActivity, new BoardActivity$17(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardListUpdated, boardActivity, new BoardActivity$18(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardMetaUpdated, boardActivity, new BoardActivity$19(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardPageChanged, boardActivity, new BoardActivity$20(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardStickerEditRemoved, boardActivity, new BoardActivity$21(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.boardStickerRedraw, boardActivity, new BoardActivity$22(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.scheduleArrival, boardActivity, new BoardActivity$23(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.gcmHandleMessage, boardActivity, new BoardActivity$24(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.userUpdated, boardActivity, new BoardActivity$25(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.downloadItemCompleted, boardActivity, new BoardActivity$26(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.downloadItemFailed, boardActivity, new BoardActivity$27(boardActivity));
		boardActivity.notificationCenter.addObserver(NotificationEvents.settingsUpdated, boardActivity, new BoardActivity$28(boardActivity));
	}

	static void access$12500(BoardActivity boardActivity, int offset) {
		// Replays the hint animation with a fixed 200 ms start offset.
		boardActivity.playDragHintAnimation(200);
	}

	static void access$12700(BoardActivity boardActivity) {
		// Must run before captureBoardBitmap or access$6100, both of which read contentView.
		boardActivity.contentView = ((ViewGroup) boardActivity.getWindow().getDecorView()).getChildAt(0);
	}

	static void access$12900(BoardActivity boardActivity) {
		// Launch routing, checked in order: a promotion-video alarm opens the video screen, a due
		// promotion asks first, and a "sticker" extra from a share action jumps to that sticker's
		// page and opens the memo or image editor with request code 1001. Other content types of a
		// shared sticker open nothing.
		if (boardActivity.isFromPvAlarm()) {
			boardActivity.startActivity(a_2.promotionVideoIntent(boardActivity.activity));
			boardActivity.transitionForward();
		} else if (boardActivity.shouldShowPromotion()) {
			PromotionVideoActionListener.showConfirmDialog(boardActivity, new BoardActivity$11(boardActivity));
		} else if (boardActivity.hasSendStickerExtra()) {
			Sticker sticker = (Sticker) boardActivity.getIntent().getParcelableExtra("sticker");
			Board page = boardActivity.getAppManager().getPageCache().getPage(sticker.getPageId());
			boardActivity.stickerPager.setCurrentItem(page.getPosition(), false);
			Intent intent = null;
			switch (ContentType.fromFlags(sticker.getType())) {
			case MEMO:
				intent = a_2.newMemoIntent(boardActivity, sticker.getPageId());
				break;
			case IMAGE:
				intent = a_2.newImageIntent(boardActivity, sticker.getPageId());
				break;
			default:
				break;
			}
			if (intent != null) {
				intent.putExtra("new_sticker_from_send_action", sticker);
				boardActivity.startActivityForResult(intent, 1001);
			}
		}
	}

	static void access$13500(BoardActivity boardActivity) {
		// Focuses the notified page only on a fresh, unread notification launch, and only once per
		// activity instance.
		if (!boardActivity.restored && !boardActivity.gcmFocusHandled
				&& boardActivity.getIntent().getBooleanExtra("from_gcm", false)
				&& !new GcmMessage(boardActivity.getIntent().getExtras()).isRead()) {
			long pageId;
			if (boardActivity.getIntent().getBooleanExtra("from_gcm", false)) {
				pageId = new GcmMessage(boardActivity.getIntent().getExtras()).getPageId();
			} else {
				pageId = GcmMessage.UNSET;
			}
			// gcmFocusHandled is set even when the page is not cached, has no position yet or the
			// pager does not exist, so a page that fails here is not tried again.
			if (pageId != GcmMessage.UNSET) {
				Board page = boardActivity.getAppManager().getPageCache().getPage(pageId);
				if (page != null && !page.isPositionUnset() && boardActivity.stickerPager != null) {
					boardActivity.stickerPager.setCurrentItem(page.getPosition(), true);
				}
				boardActivity.gcmFocusHandled = true;
			}
		}
	}

	// Shows the members who joined after the current user
	static void access$13600(BoardActivity boardActivity) {
		if (!boardActivity.isNewBoard()) {
			ReadReceipt self = boardActivity.boardManager.getMember(UserSettings.getInstance().getUserId());
			// Only members who joined later than the current user count as new; the current user
			// is left out by id.
			long joinedAt = self.getJoinedAt();
			List<ReadReceipt> newMembers = new ArrayList<>();
			for (ReadReceipt member : boardActivity.boardManager.getMemberList()) {
				if (member.getId() != self.getId() && member.getJoinedAt() > joinedAt) {
					newMembers.add(member);
				}
			}
			Collections.sort(newMembers, new MemberComparator());
			if (newMembers.size() != 0) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(boardActivity.activity).inflate(2130903175, null);
				((TextView) layout.findViewById(2131165433))
						.setText(String.format(boardActivity.getResources().getString(2131493329),
						Integer.valueOf(newMembers.size())));
				// Measures the banner at exactly the page width with an unspecified height (mode
				// 0), so the icon row's width is known before any icons are added.
				layout.measure(View.MeasureSpec.makeMeasureSpec(boardActivity.pageWidth, View.MeasureSpec.EXACTLY), 0);
				LinearLayout iconLayout = (LinearLayout) layout.findViewById(2131165589);
				// Icons are added while at least one more fits: with 600 px and 2 × 4 + 48 = 56 px
				// per icon, the tenth icon leaves 40 px, which is less than 56, so the row stops
				// at ten.
				int remainingWidth = iconLayout.getMeasuredWidth();
				int margin = boardActivity.getResources().getDimensionPixelSize(2131361916);
				int iconWidth = (margin << 1) + BitmapUtils.getBadgeSize();
				for (ReadReceipt member : newMembers) {
					SmallUserIcon icon = new SmallUserIcon(boardActivity.activity, member);
					icon.setOnClickEnabled(false);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(margin, margin, margin, margin);
					iconLayout.addView(icon, params);
					remainingWidth -= iconWidth;
					if (remainingWidth < iconWidth) {
						break;
					}
				}
				BoardActivity$5 clickListener = new BoardActivity$5(boardActivity);
				a$1.showBanner(boardActivity.activity, layout, clickListener, true);
				return;
			}
		}
	}

	static void access$14100(BoardActivity boardActivity) {
		// If the pager adapter does not exist yet, BoardActivity$12 is posted to run 100 ms later
		// instead.
		if (boardActivity.pageAdapter != null) {
			boardActivity.pageAdapter.notifyDataSetChanged();
		} else {
			new Handler().postDelayed(new BoardActivity$12(boardActivity), 100L);
		}
	}

	/**
	 * The layout and the root and drawer fields are set before super.onCreate, so view lookups
	 * made from there already find them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_board_main);

		rootLayout = (FrameLayout) findViewById(R.id.board_boardInnerRoot);
		drawerLayout = (DrawerLayout) findViewById(R.id.board_drawerLayout);

		super.onCreate(savedInstanceState);

		soundPlayer = new SoundEffectPlayer(activity);
		soundPlayer.loadSound(R.raw.form_button);
		soundPlayer.loadSound(R.raw.trash_can);

		// View setup that needs measured sizes is left to the global-layout listener
		// BoardActivity$1.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BoardActivity$1(this));

        GcmRegistrar.getInstance().checkRegistration();
	}

	@Override
	protected void onPause() {
		// Stores the visible page in the app manager, which the 3001 result and pasteSticker read
		// back as the current page.
		if (pageAdapter != null) {
			getAppManager().setCurrentPage(pageAdapter.getCurrentPageItem());
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		NotificationHelper.getInstance();
		Activity currentActivity = activity;
		NotificationHelper.cancelMainNotification();

		// Image stickers are refreshed only after restoration and only once the pager adapter
		// exists.
		if (restored && pageAdapter != null) {
			pageAdapter.refreshImageStickers();
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A commit still scheduled for a real board (id above zero) starts the background worker
		// with the foreground extra before the timer is cancelled.
		if (getAppManager() != null && getAppManager().getBoardId() > 0
				&& commitTimer != null) {
			startBackgroundWorker(true);
		}
		cancelCommit();
		
		if(getAppManager() != null) {
			// Matches the addListener call in openBoard.
			getAppManager().getPageCache().removeListener(this);
		}
		
		soundPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null URI is not written, so restoring reads null back for it.
		if (sharedImageUri != null) {
			outState.putParcelable("shared_image_uri", sharedImageUri);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sharedImageUri = (Uri) savedInstanceState.getParcelable("shared_image_uri");
	}

	@Override
	protected final void initViews() {
		super.initViews();

		actionBar.setDisplayOptions(0, 2);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.act_base_action_bar_clip);

		// Creates the badge buttons that setButtonListeners and updateBadges use later.
		initBadgeButtons();
	}

	@Override
	protected final void initData() {
		super.initData();

		// Depends on initViews having run initBadgeButtons, since menuButton and drawerButton are
		// dereferenced here.
		setButtonListeners();

		((GridView)findViewById(R.id.board_menu_gridView)).setOnItemClickListener(gridItemClickListener);
		((ListView)findViewById(R.id.board_userList)).setOnItemClickListener(listItemClickListener);
		filterToggleText = (TextView)findViewById(R.id.board_filter_usersText);
		filterToggleText.setOnClickListener(this);
	}

	final void setButtonListeners() {
		menuButton.setOnClickListener(this);
		drawerButton.setOnClickListener(this);
		findViewById(R.id.board_clip).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key closes an open bottom menu, opens a closed one only when check() is
			// false, and is consumed in every case.
			if (bottomMenu.isOpen()) {
				bottomMenu.toggle();
			} else {
				if (!check()) {
					bottomMenu.toggle();
				}
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Result of the selection dialog path: a star is added over whichever hint star is visible
		// and animated, and BoardActivity$69 gets the star and its parent.
		case 20001: {
			ImageView firstIcon = (ImageView) findViewById(R.id.board_menuNewBadge1);
			ImageView secondIcon = (ImageView) findViewById(R.id.board_menuNewBadge2);

			ImageView target = firstIcon.getVisibility() == View.VISIBLE ? firstIcon
					: secondIcon;
			FrameLayout parent = (FrameLayout) target.getParent();

			ImageView starImage = new ImageView(activity);
			BitmapDrawable starDrawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.star_big);
			starImage.setImageDrawable(starDrawable);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			int dx = 0;
			// Aligns the star's bottom edge with the first hint's: a 60 px hint and a 40 px star
			// give a 20 px bottom margin, and the hint's right margin is reused.
			int dy = firstIcon.getHeight() - starDrawable.getBitmap().getHeight();

			dx += ((FrameLayout.LayoutParams) firstIcon.getLayoutParams()).rightMargin;

			params.setMargins(0, 0, dx, dy);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			parent.addView(starImage, params);

			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.rotate_star);

			anim.setAnimationListener(new BoardActivity$69(this, starImage, parent));

			starImage.startAnimation(anim);
			break;
		}
		case 1001:
		case 2001:
			// Returned stickers are handed to BoardActivity$2 300 ms later rather than added at
			// once.
			if (resultCode == RESULT_OK) {
				ArrayList<Sticker> stickers = intent.getParcelableArrayListExtra("stickers");
				new Handler().postDelayed(new BoardActivity$2(this, stickers), 300L);
			}
			break;

		case 3001:
			if (resultCode == RESULT_OK) {
				// Without a "position" extra, the page stored as current in the app manager is
				// shown again.
				showPage(intent.getIntExtra("position", getAppManager()
						.getCurrentPage().getPosition()));
				BoardSortOrder sortType = BoardSortOrder.fromLabel(intent
						.getStringExtra("sort_type"));
				if (sortType == BoardSortOrder.PAGE) {
					logEventWithSuffix("pagelist", "numberlist");
				} else if (sortType == BoardSortOrder.UPDATED_AT) {
					logEventWithSuffix("pagelist", "updatelist");
				}
			}
			break;

		case 4001:
			if (resultCode == RESULT_OK) {
				// If the returned id matches a known sticker it is pasted and logged as "paste";
				// anything else, including the -1 default, is logged as "move".
				long stickerId = intent.getLongExtra("sticker_id", -1L);
				Sticker sticker = getAppManager().getSticker(stickerId);
				ParamMap logParams = new ParamMap();
				if (sticker != null) {
					pasteSticker(sticker);
					logParams.with("action", "paste");
				} else {
					logParams.with("action", "move");
				}
				logEventWithSuffixParams("schedule", "clip", logParams);
			}
			break;

		default:
			break;
		}

		// super runs after every branch, so the base class still sees every result code.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Back presses close one thing at a time, in this order: edit mode, plus menu, right
		// drawer, bottom menu. Only then does the two-press exit apply: the first press shows a
		// toast, sets backPressPending and posts BoardActivity$3 after 4000 ms.
		if (check()) {
			endEditMode();
		} else if (plusMenuLayout.isOpen()) {
			plusMenuLayout.close();
			a_2.logScreenEvent(this, Arrays.asList("plusmenu",
					"cancel"), new ParamMap().with("by", "back"));
		} else if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (bottomMenu.isOpen()) {
			bottomMenu.close();
		} else if (backPressPending) {
			finish();
		} else {
			String message = AppGlobalApplication.getInstance().getString(R.string.back_press_2times);
			Toast toast = Toast.makeText(
					AppGlobalApplication.getInstance(),
					message, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.show();

			backPressPending = true;

			new Handler().postDelayed(new BoardActivity$3(this), 4000L);
		}
	}

	final void initBadgeButtons() {
		clipButton = (BadgeButton) findViewById(R.id.board_clip);
		clipButton.setIconResourceId(R.drawable.picon_clip_00,
				R.drawable.picon_clip_00);
		clipButton.setBadgeType(BadgeMode.ONLY_NEW);

		menuButton = (BadgeButton) findViewById(R.id.board_menu);

		menuButton.setIconResourceId(R.drawable.picon_board_00);
		menuButton.setBadgeType(BadgeMode.ONLY_NEW);

		drawerButton = (BadgeButton) findViewById(R.id.board_detail);
		drawerButton.setIconResourceId(R.drawable.picon_detail_00);
		drawerButton.setBadgeType(BadgeMode.ONLY_NEW);
	}

	private void openBoard(long boardId) {
		boardManager = new BoardManager2(boardId, pageWidth, pageHeight);
		boardManager.getPageCache().addListener(this, dataChangeListener);
		AppGlobalApplication.setBoardManager(boardManager);

		// Fetch mode 1 is used when opening from a notification or as a new board, and 2
		// otherwise; firstPage tells the callback whether the manager had a current page yet.
		int mode = (!isFromGcmNotification() && !isNewBoard()) ? 2 : 1;
		boolean firstPage = boardManager.getCurrentPage() == null;

		BoardActivity$57 fetchCallback = new BoardActivity$57(this,
				2, mode, firstPage);

		boardManager.fetchStickers(fetchCallback);
		// Settings are fetched with notification clearing only when no promotion alarm, promotion
		// prompt or shared sticker is about to take over the launch.
		boolean clearNoti = (!isFromPvAlarm() && !shouldShowPromotion() && !hasSendStickerExtra());
		ApiCallback apicallback = new ApiCallback(2);

		UserSettings.getInstance().fetchSettings(apicallback, clearNoti);
		refreshView.setOnRefreshListener(new BoardActivity$41(this));

		applyActionBarColor();

		// This id is what access$10800 reads back when the activity is restored.
		settings.setLastUsedBoardId(boardManager.getBoardId());
	}

	final void setupListViews() {
		// Reads the current page theme from pageAdapter, so this method must run after initPager
		// has created the adapter.
		applyThemeColors();
		gridView = (GridView) findViewById(R.id.board_menu_gridView);
		gridAdapter = new BoardMenuAdapter(activity, getAppManager());
		gridView.setAdapter(gridAdapter);

		// The old adapter's edit mode is kept so rebuilding the list does not switch the filter
		// state back.
		boolean editMode = listAdapter != null ? listAdapter.isEditMode()
				: false;
		listAdapter = new UserListAdapter(activity, getAppManager());
		listAdapter.setEditMode(editMode);

		listAdapter.setOnUserClickListener(new BoardActivity$4(this));
		boardListView.setAdapter(listAdapter);

		updateMemberCount();
		updateHeader();
		updateBadges();
	}
	
	final void setupTutorialHint() {
		ImageView starImage1 = (ImageView) findViewById(R.id.board_menuNewBadge1);
		ImageView starImage2 = (ImageView) findViewById(R.id.board_menuNewBadge2);
		starImage1.setOnClickListener(this);
		starImage2.setOnClickListener(this);
		
		// The do-while(false) acts as a block that each case can break out of once it has set up
		// its hints.
		do {
			// Disabled star hints hide both stars.
			if (!UserSettings.getInstance().isStarHintEnabled()) {
				starImage1.setVisibility(View.GONE);
				starImage2.setVisibility(View.GONE);
				break;
			}
			// When neither hint has been seen, only the first star shows and pulses; the second
			// keeps its space but stays invisible.
			if (!settings.hasSeenFirstHint() && !settings.hasSeenSecondHint()) {
				starImage1.setVisibility(View.VISIBLE);
				starImage2.setVisibility(View.INVISIBLE);

				starImage1.startAnimation(AnimationUtils.loadAnimation(activity,
						R.anim.smaller_star));
				starImage1.setOnClickListener(this);
				break;
			}
			
			ListView scrollListView = (ListView) findViewById(R.id.board_userList);
			
			// In the remaining case the old layout listener is removed before BoardActivity$68 is
			// attached to the user list, so hint setup never leaves two listeners on it.
			if (layoutListener != null) {
				a_2.removeLayoutListener(scrollListView, layoutListener);
			}
			
			layoutListener = new BoardActivity$68(this, starImage2, starImage1);
			scrollListView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		} while (false);
	}

	private void applyThemeColors() {
		// The plus menu and bottom menu switch to dark contents when the page background is
		// highlighted.
		BackgroundType bgType = pageAdapter.getCurrentPageTheme();
		plusMenuLayout.setContentsBlack(bgType.isHighlighted());
		bottomMenu.setContentsBlack(bgType.isHighlighted());
	}

	final void updateHeader() {
		// Outside the check() state the title is set and the three header buttons are tinted with
		// the board kind's colour; in that state only the action bar height and colour are
		// reapplied.
		if (!check()) {
			String title = boardManager.getTitle();
			TextView titleText = (TextView) findViewById(R.id.base_boardDetailHeader_textView);
			titleText.setText(title);
			applyActionBarHeight();
			applyActionBarColor();

			int tint = getAppManager().getKind().getColor();
			((BadgeButton) findViewById(R.id.board_menu)).setColorFilter(tint);
			((BadgeButton) findViewById(R.id.board_clip)).setColorFilter(tint);
			((BadgeButton) findViewById(R.id.board_detail))
					.setColorFilter(tint);
		} else {
			applyActionBarHeight();
			applyActionBarColor();
		}
	}

	/**
	 * Refreshes the header (title, colours) and the drawer's menu after the board's meta changed.
	 */
	final void updateMenu() {
		updateHeader();
		gridAdapter.notifyDataSetChanged();
	}

	final void updateBadges() {
		clipButton.setBadgeNum(clipBadgeCount);

		// The menu badge adds pending board invites to unread user items; the drawer button and
		// the page-list cell share the count of edited pages.
		int boardInviteBadges = AppGlobalApplication.getManager().getInviteCount()
				+ userManager.getUnreadCount();
		menuButton.setBadgeNum(boardInviteBadges);

		int badgeCount = getAppManager().getPageCache().countEditedPages();
		drawerButton.setBadgeNum(badgeCount);

		BadgeButton pageListButton = gridAdapter
				.getBadgeButton(BoardMenuItem.MENU_PAGE_LIST);
		// The page-list cell gets the badge only when the grid adapter has a button for it, and
		// the grid is then redrawn to show it.
		if (pageListButton != null) {
			pageListButton.setBadgeNum(badgeCount);
			gridAdapter.notifyDataSetChanged();
			gridView.invalidate();
		}
	}

	final void updateMemberCount() {
		TextView countText = (TextView) drawerLayout
				.findViewById(R.id.board_drawerLeftText);
		String labelText = null;
		// With fewer than two members the plain label shows and the filter toggle is hidden;
		// otherwise the label is followed by the formatted count and the toggle is shown.
		if (getAppManager().getMemberList().size() < 2) {
			labelText = getResources().getString(R.string.board_members);
			filterToggleText.setVisibility(View.GONE);
		} else {
			int memberCount = getAppManager().getMemberList().size();
			String members = String.format(getResources().getString(
					R.string.board_drawer_dialog_memberlist_label), Integer.valueOf(memberCount));
			labelText = String.format("%s%s", getResources().getString(
					R.string.board_members), members);
			filterToggleText.setVisibility(View.VISIBLE);
		}

		countText.setText(labelText);
	}

	final void initPager() {
		// Order matters: the adapter and its listeners are in place before the current page is
		// loaded, and setupListViews runs last because applyThemeColors needs the adapter.
		pageAdapter = new BoardPagerAdapter(activity, boardManager, stickerPager, findViewById(R.id.board_pageContainer));
		stickerPager.setAdapter(pageAdapter);
		pageAdapter.setStickerListener(this);
		pageAdapter.setEditListener(this);
		stickerPager.setOnSizeChangedListener(pageSizeListener);

		Board board = boardManager.getCurrentPage();

		// The pager jumps to the manager's current page only when that page has a position; either
		// way loadCurrentPage then loads whatever page the pager shows.
		if (board != null && !board.isPositionUnset()) {
			stickerPager.setCurrentItem(board.getPosition(), false);
			int pageIndex = board.getPosition();
			loadCurrentPage();
		} else {
			loadCurrentPage();
		}

		// The right drawer is locked closed against edge swipes; toggleDrawer opens it from the
		// detail button.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		drawerLayout.setDrawerListener(drawerListener);

		setupListViews();
		setupTutorialHint();
	}

	private void showPage(int index) {
		// Before the pager exists, BoardActivity$13 is posted with the index to run 100 ms later.
		if (stickerPager != null) {
			stickerPager.setCurrentItem(index, false);
		} else {
			new Handler().postDelayed(new BoardActivity$13(this, index), 100L);
		}
	}

	private DrawerLayout.DrawerListener drawerListener = new BoardActivity$60(this);

	final boolean isFromGcmNotification() {
		boolean fromNoti = false;

		// True only for a fresh launch whose "from_gcm" message names a sticker and is unread, and
		// only until gcmHandled is set.
		if (!gcmHandled && !restored) {
			if (getIntent().getBooleanExtra("from_gcm", false)) {
				GcmMessage message = new GcmMessage(getIntent().getExtras());
				fromNoti = message.getStickerId() != GcmMessage.UNSET
						&& !message.isRead();
			}
		}

		return fromNoti;
	}

	final boolean isFromPvAlarm() {
		return !restored && getIntent().getBooleanExtra("from_pvalarm", false);
	}

	final boolean shouldShowPromotion() {
		// Shown on exactly one launch: the start count must equal the promotion launch count, with
		// the tutorial unfinished and no alarm launch.
		return !restored
				&& !isFromPvAlarm()
				&& !settings.isTutorialCompleted()
				&& settings.getAppStartCount() == settings
						.getPromotionLaunchCount();
	}

	final boolean hasSendStickerExtra() {
		return getIntent().getParcelableExtra("sticker") != null;
	}

	final boolean isNewBoard() {
		// False after restoration and once the new-board banner has been handled.
		return !restored && !newBoardHandled
				&& getIntent().getBooleanExtra("is_new_board", false);
	}

	private void startBackgroundWorker(boolean foreground) {
		Intent intent = new Intent(this, BackgroundWorkerService.class);
		// The "foreground" extra is added only when asked for; onDestroy asks for it, the other
		// callers do not.
		if (foreground) {
			intent.putExtra("foreground", true);
		}
		startService(intent);
	}

	private void showDialog(Dialog dialog) {
		// A dialog built while another activity is current is not shown, and dialogOpen stays
		// unchanged.
		if (activity == AppGlobalApplication.getInstance()
				.getCurrentActivity()) {
			dialog.show();
			dialogOpen = true;
		}
	}

	private void hideWithAnimation(View target) {
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_fade_out);

		// The target stays visible until BoardActivity$29 handles the animation's end.
		anim.setAnimationListener(new BoardActivity$29(this, target));
		target.startAnimation(anim);
	}

	private void showWithAnimation(View target) {
		Animation anim = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_fade_in);
		target.startAnimation(anim);
		// Becomes visible at once while the fade-in plays over it.
		target.setVisibility(View.VISIBLE);
	}

	final void loadCurrentPage() {
		// The pager's last item is skipped: it gets the toolbar update but no unread reset,
		// sticker update or blinking.
		currentPage = pageAdapter.getCurrentPageItem();

		updateToolbarVisibility();

		if (!pageAdapter.isLastPage()) {
			// Clears the page's unread count in the cache only when it has unread items.
			if (currentPage.getUnreadCount() > 0) {
				boardManager.getPageCache().resetPage(currentPage.getId());
			}

			updateStickers(false);

			// Each updated sticker whose view is on the page blinks; stickers without a view are
			// skipped.
			for (Iterator iterator = getAppManager().getPageCache().getUpdatedStickers(
					pageAdapter.getCurrentPageItem()).iterator(); iterator.hasNext();) {
				Sticker sticker = (Sticker) iterator.next();
				BaseStickerView view = pageAdapter.getStickerView(sticker);
				if (view != null) {
					view.startBlinkAnimation();
				}
			}
		}
	}

	private void updateStickers(boolean focus) {
		UniqueStickerList list = getAppManager().getPageCache().getUpdatedStickers(
				pageAdapter.getCurrentPageItem());
		// Iterates a copy so changes that performAction makes to the cached list do not disturb
		// the loop.
		List<Sticker> listCopy = new ArrayList<Sticker>(list);

		for (Iterator iterator = listCopy.iterator(); iterator.hasNext();) {
			Sticker sticker = (Sticker) iterator.next();
			updateSticker(sticker, focus);
		}
	}

	private void updateSticker(Sticker sticker, boolean focus) {
		// Stickers whose status is COMMENT_UPDATED are left as they are; every other updated
		// sticker is reset to PostStatus.NONE.
		if (sticker.getArrivalStatus() != PostStatus.COMMENT_UPDATED) {
			getAppManager().performAction(sticker.getId(), PostStatus.NONE,
					focus);
		}
	}

	final void updateToolbarVisibility() {
		applyThemeColors();

		// The last page hides the plus menu and the bottom-menu toggle and closes an open bottom
		// menu; other pages show them only outside the check() state, and in that state their
		// visibility is left unchanged.
		if (pageAdapter.isLastPage()) {
			plusMenuLayout.setVisibility(View.GONE);
			bottomMenu.getToggleButton().setVisibility(View.GONE);
			if (bottomMenu.isOpen()) {
				bottomMenu.close();
			}
		} else if (!check()) {
			plusMenuLayout.setVisibility(View.VISIBLE);
			bottomMenu.getToggleButton().setVisibility(View.VISIBLE);
		}
	}

	final void endEditMode() {
		// Runs only when editing is active, so repeated calls do nothing; it undoes each step
		// onStickerDragStart took when it entered edit mode.
		if (editMode != EditingState.NONE) {
			editMode = EditingState.NONE;

			refreshView.unlockPull();
			bottomMenu.setEnabled();

			if (draggedSticker != null) {
				draggedSticker.hideHandles();
				draggedSticker = null;
			}

			stickerPager.enableSwipe();
			pageAdapter.exitEditMode();

			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.alpha_fade_out);

			View menutText = actionBar.getCustomView().findViewById(
					R.id.board_menuText);

			anim.setAnimationListener(new BoardActivity$31(this, menutText));

			menutText.startAnimation(anim);

			showWithAnimation(findViewById(R.id.base_boardDetailHeader_textUpdate));
			showWithAnimation(bottomMenu.getToggleButton());

			if (dragHintTop != null) {
				rootLayout.removeView(dragHintTop);
			}

			if (dragHintBottom != null) {
				rootLayout.removeView(dragHintBottom);
			}

			findViewById(R.id.arrow_delete).setVisibility(View.GONE);
			findViewById(R.id.arrow_delete).setAnimation(null);

            // Resumes thumbnail work that onStickerDragStart paused.
            PageThumbnailManager.getInstance().resumeQueue();
			logEventWithSuffix("edit", "end");
		}
	}

	private void openStickerDetail(long stickerId) {
		BaseStickerView stickerView = pageAdapter
				.getStickerViewById(stickerId);
		// On API 16 and above, and only when the view is on screen, the detail screen scales up
		// from the sticker's bounds; the last intent argument differs between the two paths. Both
		// use request code 1002.
		if (Build.VERSION.SDK_INT >= 16 && stickerView != null) {
			ActivityOptions animation = ActivityOptions
					.makeScaleUpAnimation(stickerView, 0, 0, stickerView.getWidth(),
							stickerView.getHeight());
			startActivityForResult(a_2.stickerDetailIntent(activity,
					boardManager.getBoardId(), stickerId, false),
					1002, animation.toBundle());
		} else {
			startActivityForResult(a_2.stickerDetailIntent(activity,
					boardManager.getBoardId(), stickerId, true),
					1002);
		}
	}

	private void addSticker(Sticker sticker) {
		// The temporary id must be set before createUpdateHandler, which captures the id at
		// creation.
		sticker.setId(getAppManager().nextTempId());

		Handler handler = createUpdateHandler(sticker);
		boardManager.postSticker(handler, sticker);
		addStickerView(sticker);
	}

	private BaseStickerView addStickerView(Sticker sticker) {
		// Stamps are placed with a different placement flag and without the "sending" state that
		// other types show until their post completes.
		BaseStickerView view = pageAdapter.placeSticker(sticker,
				sticker.getType() != ContentType.STAMP.getFlags(), false);

		if (view != null
				&& sticker.getType() != ContentType.STAMP.getFlags()) {
			view.setStatusSending();
		}
		return view;
	}

	private void pasteSticker(Sticker sticker) {
		// A paste that arrives before the pager is ready is retried through BoardActivity$38 100
		// ms later.
		if (stickerPager == null || pageAdapter == null) {
			new Handler().postDelayed(new BoardActivity$38(this, sticker), 100L);
			return;
		}

		// A placeable sticker only moves the pager to its own page, or shows a toast if that page
		// is gone. Any other sticker needs at least one page and is placed at the default position
		// on the current page, then BoardActivity$33 receives its view once hideScheduledSticker
		// finishes.
		if (sticker.isPlaceable()) {
			Board board = getAppManager().getPageCache().getPage(
					sticker.getPageId());
			if (board == null) {
				DialogUtil.showToast(R.string.board_clipboard_copy_error, Toast.LENGTH_SHORT);
				return;
			} else {
				int pageIndex = board.getPosition();
				stickerPager.setCurrentItem(pageIndex, false);
			}
		} else {
			if (getAppManager().getPageCache().getPageCount() == 0) {
				DialogUtil.showToast(R.string.board_clipboard_use_error, Toast.LENGTH_SHORT);
				return;
			}

			Sticker.isAvailable();

			Board targetPage = getAppManager().getCurrentPage();
			
			showPage(targetPage.getPosition());
			
			sticker.setPageId(targetPage.getId());
			sticker.setX(AsyncImageManager.defaultX());
			sticker.setY(AsyncImageManager.defaultY());
			BaseStickerView view = addStickerView(sticker);

			getAppManager().hideScheduledSticker(new BoardActivity$33(this, view, sticker), sticker);
		}
	}

	private Handler createUpdateHandler(Sticker sticker) {
		// The id is read now, so a later setId on the sticker does not change which sticker this
		// handler reports on.
		long stickerId = sticker.getId();

		return new BoardActivity$35(this, stickerId, sticker);
	}

	final Bitmap captureBoardBitmap() {
		// Clears running animations first so hidden views are not redrawn mid-fade in the capture.
		findViewById(R.id.base_boardDetailHeader_textUpdate).setAnimation(null);
		bottomMenu.getToggleButton().setAnimation(null);
		findViewById(R.id.base_boardDetailHeader_textUpdate).setVisibility(
				View.GONE);
		findViewById(R.id.base_boardDetailHeader_textStatus).setVisibility(
				View.GONE);

		TextView titleText = ((TextView) findViewById(R.id.base_boardDetailHeaderTitle_textView));
		titleText.setText(getAppManager().getTitle());
		titleText.setVisibility(View.VISIBLE);

		bottomMenu.getToggleButton().setVisibility(View.GONE);

		// Every change made for the capture (hidden update, status and toggle, shown title, hidden
		// page chrome) is reverted after the copy.
		pageAdapter.hideCurrentPageChrome();

		findViewById(R.id.base_boardDetailHeader_textView).invalidate();
		findViewById(R.id.base_boardDetailHeader_textView).requestLayout();

		contentView.setDrawingCacheEnabled(true);
		contentView.destroyDrawingCache();
		// Destroying and rebuilding the cache makes the capture reflect the changes made just
		// above rather than an older cache.
		contentView.buildDrawingCache(true);

		Bitmap src = contentView.getDrawingCache();
		// The cache is copied because disabling the drawing cache releases it; when no cache could
		// be built the method returns null, and the callers then show a toast.
		Bitmap dst = src != null ? src.copy(src.getConfig(), true) : null;

		contentView.setDrawingCacheEnabled(false);

		findViewById(R.id.base_boardDetailHeader_textUpdate).setVisibility(
				View.VISIBLE);
		findViewById(R.id.base_boardDetailHeader_textStatus).setVisibility(
				View.VISIBLE);
		titleText.setVisibility(View.GONE);
		bottomMenu.getToggleButton().setVisibility(View.VISIBLE);

		pageAdapter.showCurrentPageChrome();

		actionBarContainer.requestLayout();

		return dst;
	}

	private void scheduleCommit() {
		// Restarts the 1500 ms wait, so edits in quick succession push the commit back: a drag
		// ending at 0 s and a rotation at 1 s commit once at 2.5 s.
		cancelCommit();
		commitTimer = new Timer(false);
		commitTask = new BoardActivity$CommitTimerTask(this, new Handler());
		commitTimer.schedule(commitTask, 1500L);
	}

	final void cancelCommit() {
		// Safe to call with nothing scheduled; the commit task reference is dropped together with
		// the timer.
		if (commitTimer != null) {
			commitTimer.cancel();
			commitTimer = null;
			commitTask = null;
		}
	}

	final void cancelPressTimer() {
		if (pressTimer != null) {
			pressTimer.cancel();
			pressTimer = null;
			pressTask = null;
		}
	}

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		case R.id.board_menu:
			FlurryAgent.logEvent("menu");
			startActivity(a_2.boardListIntent(this));
			overridePendingTransition(0, R.anim.hold);
			break;

		case R.id.board_clip:
			startActivityForResult(a_2.calendarIntent(activity, EntryRoute.MENU),
					4001);
			transitionForward();
			break;

		case R.id.board_detail:
			toggleDrawer();
			break;

		case R.id.board_filter_usersText:
			
			// Flips the list's edit mode and the toggle text, then updates the rows currently
			// attached so the change shows without waiting for a rebind.
			if(listAdapter.isEditMode()) {
				listAdapter.setEditMode(false);
				filterToggleText.setText(R.string.board_filter_edituser_toggle);
			} else {
				listAdapter.setEditMode(true);
				filterToggleText.setText(R.string.board_filter_showall_toggle);
			}
			
			int count = boardListView.getChildCount();
			for(int i = 0; i < count; i++) {
				ViewGroup viewGroup = (ViewGroup)boardListView.getChildAt(i);
				
				View badgeView = viewGroup.findViewById(R.id.pickButton);
				View officialBadgeView = viewGroup.findViewById(R.id.layout_icon_badge);
				
				// Rows without a pick button, such as the header and footer, are skipped. The
				// current user's row toggles its badge and the other rows toggle the pick button,
				// in opposite directions.
				if(badgeView != null) {
					long userId = ((Badge)badgeView.getTag()).getId();
					
					if(UserSettings.getInstance().getUserId() == userId) {
						officialBadgeView.setVisibility(listAdapter.isEditMode() ? View.GONE : View.VISIBLE);
					} else {
						badgeView.setVisibility(listAdapter.isEditMode() ? View.VISIBLE : View.GONE);
					}
				}
			}
			break;

		case R.id.board_menuNewBadge1:
		case R.id.board_menuNewBadge2:
			// Shown directly rather than through showDialog, so it does not check that this
			// activity is the current one.
			SelectionDialog dialog = new SelectionDialog(activity, false);

			dialog.setOnShowListener(new BoardActivity$39(this));
			dialog.show();
			dialogOpen = true;
			break;

		default:
			break;
		}
	}

	final void toggleDrawer() {
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			drawerLayout.openDrawer(Gravity.RIGHT);
			// Opening the drawer closes the bottom menu so the two do not overlap.
			if (bottomMenu.isOpen()) {
				bottomMenu.close();
			}
			FlurryAgent.logEvent("board/detail");
		}
	}

	private void playDragHintAnimation(int offset) {
		// The bottom hint swings from −110° back to 0° about its left middle and the top hint from
		// 10° to 0° about its top-left corner, while the delete label shrinks from 2× to 1× about
		// its centre. onStickerDeleted plays the reverse. The offset delays only the two hint
		// rotations.
		Animation anim = new RotateAnimation(-110.0F, 0.0F, 0.0F,
				dragHintBottom.getHeight() / 2);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setStartOffset(offset);
		dragHintBottom.startAnimation(anim);
		dragHintBottom.invalidate();

		anim = new RotateAnimation(10.0F, 0.0F, 0.0F, 0.0F);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setStartOffset(offset);
		dragHintTop.startAnimation(anim);
		dragHintTop.invalidate();

		View deleteText = findViewById(R.id.arrow_delete);

		anim = new ScaleAnimation(2.0F, 1.0F, 2.0F, 1.0F,
				deleteText.getWidth() / 2, deleteText.getHeight() / 2);

		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		deleteText.startAnimation(anim);
	}

	final void confirmStickerDelete(BaseStickerView stickerView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.board_dialog_confirm_deletesticker_message);
		// All three listeners receive the sticker view, so cancelling or declining can restore it
		// as well as delete it.
		builder.setPositiveButton(R.string.board_dialog_confirm_deletesticker_button,
				new BoardActivity$49(this, stickerView));
		builder.setNegativeButton(R.string.board_dialog_confirm_deletesticker_cancel,
				new BoardActivity$50(this, stickerView));
		builder.setOnCancelListener(new BoardActivity$51(this, stickerView));

		ParamMap params = new ParamMap()
				.with("type", ContentType.fromFlags(
						stickerView.getSticker().getType()).toString());
		logEventWithParams("delete", params);
		builder.create().show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While a dragged view has been moved into the slider, touches are sent to it as well (API
		// 16 and above) before normal dispatch.
		if (draggedSticker != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				if (touchForwarding) {
					draggedSticker.dispatchTouchEvent(event);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final void onStickerTapped(BaseStickerView v) {
		if (!check()) {
			Sticker sticker = v.getSticker();
			// A sticker with an id below zero offers retry or delete, handled by BoardActivity$52
			// and BoardActivity$70, instead of opening.
			if (sticker.getId() < 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.past_error_dialog_title);
				builder.setMessage(R.string.past_error_dialog_message);
				builder.setPositiveButton(R.string.past_error_retry_button, new BoardActivity$52(this, sticker));
				builder.setNegativeButton(R.string.past_error_delete_button, new BoardActivity$70(this, sticker));
				builder.create().show();
				
				return;
			}
			ContentType type = ContentType.fromFlags(sticker.getType());

			// The loading toast does not stop the tap: the sticker still opens below.
			if (v != null && v.isResourceLoading()) {
				DialogUtil.showToast(R.string.board_sticker_load_toast, Toast.LENGTH_SHORT);
			}

			switch (type) {
			case MEMO:
			case IMAGE:
			case SCHEDULE:
			case CAPTURE:
				openStickerDetail(sticker.getId());
				break;
			case STAMP:
				if (v != null) {
					// Tapping a stamp only clears its arrival status and refreshes its look.
					v.getSticker().setArrivalStatus(PostStatus.NONE);
					v.refreshStatus();
				}
				break;
			case CALENDAR:
				logEventWithSuffix("calendar", "mini");
				break;
			default:
				settings.showUnsupportedStickerDialog(activity);
				break;
			}
		}
	}

	@Override
	public final void onStickerDragStart(BaseStickerView view) {

		// Drops the handles of any previously dragged sticker before a new drag starts.
		if (draggedSticker != null) {
			draggedSticker.hideHandles();
		}

		// Edit mode is entered only on the first drag: vibrate, lock pull-to-refresh, disable and
		// close the bottom menu, add the hint images and pause thumbnail work. Later drags skip
		// all of this.
		if (!check() && editMode != EditingState.EDITING) {
			editMode = EditingState.EDITING;
			DeviceManager.getInstance();
			DeviceManager.vibrate2();
			refreshView.lockPull();
			bottomMenu.setDisabled();

			if (bottomMenu.isOpen()) {
				bottomMenu.close();
			}

			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.alpha_fade_out);

			View editText = actionBar.getCustomView().findViewById(R.id.board_menuEdit);

			anim.setAnimationListener(new BoardActivity$30(this, editText));

			editText.startAnimation(anim);
			pageAdapter.enterEditMode();

			View pageContainer = findViewById(R.id.board_pageContainer);
			// Places both hint images at the top-left of the page content, inside the container's
			// padding.
			int paddingX = pageContainer.getLeft()
					+ pageContainer.getPaddingLeft();
			int paddingY = pageContainer.getTop()
					+ pageContainer.getPaddingTop();

			dragHintTop = new ImageView(activity);
			BackgroundType themeColor = pageAdapter.getCurrentPageTheme();
			// A highlighted page background gets one set of hint images and other backgrounds the
			// alternate set.
			if (themeColor.isHighlighted()) {
				dragHintTop.setImageResource(R.drawable.image_edit_basic_dl_01);
			} else {
				dragHintTop.setImageResource(R.drawable.image_edit_basic_dl_01_1);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(paddingX, paddingY, 0, 0);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			rootLayout.addView(dragHintTop, params);

			dragHintBottom = new ImageView(activity);
			if (themeColor.isHighlighted()) {
				dragHintBottom.setImageResource(R.drawable.image_edit_basic_dl_02);
			} else {
				dragHintBottom.setImageResource(R.drawable.image_edit_basic_dl_02_1);
			}
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			params.setMargins(paddingX, paddingY, 0, 0);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			rootLayout.addView(dragHintBottom, params);

			findViewById(R.id.arrow_delete).setVisibility(View.VISIBLE);

			hideWithAnimation(findViewById(R.id.base_boardDetailHeader_textUpdate));
			hideWithAnimation(bottomMenu.getToggleButton());

            PageThumbnailManager.getInstance().pauseQueue();
			ParamMap params2 = new ParamMap().with("type",
					ContentType
							.fromFlags(view.getSticker().getType()).toString());
			logEventWithParams("edit", params2);
		}

		// These steps run for every drag: the pending commit is cancelled, the drag is bounded by
		// the page container's on-screen rectangle, the view is raised above its siblings and
		// paging is locked.
		cancelCommit();

		draggedSticker = view;

		Rect boardBounds = new Rect();
		findViewById(R.id.board_pageContainer).getGlobalVisibleRect(
				boardBounds);
		view.startDrag(pageAdapter.getPageSize(), pageAdapter.getPageSizeDar(), boardBounds);
		view.bringToFront();

		stickerPager.disableSwipe();

		logEventWithSuffix("edit", "move");
	}

	@Override
	public final void onStickerDragEnd(BaseStickerView view) {
		touchForwarding = false;
		// Clears forwarding and unlocks paging before the sticker is settled.
		stickerPager.enableSwipe();
		if (view.isSpecialSticker()) {
			int x = view.getLeft();
			int y = view.getTop();
			// The sticker's top-left is clamped so at most half of it lies outside the page: with
			// a 720 px page and a 200 px wide view, x stays between −100 and 620.
			if (x < -view.getWidth() / 2) {
				x = -view.getWidth() / 2;
			} else if (x > pageWidth - view.getWidth() / 2) {
				x = pageWidth - view.getWidth() / 2;
			}
			if (y < -view.getHeight() / 2) {
				y = -view.getHeight() / 2;
			} else if (y > pageHeight - view.getHeight() / 2) {
				y = pageHeight - view.getHeight() / 2;
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			view.setLayoutParams(params);
			view.endDrag(true);
			// The moved sticker is stored in the manager, and the save is left to the commit
			// timer.
			boardManager.putSticker(view.getStickerId(), view.getSticker());
			scheduleCommit();
		} else {
			// Other stickers animate over 200 ms back to the centred position of a fresh view
			// built from a clone; BoardActivity$53 receives both views when the animation ends.
			Sticker oldSticker = (Sticker) view.getSticker().clone();
			BaseStickerView newView = pageAdapter.createStickerView(oldSticker);

			view.disableTouch();
			BoardPagerAdapter.animateSticker(view, 200, view.getLeft(),
					newView.centerOffsetX(pageWidth, pageAdapter.getPageSizeDar().x),
					view.getTop(),
					newView.centerOffsetY(pageHeight, pageAdapter.getPageSizeDar().y), 1.0F,
					1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0, 0, 0.0F, 0.0F, new BoardActivity$53(this, view, newView));
		}
	}

	@Override
	public final void onStickerTappedAt(BaseStickerView view, int side) {
		// A positive side means right, anything else left; the arrow fades in only when the
		// adapter allows paging that way.
		if (pageAdapter.canNavigateBy(side)) {
			View arrowView;
			if (side > 0) {
				arrowView = findViewById(R.id.board_arrowRight);
			} else {
				arrowView = findViewById(R.id.board_arrowLeft);
			}
			arrowView.setVisibility(View.VISIBLE);
			Animation anim = new AlphaAnimation(0.0F, 1.0F);
			anim.setDuration(300L);
			arrowView.startAnimation(anim);
		}
	}

	@Override
	public final void onStickerDragStartAt(BaseStickerView view, int side) {
		View arrowView;
		if (side > 0) {
			arrowView = findViewById(R.id.board_arrowRight);
		} else {
			arrowView = findViewById(R.id.board_arrowLeft);
		}

		// An arrow that is already gone is left alone; otherwise it fades out over 300 ms and
		// BoardActivity$54 handles the end.
		if (arrowView.getVisibility() == View.GONE) {
			return;
		}

		Animation anim = new AlphaAnimation(1.0F, 0.0F);
		anim.setAnimationListener(new BoardActivity$54(this, arrowView));
		anim.setDuration(300L);
		arrowView.startAnimation(anim);
	}

	@Override
	public final void onStickerDragEndAt(BaseStickerView view, int side) {
		// The position is read before the view leaves its parent and is reused as margins in the
		// slider, so the sticker stays where it was on screen.
		int x = view.getLeft();
		int y = view.getTop();

		((ViewGroup) view.getParent()).removeView(view);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		params.leftMargin = x;
		params.topMargin = y;

		FrameLayout slider = (FrameLayout) findViewById(R.id.board_sliderLayout);

		slider.addView(view, params);

		// From here dispatchTouchEvent forwards touches to the dragged view, which keeps them
		// flowing after the reparenting.
		touchForwarding = true;

		if (pageAdapter.canNavigateBy(side)) {
			stickerPager.movePage(side);
		}
	}

	@Override
	public final void onStickerScaledAt(BaseStickerView view, int side) {
		// Moves the view back from the slider onto the current page at the same position.
		int x = view.getLeft();
		int y = view.getTop();
		((ViewGroup) view.getParent()).removeView(view);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;

		pageAdapter.addViewToCurrentPage(view, params);

		// When there is no page in that direction, the edge arrow is faded out.
		if (!pageAdapter.canNavigateBy(side)) {
			onStickerDragStartAt(view, side);
		}
	}

	@Override
	public final void onStickerScaled(BaseStickerView view) {
		// Resizing counts as an edit, so the pending commit is cancelled and paging is locked
		// until the rotate or drag end.
		cancelCommit();
		stickerPager.disableSwipe();
		logEventWithSuffix("edit", "resize");
	}

	@Override
	public final void onStickerRotated(BaseStickerView view) {
		stickerPager.enableSwipe();
		// Special stickers keep the rotation and are saved through the commit timer. Other
		// stickers animate over 200 ms to a fresh view's centred position and size ratio, turning
		// back by deltaDegrees about their centre, and BoardActivity$55 takes over at the end.
		if (view.isSpecialSticker()) {
			view.commitRotation(true);
			boardManager.putSticker(view.getStickerId(), view.getSticker());
			scheduleCommit();
		} else {
			Sticker oldSticker = (Sticker) view.getSticker().clone();
			BaseStickerView newView = pageAdapter.createStickerView(oldSticker);

			view.disableTouch();

			BoardPagerAdapter.animateSticker(view, 200, 0,
					newView.centerOffsetX(pageWidth, pageAdapter.getPageSizeDar().x) - view.getLeft(), 0,
					newView.centerOffsetY(pageHeight, pageAdapter.getPageSizeDar().y) - view.getTop(), 1.0F,
					(float) newView.getMeasuredWidth() / view.getMeasuredWidth(), 1.0F,
					(float) newView.getMeasuredHeight() / view.getMeasuredHeight(), 0.0F, 0.0F, 0,
					-view.getDeltaDegrees(), view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2,
					new BoardActivity$55(this, view, newView));
		}
	}

	@Override
	public final void onStickerDeleted(BaseStickerView view) {
		// Swings the hints open and enlarges the delete label, the reverse of
		// playDragHintAnimation.
		Animation anim = new RotateAnimation(0.0F, -110.0F, 0.0F,
				dragHintBottom.getHeight() / 2);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		dragHintBottom.startAnimation(anim);
		dragHintBottom.invalidate();

		anim = new RotateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		dragHintTop.startAnimation(anim);
		dragHintTop.invalidate();

		View deleteText = findViewById(R.id.arrow_delete);

		anim = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F,
				deleteText.getWidth() / 2, deleteText.getHeight() / 2);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		deleteText.startAnimation(anim);
	}

	@Override
	public final void onStickerEdited(BaseStickerView view) {
		// Plays the hint animation again with no delay.
		playDragHintAnimation(0);
	}

	@Override
	public final void onStickerCopied(BaseStickerView view) {
		// Stops forwarding and unlocks paging, then asks for delete confirmation for the view.
		touchForwarding = false;
		stickerPager.enableSwipe();
		confirmStickerDelete(view);
	}

    @Override
    public final void onAction() {
        // Leaves edit mode only while check() is true.
        if (check()) {
            endEditMode();
        }
    }
}
