/*
 * Screen for creating a board or editing a board's name and cover, chosen by the "mode" extra: 0
 * creates, 1 edits, and a missing extra means create. initViews sets the title, the button text
 * and the pager's starting page for the mode. The save button stores the chosen cover, logs what
 * was entered, and then creates a board or updates the current one. The cover is the pager's
 * current page index passed through PaletteColor.fromId, so page positions and palette IDs are the
 * same numbers. The analytics screen name and the start log also depend on mode.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.widget.FlowViewPager;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

/** ボード名、カバーの編集画面。
 * ボードの作成時と編集時と同一画面を使用する。
 * 起動時にEXTRAのmodeに0が渡された場合は作成モード、1が渡された場合は編集モードとして初期表示を行う。
 */
public class BoardEditActivity extends
BaseFragmentActivity implements View.OnClickListener {

    /**
     * 保存ボタン
     */
    private TextView saveButton;

    /**
     * タイトル
     */
    private TextView titleView;

    /**
     * 編集対象のボードデータ
     */
    private BoardManager2 boardInfo = null;

    /**
     * ボードカバーのサンプルを表示するViewPager
     */
    FlowViewPager coverPager = null;

    /**
     * ボードカバーを表示するIconPagerAdapter
     */
    private IconPagerAdapter coverAdapter = null;

    /**
     * ボード名を編集するEditText
     */
    private EditText nameInput = null;

    /**
     * 画面の表示モードを表す。0: 作成モード、1: 編集モード
     */
    private int mode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_board_edit);

        final int defaultMode = 0;
        // A value other than 0 or 1 leaves the title and pager position untouched in initViews,
        // while getScreenName reports it as "board/edit".
        mode = getIntent().getIntExtra("mode", defaultMode);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        // カスタムアクションバーをセットする
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_edit_save);

        titleView = (TextView)findViewById(R.id.text_title);
        saveButton = (TextView)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        nameInput = (EditText)findViewById(R.id.edit_board_name);
        coverPager = (FlowViewPager)findViewById(R.id.pager_board_cover);
        // The adapter is attached before the setCurrentItem calls below, so the pager has pages to
        // select.
        coverAdapter = new IconPagerAdapter(this, (byte) 0);
        coverPager.setAdapter(coverAdapter);

        switch (mode) {
        case 0: {
            // ボード新規作成モード
            // - ボードカバーを選択する画面
            titleView.setText(R.string.board_create);
            saveButton.setText(R.string.create);

            // カバー一覧の初期表示位置をセットする
            final int initialValue = PaletteColor.C_001.getId();
            // Create mode opens on the last saved cover, or on C_001's ID the first time; the
            // false argument jumps there without a scroll animation.
            final int defaultItem = AppPreferences.getInstance().getInt(
                    "recently_used_cover_id", initialValue);

            // 前回のカバーを表示する
            coverPager.setCurrentItem(defaultItem, false);
            break;
        }
        case 1: {
            // プロパティ編集モード
            titleView.setText(R.string.board_properties);
            saveButton.setText(R.string.processing_generic_done);

            // boardInfo is set only in this branch, so the edit branch of onClick depends on mode
            // 1 having run here.
            boardInfo = AppGlobalApplication.getBoardManager();
            coverPager.setCurrentItem(boardInfo.getBoardType(), false);
            nameInput.setText(boardInfo.getDescription());

            break;
        }
        default:
            break;
        }

        super.initViews();
    }

    /**
     * ボードの作成時、編集時で画面名を出し分ける。
     *
     * @return ボードの作成時、編集時の画面名
     */
    @Override
    protected final String getScreenName() {
        String screenName;
        switch (mode) {
        case 0:
            screenName = "board/create";
            break;
        case 1:
        default:
            screenName = "board/edit";
            break;
        }

        return screenName;
    }

    /**
     * 作成モードでは呼び出し元を付けてFlurryAgentに直接ログを送信する。
     */
    @Override
    protected final void logStart() {
        // Create mode logs the screen name with a "from" parameter; when the referer extra is
        // missing, LaunchSource.MENU's code is used.
        if (mode == 0) {
            // ボード作成モードは、呼び出し元を判別するため、特殊な記述になっている
            final int defaultCode = LaunchSource.MENU.getCode();
            final int launchCode = getIntent().getIntExtra("referer", defaultCode);
            final LaunchSource launchSource = LaunchSource.fromCode(launchCode);

            final String screenName = getScreenName();
            final ParamMap params = new ParamMap().with("from", launchSource.getName());
            FlurryAgent.logEvent(screenName, params);
        } else {
            // 編集モードは通常通り
            super.logStart();
        }

    }

    // ==========================================================================
    // イベントハンドラメソッド
    // ==========================================================================

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.btn_close:
            // 終了する
            finish();

            break;
        case R.id.btn_save: {
            // 現在のカバー番号を保存する
            final int cover_id = getSelectedCover().getId();
            // The cover is saved in both modes, so the next create screen starts on it.
            AppPreferences.getInstance().putInt("recently_used_cover_id",
                    cover_id);

            // ログを送信する
            String nameInputValue;
            // Only a yes/no flag is logged, never the name itself; a blank or whitespace-only name
            // counts as "n".
            if (StringChecks.isNullOrBlankText(getBoardName()) == false) {
                // 名前を入力した
                nameInputValue = "y";
            } else {
                // 名前を入力しなかった
                nameInputValue = "n";
            }
            final ParamMap params = new ParamMap().with("name", nameInputValue).with("cover",
                    String.valueOf(getSelectedCover().getId()));
            logEventWithParams("ok", params);

            switch (mode) {
            case 0: {
                // ボード作成モード
                final String boardName = nameInput.getText().toString();
                final PaletteColor cover = getSelectedCover();

                // ボード作成を呼び出す
                final boolean isSend = false;
                // The raw text of the name field is sent, empty or not. On success this posts
                // clearActivities, starts the next screen and finishes, and still returns the base
                // onSuccess result.
                AppGlobalApplication.getManager().createBoard(new ApiCallback() {
                    @Override
                    public boolean onSuccess(
                            final CommonReadableObject response)
                            throws DataNotFoundException,
                            DataTypeMismatchException, JSONException {
                        // アクティビティ終了イベントを通知する
                        NotificationCenter.getInstance().postEvent(
                                NotificationEvents.clearActivities);

                        // 次の画面を起動する
                        startActivity(a_2.inviteIntent(activity, null, false, false, null, false, true,
                                SourceScreen.FROM_BOARD_CREATE));

                        // BoardEditActivityを終了する
                        finish();

                        // 通常APIの処理
                        return super.onSuccess(response);
                    }
                }, boardName, cover, isSend);

                break;
            }
            case 1: {
                // 編集モード
                final String name = getBoardName();
                final int cover = getSelectedCover().getId();
                // Example: if the stored name is "Trip" with cover 3 and the user leaves both as
                // they are, the screen just closes. Changing either one calls updateDetails, and
                // the screen then closes only from the callback's onSuccess.
                if (name.equals(boardInfo.getDescription())
                        && cover == boardInfo.getBoardType()) {
                    // 変更されていないので画面を閉じる
                    finish();
                } else {
                    // BoardManagerのupdateDetails()を呼び出す
                    // onResponse()をオーバーライドしてfinish()を呼び出す
                    final ApiCallback callback = new ApiCallback(1) {
                        @Override
                        public boolean onSuccess(
                                final CommonReadableObject response) {
                            // finish()を呼び出す
                            finish();
                            return true;
                        }
                    };
                    boardInfo.updateDetails(callback, name, cover);
                }
                break;
            }
            default:
                break;
            }

            break;
        }
        default:
            break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including after create and update, uses no enter animation and
        // modal_dialog_rise as the exit animation.
        overridePendingTransition(0, R.anim.modal_dialog_rise);
    }

    /**
     * 入力されているボード名を取得する。
     *
     * @return ボード名
     */
    private String getBoardName() {
        // 入力欄の文字列を取得する
        return nameInput.getText().toString();
    }

    /**
     * 選択されているカバー色を取得する。
     *
     * @return 選択されているカバー色
     */
    private PaletteColor getSelectedCover() {
        // The page index is used directly as a palette ID, so the pager's page order has to match
        // the PaletteColor IDs.
        final int item = coverPager.getCurrentItem();
        final PaletteColor cover = PaletteColor.fromId(item);

        return cover;
    }
}
