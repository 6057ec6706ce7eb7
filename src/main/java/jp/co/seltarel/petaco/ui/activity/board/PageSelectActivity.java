/*
 * Reuses the page list to pick a page for the sticker passed in the intent. Pages come from a
 * BoardManager2 for the sticker's board; if there are none, it shows a message and finishes
 * cancelled. Views are built only after the first global layout, when PageSelectActivity$1 gives
 * the manager the root view's width and height and calls initSelectViews. Tapping a page stores
 * its id in the sticker and starts the board screen with it. Edit controls and the hint animation
 * are switched off.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * ページ選択
 */
public class PageSelectActivity extends PageListActivity {

    private Sticker sticker;

    BoardManager2 stickerEditManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sticker extra must be present, and the manager must exist before super.onCreate,
        // which reads pages through getAppManager.
        sticker = getIntent().getParcelableExtra("sticker");
        stickerEditManager = new BoardManager2(sticker.getBoardId());

        super.onCreate(savedInstanceState);

        if (getPageManager().getPageCount() > 0) {
            final View mainView = findViewById(R.id.root);
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new PageSelectActivity$1(this, mainView));
        } else {
            DialogUtil.showToast(R.string.alert_add_sticker_no_page, 0);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Left empty so the list views are built later by initSelectViews.
     */
    @Override
    protected final void initViews() {
        // disable.
    }

    protected final void initSelectViews() {
        super.initViews();

        actionBar.setCustomView(R.layout.actionbar_with_home);
        // Set hint
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.sticker_select_page_message));

        // Set Title
        TextView textTitle = (TextView) findViewById(R.id.board_title_text);
        textTitle.setText(R.string.page_select_title);

        // Back
        findViewById(R.id.btn_back_home).setOnClickListener(this);
    }

    @Override
    protected final void updateEditViews() {
        // disable.
    }

    @Override
    protected final void updateHintAnimation() {
        // disable.
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Points getPageManager, and with it every page read in the base class, at the sticker's
     * board.
     */
    @Override
    protected final BoardManager2 getAppManager() {
        return stickerEditManager;
    }

    @Override
    protected final void setupGridView() {
        super.setupGridView();

        // Remove long click listener
        pageGridView.setOnLongClickListener(null);
    }

    @Override
    protected final void openPage(Board page) {
        // Instead of returning a position, this attaches the chosen page id to the sticker, starts
        // the intent built for the sticker's board id with the sticker in it, and finishes with
        // RESULT_OK.
        sticker.setPageId(page.getId());

        Intent intent = a_2.boardIntent(activity, sticker.getBoardId());
        intent.putExtra("sticker", sticker);
        startActivity(intent);

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.flipout_right);
    }

    @Override
    protected final void logStart() {
        FlurryAgent.logEvent(getScreenName());
    }

}
