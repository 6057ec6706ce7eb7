/*
 * Main screen that pages through the user's boards in a FlowViewPager. It also shows an action-bar
 * menu of navigation buttons, a settings button whose badge shows the unread count, the user's
 * icon and an optional announcement banner. onCreate loads the boards from a new BoardManager and
 * looks up the icon and the pager. initViews then builds the adapter, picks the starting page and
 * wires the buttons. NotificationCenter observers keep the badge, the board list and the icon
 * current, and onClick maps each button id to its next screen.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.BadgeButton;
import jp.co.seltarel.petaco.ui.widget.BadgeMode;
import jp.co.seltarel.petaco.ui.widget.FlowViewPager;
import jp.co.seltarel.petaco.ui.widget.PageScrollListener;
import jp.co.seltarel.petaco.ui.widget.SmallUserIcon;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * メイン画面.
 *
 */
public class BoardListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 掲示板リスト. */
    List<ChatRoom> boardList = null;

    /** 掲示板 管理マネージャー. */
    BoardManager boardManager = null;

    /** ViewPager. */
    FlowViewPager viewPager = null;

    /** ページャー用のアダプタ. */
    BoardListPagerAdapter pagerAdapter = null;

    /** ユーザーアイコン. */
    SmallUserIcon userIcon = null;

    /** 設定ボタン. */
    private BadgeButton badgeButton = null;


    /**
     * userIcon and viewPager are looked up before super.onCreate because initViews dereferences
     * both. The closing updateBadge call needs badgeButton, which only initViews assigns, so
     * initViews must already have run by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // レイアウト設定
        setContentView(R.layout.activity_mainboard);

        // 掲示板マネージャ初期化.
        boardManager = new BoardManager();

        // リストの中身を読み込む
        boardList = boardManager.getBoards();
        // Starts the sync of the list; initViews picks the starting page from the global board
        // manager's current board.
        boardManager.syncBoardsDefault();

        // ユーザアイコンを「最初」に読み込む
        userIcon = (SmallUserIcon) findViewById(R.id.userIcon);

        // ViewPagerの初期化
        viewPager = (FlowViewPager) findViewById(R.id.boardViewPager);

        super.onCreate(savedInstanceState);

        // 各種通知センター関連.
        NotificationCenter.getInstance().addObserver(
                NotificationEvents.settingsUpdated, this, new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        // Every settingsUpdated notification recomputes the badge from the current
                        // unread count.
                        updateBadge();
                    }
                });

        NotificationCenter.getInstance().addObserver(
                NotificationEvents.boardListUpdated, this, new Handler() {
                    // On boardListUpdated the list is re-read through IOTaskQueue as one runnable.
                    // The adapter's notifyDataSetChanged is passed as the separate callback
                    // runnable, so the reload and the pager refresh are kept apart.
                    @Override
                    public final void handleMessage(Message msg) {
                        // ビューの更新を行う
                        IOTaskQueue.getInstance().postNamedWithCallback(
                                new IOTaskQueue$NamedRunnable() {
                                    @Override
                                    public void run() {
                                        // リストをあらためて読み込み直す.
                                        boardList = boardManager
                                                .getBoards();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                });
                    }
                });

        NotificationCenter.getInstance().addObserver(
                NotificationEvents.userUpdated, this, new Handler() {
                    @Override
                    public final void handleMessage(Message msg) {
                        // The user is re-read from UserSettings on each userUpdated notification;
                        // the message contents are not used.
                        userIcon.setUser(UserSettings.getInstance().getUser());
                    }
                });

        // バッジの更新
        updateBadge();
    }

    /**
     * Works on the views found in onCreate. super.initViews is called only at the end, once the
     * action bar, buttons, pager and announcement are set up.
     */
    @Override
    protected final void initViews() {
        // アクションバーの初期化
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        // setDisplayOptions(0, DISPLAY_SHOW_HOME) above clears only the home flag and leaves the
        // other display options as they were; the custom menu_main view then takes the bar's
        // place.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.menu_main);

        // ボタンを取得し、ハンドラをセット
        findViewById(R.id.goAllBoard).setOnClickListener(this);
        findViewById(R.id.goShuffleCreateBoard).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
        findViewById(R.id.goCreateBoard).setOnClickListener(this);

        // 設定ボタン
        badgeButton = (BadgeButton) findViewById(R.id.settings);
        badgeButton.setOnClickListener(this);
        badgeButton.setIconResourceId(R.drawable.icon_gear);
        badgeButton.setBadgeType(BadgeMode.ONLY_NEW);

        userIcon.setUser(UserSettings.getInstance().getUser());
        // The icon is display-only here, since its clicks are turned off.
        userIcon.setOnClickEnabled(false);

        // アダプタを作成、設定
        pagerAdapter = new BoardListPagerAdapter(this);
        // The adapter receives this activity and is refreshed through notifyDataSetChanged
        // whenever boardListUpdated reloads boardList.
        viewPager.setAdapter(pagerAdapter);

        // ViewPagerの初期化
        viewPager.setOnPageChangeListener(new PageScrollListener() {

            @Override
            public final void onPageScrolled(int position, float positionOffset) {
                // Each scroll step passes the pager, the index of the left page and the 0 to 1
                // offset toward the next page to a_2.scaleFlowPages.
                a_2.scaleFlowPages(viewPager, position, positionOffset);
            }
        });

        // 最後に訪れたページに設定
        if (AppGlobalApplication.hasBoardManager()) {
            // The board id is only looked up when the global board manager exists; otherwise no
            // page is selected here.
            long boardId = AppGlobalApplication.getBoardManager()
                    .getBoardId();
            // The scan does not stop at a match, so if two boards shared an id the last one would
            // win. setCurrentItem(index, false) jumps there without the scroll animation. For
            // example, id 42 found at index 3 of 5 opens the pager on page 3.
            for (int index = 0; index < boardList.size(); index++) {
                if (boardList.get(index).getId() == boardId) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        }

        // お知らせの適用
        AnnounceManager announces = AnnounceManager.getInstance();
        // The banner stays hidden unless the announcement text is non-blank; it is the text view's
        // parent container that is made visible.
        if (!StringChecks.isNullOrBlankText(announces.getAnnounceMessage())) {
            TextView announce = (TextView) findViewById(R.id.public_message);
            ((View) announce.getParent()).setVisibility(View.VISIBLE);

            announce.setText(announces.getAnnounceMessage());
            // url is final so the click listener below can capture it. A blank url leaves the
            // banner as plain text with no click handler.
            final String url = announces.getAnnounceUrl();
            if (!StringChecks.isNullOrBlankText(url)) {
                // リンク適用
                announce.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent link = a_2.viewIntent(url);
                        startActivity(link);
                    }
                });
            }
        }

        super.initViews();
    }

    /**
     * メニューボタンのバッジを更新.
     */
    final void updateBadge() {
        // The badge number is the user manager's unread count. This runs at the end of onCreate
        // and again on each settingsUpdated notification.
        badgeButton.setBadgeNum(userManager.getUnreadCount());
    }

    /**
     * The goAllBoard, goCreateBoard and goShuffleCreateBoard buttons start an intent built by a_2
     * and play transitionForward. Logo and settings combine CLEAR_TOP with SINGLE_TOP. That way an
     * existing CharactersActivity or GlobalSettingActivity in the task has the activities above it
     * cleared and receives the intent, instead of a new instance being created.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goAllBoard:
            startActivity(a_2.profileIntent(this,
                    ScreenKind.MENU));
            transitionForward();
            break;
        case R.id.goCreateBoard:
            startActivity(a_2.boardCreateIntent(this));
            transitionForward();
            break;
        case R.id.goShuffleCreateBoard:
            startActivity(a_2.boardCreateIntent(this,
                    LaunchSource.MENU));
            transitionForward();
            break;
        case R.id.logo:
            Intent moveIntent = new Intent(this, CharactersActivity.class);
            moveIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(moveIntent);
            // Only the logo tap is logged; the settings tap below records no event.
            logEvent("logo");
            break;
        case R.id.settings:
            Intent intent = new Intent(this, GlobalSettingActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
}
