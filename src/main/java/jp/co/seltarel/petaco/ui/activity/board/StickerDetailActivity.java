/*
 * Shows one board sticker full-screen, picks a detail viewer by the sticker's content type, and
 * wires comment entry, a stamp drawer, a menu popup and reactions around that viewer. onCreate
 * looks the sticker up by its "sticker_id" extra, and initViews builds nothing when the lookup
 * fails. The comment manager is built on the IO queue, and the comment list is fetched and bound
 * only in that task's completion callback. Message-bus observers keep the shown sticker in step
 * with redraws, comment updates and push messages. Editing grows the viewer to full height, opens
 * the editor for request 1001, then shrinks the viewer back and rebuilds from the returned
 * sticker.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.constants.ReactionType;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.CommentManager;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.popup.ItemSelectedListener;
import jp.co.seltarel.petaco.ui.popup.PopupVisibilityListener;
import jp.co.seltarel.petaco.ui.popup.ReactionListener;
import jp.co.seltarel.petaco.ui.widget.DrawerEvent;
import jp.co.seltarel.petaco.ui.widget.DrawerListener;
import jp.co.seltarel.petaco.ui.widget.ImageLoaderView;
import jp.co.seltarel.petaco.ui.widget.ImageStickerDetailViewer;
import jp.co.seltarel.petaco.ui.widget.ItemListAdapter;
import jp.co.seltarel.petaco.ui.widget.MemoStickerDetailViewer;
import jp.co.seltarel.petaco.ui.widget.ScheduleStickerDetailViewer;
import jp.co.seltarel.petaco.ui.widget.StickerDetailViewer;
import jp.co.seltarel.petaco.ui.widget.drawer.CommentStampItemDrawer;
import jp.co.seltarel.petaco.ui.widget.drawer.KeyboardDrawerLayout;
import jp.co.seltarel.petaco.ui.widget.drawer.OnStampSelectedListener;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * スタンプタイプに応じた詳細表示画面を表示する。
 */
public class StickerDetailActivity extends BaseBoardActivity implements
        View.OnClickListener,
		ReactionListener,
        ItemSelectedListener,
        OnStampSelectedListener {
	/**
	 * Comes from the application; used for the sticker lookup, arrival-status actions, reaction
	 * updates and the comment manager's board id.
	 */
	BoardManager2 boardManager = null;
    /**
     * Assigned inside the IO-queue task started in initViews, so it stays null until that task has
     * run; the send and push-message paths call it directly.
     */
    CommentManager commentManager = null;
	/** 表示のもとになる Sticker  */
	Sticker sticker = null;
    /** SticekrからパースしたContentType  */
    private ContentType contentType = null;
    /** 付箋内容を表示するView */
    StickerDetailViewer detailViewer = null;
    /**
     * Binds the comment form, the stamp drawer container and the comment input, and reports
     * keyboard and drawer open and close events.
     */
    protected KeyboardDrawerLayout keyboardDrawer;
    private ViewGroup contentLayout;
    private ViewGroup drawerContainer;
    /**
     * Dims the screen while the menu popup is shown; fadeOutAnimation's listener hides it again
     * once the fade ends.
     */
    View dimView;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    View stampToggle;
    /**
     * Set by the first finish() call so that later calls are ignored while the slide-out plays.
     */
    private boolean finishing = false;
    /**
     * The viewer's bottom margin saved in editSticker before the expand animation, and animated
     * back to on return from the editor.
     */
    private int bottomMargin;
    /**
     * The viewer's layout height before the expand animation; it is reapplied when the collapse
     * animation ends, so normal layout takes over again.
     */
    int originalHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_fixnote_detail);
        boardManager = AppGlobalApplication.getBoardManager();

       final Intent intent = getIntent();
        // A missing extra yields id 0, which goes through the same lookup and null check as any
        // other id.
        final long id = intent.getLongExtra("sticker_id", 0);
        sticker = boardManager.getSticker(id);
        // super.onCreate is still called on this branch because Android throws if an Activity's
        // onCreate does not call through to it; finish() then closes the screen and a toast
        // explains why.
        if (sticker == null) {
            super.onCreate(savedInstanceState);
            finish();
            DialogUtil.showToast(R.string.sticker_not_found, 1);
        } else {
            // contentType is parsed before super.onCreate and refreshViews, because initViews and
            // refreshViews both switch on it.
            contentType = ContentType.fromFlags(sticker.getType());
            super.onCreate(savedInstanceState);
            refreshViews();

            // A sticker that arrived with a status is reset to NONE through the board manager; one
            // with no status instead posts a scheduleArrival event carrying the sticker.
            if (sticker.getArrivalStatus() != PostStatus.NONE) {
                boardManager.performAction(sticker.getId(), PostStatus.NONE);
            } else {
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.scheduleArrival, sticker);
            }
        }
	}

    @Override
    protected final void initViews() {
        super.initViews();
        // With no sticker there is no content type to build a viewer from, so every view setup
        // below is skipped and detailViewer stays null.
        if (sticker == null) {
            return;
        }
        contentLayout = (ViewGroup) findViewById(R.id.CONTENT);
        contentLayout.setOnClickListener(this);
        // 背景にグラデーションをかける
        final View backgroundGradient = findViewById(R.id.BACKGROUND_GRADIENT);
        // The gradient keeps rotating behind the content for as long as the screen is shown.
        final Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center);
        backgroundGradient.startAnimation(rotateAnimation);

        dimView = findViewById(R.id.dim);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_from_zero_to_80);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout_from_80_to_zero);

        // Setting GONE at the end of the fade, not when it starts, lets the dim layer visibly fade
        // before it leaves the layout.
        fadeOutAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                dimView.setVisibility(View.GONE);
            }
        });

        // 内容部分を作る
        switch (contentType) {
            // Text-based types (MEMO, SCHEDULE) share the edit, clipboard and share long-press
            // menu built by createLongClickMenu.
            case MEMO:
                detailViewer = new MemoStickerDetailViewer(this);
                detailViewer.setLongClickMenuDialog(createLongClickMenu());
                break;
            case SCHEDULE:
                detailViewer = new ScheduleStickerDetailViewer(this);
                detailViewer.setLongClickMenuDialog(createLongClickMenu());
                break;
            // Image types get a two-entry save or share menu instead; no edit entry is offered,
            // which matches editSticker building no intent for them.
            case IMAGE:
            case CAPTURE:
                detailViewer = new ImageStickerDetailViewer(this);
                final List<String> items = new ArrayList<String>();
                items.add(getResources().getString(R.string.menu_save));
                items.add(getResources().getString(R.string.menu_share_app));
                final AlertDialog saveImageAlertDialog = createChoiceDialog(items, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in items, so 0 is the save entry
                        // and 1 the share entry, in the order they were added.
                        switch (which) {
                            case 0: //保存
                                saveImage();
                                break;
                            case 1: //シェア
                                shareSticker();
                                break;
                        }
                    }
                });
                detailViewer.setLongClickMenuDialog(saveImageAlertDialog);
                break;
            default:
                finish();
                return;
        }
        // For an unhandled content type finish() is called above and setup stops there, so this
        // line is reached only with a viewer.
        detailViewer.setContents(boardManager, sticker);
        // コメント入力とコメントリストは activity でセットアップする
        final View sendButton = detailViewer.findViewById(R.id.send_comment);
        // The send button and the stamp toggle live inside the viewer's layout, so they are looked
        // up on the viewer, not on the activity.
        sendButton.setOnClickListener(this);

        stampToggle = detailViewer.findViewById(R.id.mode_toggle);
        stampToggle.setOnClickListener(this);

        // コメントマネージャを生成してからコメント一覧を読み込む
        IOTaskQueue.getInstance().postNamedWithCallback(new IOTaskQueue$NamedRunnable() {
            @Override
            public void run() {
                commentManager = new CommentManager(boardManager.getBoardId(), sticker.getId());
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A COMMENT_UPDATED arrival status means new comments are expected: the fetch then
                // uses request code 0 and shows the footer spinner. Any other status uses code 2
                // and leaves the footer alone.
                final boolean refreshIfChanged = sticker.getArrivalStatus() == PostStatus.COMMENT_UPDATED;
                final int requestCode = refreshIfChanged ? 0 : 2;
                commentManager.fetchComments(new ApiCallback(requestCode) {
                    @Override
                    protected final void showProgress(Message msg) {
                        if (refreshIfChanged) {
                            detailViewer.showCommentFooter();
                        }
                        super.showProgress(msg);
                    }

                    @Override
                    protected final void hideProgress(Message msg) {
                        if (refreshIfChanged) {
                            detailViewer.hideCommentFooter();
                        }
                        super.hideProgress(msg);
                    }
                }, sticker.getId());
                // The adapter shares the same commentManager that the fetch fills, so the list
                // shows whatever that manager holds.
                final ItemListAdapter commentAdapter = new ItemListAdapter(activity, boardManager, commentManager);
                detailViewer.setCommentAdapter(commentAdapter);
            }
        });

        // The activity serves as click, menu-item and reaction listener for the viewer, and
        // handles the action bar back button in onClick.
        detailViewer.setOnClickListener(this);

		detailViewer.setOnSelectDetailMenuItem(this);
		detailViewer.setOnRactionSelectedListener(this);
        detailViewer.getActionBar().findViewById(R.id.ACTIONBAR_LEFT).setOnClickListener(this);

        final View commentItemClearButton = detailViewer.getCommentItemClearButton();
        // Clearing the attached stamp sets the comment item to null, which onClick reads as "no
        // stamp" (id -1).
        commentItemClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailViewer.setCommentItem(null);
            }
        });

        // The popup's show and dismiss drive the dim layer: it fades in on show and fades out on
        // dismiss, being hidden only when the fade ends.
        detailViewer.getMenuPopup().setDismissListener(new PopupVisibilityListener() {
            @Override
            public final void onShow() {
                dimView.startAnimation(fadeInAnimation);
                dimView.setVisibility(View.VISIBLE);
            }
            @Override
            public final void onDismiss() {
                dimView.startAnimation(fadeOutAnimation);
            }
        });

        // Index 1 puts the viewer above the layout's first child rather than at the end of the
        // child list.
        contentLayout.addView(detailViewer, 1);
        drawerContainer = (ViewGroup) findViewById(R.id.drawer_container);
        keyboardDrawer = (KeyboardDrawerLayout) findViewById(R.id.BACK_KEY_ROOT);
        // WRAP_CONTENT lets the stamp drawer take the height of its contents.
        keyboardDrawer.setDrawerHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        keyboardDrawer.bindViews(
                findViewById(R.id.comment_form),
                drawerContainer,
                (EditText) findViewById(R.id.sticker_detail_comment_input)
        );

        keyboardDrawer.setOnKeyboardStatusChangedListener(new DrawerListener() {
            @Override
            public final void onDrawerEvent(DrawerEvent event, int height) {
                // OPEN_FINISH deselects the stamp toggle, scrolls to the newest comment and hides
                // the emoticon button. CLOSE_FINISH shows that button again only when the stamp
                // drawer has not taken the keyboard's place.
                switch(event) {
                    case OPEN_FINISH:
                        stampToggle.setSelected(false);
                        detailViewer.scrollToEnd();
                        detailViewer.hideEmoticonButton();
                        break;
                    case CLOSE_FINISH:
                        if (!keyboardDrawer.isDrawerVisible()) {
                            detailViewer.showEmoticonButton();
                        }
                        break;
                }
            }
        });

        detailViewer.setKeyboardLayout(keyboardDrawer);
        // The stamp drawer lists stamps grouped by item set, and this activity receives the picks
        // through onStampSelected.
        final List<ItemsetList> stampGroups = ItemManager.getInstance().getGroupedStamps();
        final CommentStampItemDrawer drawer = new CommentStampItemDrawer(this, stampGroups, this);
        // キーボードに切り替えるボタンを登録する
        final View keyboardToggle = drawer.findViewById(R.id.toggle_keybord);
        // The drawer's keyboard button is routed to onClick, where it shares the mode_toggle
        // branch.
        keyboardToggle.setOnClickListener(this);
        drawerContainer.addView(drawer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens or closes the viewer's menu popup and is consumed; every
        // other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            detailViewer.toggleMenuPopup();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            // 1001 is the request code used by launchEditor, so this branch handles the return
            // from the memo or schedule editor.
            case 1001:
                // 編集画面から返された付箋で画面を再構築する
                detailViewer.setVisibility(View.VISIBLE);
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first sticker in the returned list is used; an empty list leaves
                    // the current sticker and views unchanged.
                    final List<Sticker> localUpdate = data.getParcelableArrayListExtra("stickers");
                    if (0 < localUpdate.size()) {
                        sticker = localUpdate.get(0);
                        refreshViews();
                    }
                }

                // This reverses the expansion done in editSticker, under the same API level check.
                // It is skipped when the base class marks the activity as restored, and the drawer
                // goes back to filling its parent.
                if (!restored && Build.VERSION.SDK_INT >= 14) {
                    keyboardDrawer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    final int verticalMargins = ((FrameLayout.LayoutParams) detailViewer.getLayoutParams()).topMargin + bottomMargin;
                    //noinspection ResourceType
                    final int wSpec = View.MeasureSpec.makeMeasureSpec(detailViewer.getWidth(), View.MeasureSpec.EXACTLY);
                    //noinspection ResourceType
                    final int hSpec = View.MeasureSpec.makeMeasureSpec(contentLayout.getHeight() - verticalMargins, View.MeasureSpec.AT_MOST);
                    detailViewer.measure(wSpec, hSpec);
                    final int heightTo = detailViewer.getMeasuredHeight();

                    final AnimatorSet set = new AnimatorSet();
                    // Height shrinks from the maximum used while editing down to the measured
                    // height, while the bottom margin goes from the bottom-bar height back to the
                    // saved margin. Both run together over 200 ms.
                    final ValueAnimator heightAnimator =
                            ObjectAnimator.ofObject(new HeightEvaluator(this, detailViewer), computeMaxHeight(), heightTo);
                    final ValueAnimator marginAnimator =
                            ObjectAnimator.ofObject(new BottomMarginEvaluator(this, detailViewer), getBottomBarHeight(), bottomMargin);
                    set.playTogether(heightAnimator, marginAnimator);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            // Restoring the saved layout height after the animation hands sizing
                            // back to the layout instead of leaving the last animated pixel value.
                            detailViewer.getLayoutParams().height = originalHeight;
                        }
                    });
                    set.setDuration(200);
                    set.start();
                }
                break;
            default:
                break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected final void registerHandlers() {
        super.registerHandlers();
        // Redraw events for other boards or other sticker ids are ignored. A matching sticker that
        // is done closes the screen; otherwise it replaces the shown sticker and the views are
        // refreshed.
        messageBus.addObserver(NotificationEvents.boardStickerRedraw, this, new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if (message != null) {
                    if (sticker == null) {
                        finish();
                    } else {
                        final Sticker updatedSticker = (Sticker) message.obj;
                        if (sticker.getBoardId() != updatedSticker.getBoardId() || sticker.getId() != updatedSticker.getId()) {
                            return;
                        }

                        if (updatedSticker.isDone()) {
                            finish();
                        } else {
                            sticker = updatedSticker;
                            refreshViews();
                        }
                    }
                }
            }
        });

        // The message carries the sticker id as a Long; on a match the viewer and its adapter are
        // told the comments changed, and the list scrolls to the end.
        messageBus.addObserver(NotificationEvents.stickerCommentUpdated, this, new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if (sticker == null) {
                    finish();
                } else {
                    final long stickerId = (Long) message.obj;
                    if (stickerId == sticker.getId()) {
                        detailViewer.onCommentAdapterChanged();
                        detailViewer.getCommentAdapter().notifyDataSetChanged();
                        detailViewer.scrollToEnd();
                    }
                }
            }
        });

        messageBus.addObserver(NotificationEvents.gcmHandleMessage, this, new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if (sticker == null) {
                    finish();
                } else {
                    final GcmMessage gcm = (GcmMessage) message.obj;
                    // Only comment events whose sticker id and board id both match the shown
                    // sticker are handled. They fetch comments through commentManager using the
                    // message's comment id, with no callback.
                    if (gcm.isCommentEvent() && gcm.getStickerId() == sticker.getId() && gcm.getBoardId() == sticker.getBoardId()) {
                        commentManager.fetchCommentRange(null, sticker.getId(), gcm.getCommentId());
                    }
                }
            }
        });
    }

    @Override
    protected final void logStart() {
        // Screen-start logging is skipped when no sticker was found; the type parameter is the
        // content type's string form.
        if (sticker != null) {
            final String type = ContentType.fromFlags(sticker.getType()).toString();
            a_2.logScreenStart(activity, new ParamMap().with("type", type));
        }
    }

    final void refreshViews() {
        // Returns early when refreshViews runs before initViews has built a viewer, or when no
        // viewer was built at all.
        if (detailViewer == null) {
            return;
        }
		detailViewer.setSticker(sticker);

		switch (contentType) {
			// Image stickers get white back and menu icons in the action bar.
			case IMAGE:
			case CAPTURE:
				// メニューボタンを背景色に合わせて調整
				final ImageView back = (ImageView) detailViewer.getActionBar().findViewById(R.id.ACTIONBAR_LEFT);
				final ImageView menu = (ImageView) detailViewer.getActionBar().findViewById(R.id.ACTIONBAR_RIGHT);
				back.setImageResource(R.drawable.white_btn_back);
				menu.setImageResource(R.drawable.white_btn_menu); 
				break;
			case MEMO:
			case SCHEDULE:
                // 背景色を反映させる
                setActionBarTheme(detailViewer.getActionBar(), sticker.getStyle().isContentsBlack());
                break;
			default:
                break;
		}
	}

    private AlertDialog createChoiceDialog(List<String> items, DialogInterface.OnClickListener selectedListener) {
        final AlertDialog.Builder contextMenuBuilder = new AlertDialog.Builder(this);
        contextMenuBuilder.setTitle(R.string.select_item);
        // The list order fixes the index passed to the listener, so callers must match their
        // switch cases to the order of items.
        contextMenuBuilder.setItems(items.toArray(new String[items.size()]), selectedListener);
        return contextMenuBuilder.create();
    }

    /**
     * 付箋長押し時のメニューダイアログを作成する
     */
    private AlertDialog createLongClickMenu() {
        List<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.menu_edit));
        items.add(getResources().getString(R.string.menu_create_image));
        items.add(getResources().getString(R.string.menu_share_app));

        return createChoiceDialog(items, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Indexes follow the three items added above. Index 1 copies the sticker's text
                // with a_2.copyToClipboard and confirms with a short toast, and index 2 opens the
                // share flow.
                switch (which) {
                    case 0: //編集
                        editSticker();
                        break;
                    case 1: //画像として保存
                        final CharSequence text = sticker.getContent();
                        a_2.copyToClipboard((Context) activity, text);

                        DialogUtil.showToast(R.string.sticker_memo_taken, 0);
                        break;
                    case 2: //他アプリにシェア
                        shareSticker();
                        break;
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ACTIONBAR_LEFT: // ActionBar内にある戻るボタン
				finish();
				break;
			case R.id.send_comment: { // コメント送信
                final String text = detailViewer.getCommentContent();
                final long itemId;
                // -1 stands for "no stamp attached" here, and is passed to createComment and
                // logged as-is.
                if (detailViewer.getCommentItem() == null) {
                    itemId = -1;
                } else {
                    itemId = detailViewer.getCommentItem().getId();
                }

                // A comment is sent when it has any non-blank text or a stamp: "  " with no stamp
                // returns here, while "  " with stamp 42 is still posted.
                if (StringChecks.isWhitespaceOnly(text) && itemId == -1) {
                    return;
                }

                // The input and stamp are cleared before posting, so the comment built from them
                // is already captured in text and itemId.
                detailViewer.clearCommentInput();
                detailViewer.setCommentItem(null);

                final BoardPost comment = commentManager.createComment(text, itemId);
				// On failure or error the unsent comment is added to the viewer; both handlers
				// return false.
				commentManager.postComment(new ApiCallback() {
                    @Override
                    public final boolean onFailure(CommonReadableObject data) {
                        detailViewer.addComment(comment);
                        return false;
                    }

                    @Override
                    public final boolean handleError(Message msg) {
                        detailViewer.addComment(comment);
                        return false;
                    }
                }, comment);

                detailViewer.advanceCommentPosition();
				detailViewer.scrollToEnd();

				// The log records the sticker type flags, "y" or "n" for whether there was text,
				// and the stamp id, -1 when none, under the "stmap" key.
				logEventWithParams("comment",
                        new ParamMap()
                                .withInt("type", sticker.getType())
                                .with("text", StringChecks.isWhitespaceOnly(text) ? "n" : "y")
                                .withLong("stmap", itemId));
				break;
            }
			case R.id.toggle_keybord:
			case R.id.mode_toggle: {
                // A selected toggle means the stamp drawer is showing, so this switches back to
                // the keyboard. Otherwise the toggle is selected, the drawer is toggled open and
                // the list scrolls to the newest comment.
                if (stampToggle.isSelected()) {
                    stampToggle.setSelected(false);
					keyboardDrawer.showKeyboard();
                } else {
                    stampToggle.setSelected(true);
                    keyboardDrawer.toggleDrawer();
                    detailViewer.scrollToEnd();
                }
				break;
            }
			case R.id.CONTENT: {
                // A tap on the content area outside the viewer closes the screen only when neither
                // the keyboard nor the stamp drawer is open; otherwise the tap is ignored.
                if (!keyboardDrawer.isKeyboardOpen() && !keyboardDrawer.isDrawerVisible()) {
                    finish();
                }
				break;
            }
			default: break;
		}
	}

	final void editSticker() {
        sticker.isAvailable();

        final Intent intent;
        // Only MEMO and SCHEDULE stickers have an editor; each intent carries the page id and the
        // sticker id, and any other type returns without doing anything.
        switch (contentType) {
            case MEMO: {
                final Sticker editing = sticker;
                intent = a_2.newMemoIntent(this, editing.getPageId());
                intent.putExtra("sticker_id", editing.getId());
                break;
            }
            case SCHEDULE: {
                final Sticker editing = sticker;
                intent = a_2.newScheduleIntent(this, editing.getPageId());
                intent.putExtra("sticker_id", editing.getId());
                break;
            }
            default:
                intent = null;
                break;
        }
        if (intent == null) {
            return;
        }

        // On API 14 and above the drawer is pinned to its current pixel height, and the viewer
        // grows to computeMaxHeight while its bottom margin moves to the bottom-bar height, over
        // 200 ms. The editor opens when that ends; older versions open it at once.
        if (Build.VERSION.SDK_INT >= 14) {
                keyboardDrawer.getLayoutParams().height = keyboardDrawer.getHeight();
                AnimatorSet set = new AnimatorSet();
                // These two values are saved here so that onActivityResult can animate back to
                // them and restore them.
                bottomMargin = ((FrameLayout.LayoutParams) detailViewer.getLayoutParams()).bottomMargin;
                originalHeight = detailViewer.getLayoutParams().height;
                final ValueAnimator heightAnimator =
                        ObjectAnimator.ofObject(new HeightEvaluator(this, detailViewer), detailViewer.getHeight(), computeMaxHeight());
                final ValueAnimator marginAnimator =
                        ObjectAnimator.ofObject(new BottomMarginEvaluator(this, detailViewer), bottomMargin, getBottomBarHeight());
                set.playTogether(heightAnimator, marginAnimator);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        launchEditor(intent);
                    }
                });
                set.setDuration(200);
                set.start();
            } else {
                launchEditor(intent);
            }
	}

    private void launchEditor(Intent intent) {
        // The viewer is hidden 800 ms after the editor starts, unless the activity is finishing or
        // has no viewer by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && detailViewer != null) {
                    detailViewer.setVisibility(View.GONE);
                }
            }
        }, 800);

        // Request code 1001 is matched in onActivityResult, which shows the viewer again and
        // applies the edited sticker.
        startActivityForResult(intent, 1001);
        transitionBackward();
    }

	/**
	 * 現在表示しているStickerの画像を端末に保存する
	 */
	final void saveImage() {
        // The bitmap is taken from the image view on the calling thread, and only the gallery
        // write runs on the IO queue.
        final Bitmap bitmap = ((ImageLoaderView) findViewById(R.id.sticker_image)).getBitmap();
        IOTaskQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final Uri uri = MediaFiles.saveBitmapToGallery(bitmap, true);
                // A null uri means nothing was saved, and no toast is shown; otherwise the saved
                // file's name is put into the message.
                if (uri != null) {
                    final File file = new File(MediaFiles.getPathFromUri(uri));
                    final String toastString = String.format(getResources().getString(R.string.message_photo_saved), file.getName());
                    DialogUtil.showToast(toastString, Toast.LENGTH_LONG);
                }
            }
        });
	}

	final void shareSticker() {
		// 他アプリシェアへのintent発行
		if (sticker.getType() == ContentFlag.MEMO.getFlag()) {
            final String text = sticker.getContent();
            a_2.shareText(activity, text);
        } else if (sticker.hasTypeFlag(ContentFlag.IMAGE)) {
            // An image is shared only when it is already in the AnnounceManager cache; otherwise
            // nothing happens.
            if (AnnounceManager.isCached(sticker.getImageUrl())) {
                a_2.shareImage(activity, AnnounceManager.getCacheFile(sticker.getImageUrl()), "", 10001);
            }
        } else if (sticker.hasTypeFlag(ContentFlag.SCHEDULE)) {
            AlertDialog.Builder contextMenuBuilder = new AlertDialog.Builder(StickerDetailActivity.this);

            String[] menuSaveItems = new String[2];
            menuSaveItems[0] = getResources().getString(R.string.add_to_calendar);  // カレンダーに追加
            menuSaveItems[1] = getResources().getString(R.string.share_with_other_apps);   // その他のアプリケーションと共有

            contextMenuBuilder.setTitle(R.string.select_schedule_action);
            contextMenuBuilder.setItems(menuSaveItems, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: { //カレンダーに追加
                            // The calendar title comes from AsyncImageManager.title(sticker, 255,
                            // ""); the description is the sticker content and the start is its
                            // event time.
                            String title = AsyncImageManager.title(sticker, 255, "");

                            String description = sticker.getContent();
                            long startTs = sticker.getEventTimeMillis();
                            // A sticker with no alert time is treated as all-day and gets no
                            // alarm; one with an alert time gets hasAlarm 1.
                            int allDay = sticker.getAlertAt() == 0 ? 1 : 0;

                            // ACTION_EDIT with the calendar event item type opens a new event
                            // prefilled from the extras; hasAlarm is 1 - allDay, so 0 or 1.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("title", title);
                            intent.putExtra("description", description);
                            intent.putExtra("beginTime", startTs);
                            intent.putExtra("hasAlarm", 1 - allDay);
                            activity.startActivity(intent);
                            break;
                        }
                        case 1: { //その他アプリと共有
                            Date scheduleDate = new Date(sticker.getEventTimeMillis());
                            // The event time is formatted with the share date format, then
                            // combined with the content through the share format string.
                            String shareDateStr = a_2.formatDate(R.string.sticker_share_date_format, scheduleDate);

                            String shareScduleContent =
                                    String.format(
                                            getResources().getString(R.string.sticker_share_format),
                                            sticker.getContent(),
                                            shareDateStr);
                            a_2.shareText(activity, shareScduleContent);
                            break;
                        }
                    }
                }
            });
            contextMenuBuilder.show();
        }
	}

    @Override
    public final void onItemSelected(int itemId) {
        // The content type is parsed again from the current sticker, since an edit may have
        // replaced the sticker the field was parsed from.
        final ContentType contentType = ContentType.fromFlags(sticker.getType());
        switch (itemId) {
            case R.id.settings_edit: //編集
                logEventWithSuffixParams("menu", "edit", new ParamMap().with("type", contentType.toString()));
                editSticker();
                break;
            case R.id.settings_complete: //保存
                logEventWithSuffixParams("menu", "save", new ParamMap().with("type", contentType.toString()));
                saveImage();
                break;
            case R.id.settings_done: //シェア
                logEventWithSuffixParams("menu", "share", new ParamMap().with("type", contentType.toString()));
                shareSticker();
                break;
            case R.id.settings_delete: //削除
                logEventWithSuffixParams("menu", "delete", new ParamMap().with("type", contentType.toString()));
                sticker.isAvailable();

                AlertDialog.Builder contextMenuBuilder = new AlertDialog.Builder(activity);
                contextMenuBuilder.setTitle(R.string.delete_confirm_title);
                contextMenuBuilder.setMessage(R.string.delete_confirm_message);
                // Only the positive button removes the sticker: it posts boardStickerEditRemoved
                // with the sticker, then closes the screen. The negative button has no listener
                // and just dismisses.
                contextMenuBuilder.setPositiveButton(R.string.includes_task_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        messageBus.postEventWithData(NotificationEvents.boardStickerEditRemoved, sticker);
                        finish();
                    }
                });
                contextMenuBuilder.setNegativeButton(R.string.includes_task_no, null);
                AlertDialog dialog = contextMenuBuilder.create();
                dialog.show();
                break;
        }
    }

	@Override
	public final void onReactionSelected(ReactionType selectedRaction) {
		// The reaction goes to the board manager first, is then logged with its numeric value, and
		// is then applied to the local sticker, so refreshViews shows it without waiting for a
		// redraw event.
		boardManager.applyStickerUpdate(Long.valueOf(sticker.getId()), UserSettings.getInstance().getUser(), selectedRaction);
        logEventWithParams("reaction", new ParamMap().with("type", ContentType.fromFlags(sticker.getType()).toString()).withInt("kind", selectedRaction.getValue()));

        sticker.addReaction(UserSettings.getInstance().getUser(), selectedRaction);

        // The comment list scrolls to the top, so the updated reactions are in view after the
        // refresh.
        detailViewer.scrollCommentsToTop();
        refreshViews();
	}

    @Override
    public void finish() {
        // finish() runs once: later calls are ignored while the slide-out plays, and the real
        // finish happens only when that animation ends. With no sticker there is nothing to slide.
        if (detailViewer == null) {
            super.finish();
        } else if (!finishing) {
            finishing = true;
            final Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_animation);
            slideUp.setAnimationListener(new AnimationAdapter() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    StickerDetailActivity.super.finish();
                }
            });

            detailViewer.startAnimation(slideUp);
            // The content layout fades out at the same time as the viewer slides away.
            final Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fadeout_from_80_to_zero);
            contentLayout.startAnimation(fadeOut);
        }
    }

    private int computeMaxHeight() {
        // Space for the expanded viewer: the content height minus three button paddings and the
        // bottom bar, for example 1600 - 12 * 3 - 96 = 1468 px.
        return contentLayout.getHeight() -
                getResources().getDimensionPixelSize(R.dimen.comment_menu_button_padding) * 3 -
                getBottomBarHeight();
    }

    private int getBottomBarHeight() {
        // The tab bar height is also the bottom margin the viewer animates to while expanding for
        // the editor.
        return getResources().getDimensionPixelSize(R.dimen.tabbar_height);
    }

    @Override
    public final void onStampSelected(Sticker2 sticker2) {
        final StickerPack stickerPack = ItemManager.getInstance().getItemSet(sticker2.getItemsetId());
        // The stamp is attached unless its pack is enabled but not available: a disabled pack's
        // stamp is still attached, while an enabled, unavailable pack's stamp is ignored.
        if (!stickerPack.isEnabled() || stickerPack.isAvailable()) {
            detailViewer.setCommentItem(sticker2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the stamp drawer or the keyboard and deselects the toggle; only when
        // neither is open does it fall through to the default handling.
        if (stampToggle.isSelected() || keyboardDrawer.isKeyboardOpen()) {
            stampToggle.setSelected(false);
            keyboardDrawer.showKeyboardOrHideDrawer(false);
            keyboardDrawer.hideKeyboard();
        } else {
            super.onBackPressed(); 
        }
    }

    /**
     * Returns the sticker now shown, which edits and redraw events may replace; it is null when
     * the lookup in onCreate failed.
     */
    public final Sticker getSticker() {
        return sticker;
    }
}
