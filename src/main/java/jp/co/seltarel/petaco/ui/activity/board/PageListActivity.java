/*
 * Lists the current board's pages under several sort orders, chosen by tabs or by swiping a pager,
 * and returns the tapped page to the caller. An edit mode, offered by the edit button only in the
 * page order, lets grid cells be dragged or deleted. Moves collect in pageManager and deletions in
 * pageStore, and syncChanges sends both. The sync callbacks call refreshAfterSync or reloadPages,
 * which empty these lists and rebuild both adapters from the cache. refreshViews redraws the
 * screen from sortType and the edit state.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.IdList;
import jp.co.seltarel.petaco.manager.PagePositionList;
import jp.co.seltarel.petaco.manager.PageManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.dialog.ConfirmationDialog;
import jp.co.seltarel.petaco.ui.widget.UnderlineTabView;

public class PageListActivity extends BaseBoardActivity implements View.OnClickListener {

    /** intent. 初期選択中の位置 */
    public static final String INTENT_INITIAL_SELECTED_PAGE_POSITION = "initial_selected_page_position";

    /** intent. 選択した位置 */
    public static final String INTENT_SELECTED_PAGE_POSITION = "position";

    /** intent. 選択したソート種別 */
    public static final String INTENT_SELECTED_PAGE_SORT_TYPE = "sort_type";

    private static final int SHOW_PROGRESS_DIALOG = 1;

    /** タブなどで使用するViewPager */
    ViewPager pager;

    /** pageList */
    ListView listView;

    /** select pages */
    protected PageGridView pageGridView;

    /** placeHoler */
    private View emptyView;

    protected TextView hintText;

    /**
     * Pending moves: one page id and new grid position for each drop that changed place.
     */
    PagePositionList pageManager;

    IdList pageStore;

    /**
     * Page cache behind hasPages, both adapters and every sync; it is assigned first in onCreate,
     * before super.onCreate runs.
     */
    PageManager pageSessionManager;

    private int initialPosition;

    private PageGroupAdapter listAdapter;

    private PageGridAdapter gridAdapter;

    private TextView editButton;

    private View cancelButton;

    /** 表示アニメーション(編集ヒント用) */
    private Animation fadeInAnimation;

    /** 非表示アニメーション(編集ヒント用) */
    private Animation fadeOutAnimation;

    UnderlineTabView tabView;

    /**
     * Current sort order. It picks the pager page and the tab, limits editing to the page order,
     * and is saved as an ordinal whenever setSortType changes it.
     */
    BoardSortOrder sortType;

    /**
     * Goes through getAppManager, so a subclass that overrides that method, as PageSelectActivity
     * does, redirects every page read and every sync.
     */
    protected final PageManager getPageManager() {
        return getAppManager().getPageCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageSessionManager = getPageManager();
        setContentView(R.layout.activity_pagelist);

        super.onCreate(savedInstanceState);
        initManagers();
    }

    @Override
    protected void initViews() {
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_with_2buttons_and_title);

        // Set Title
        TextView textTitle = (TextView) findViewById(R.id.board_title_text);
        textTitle.setText(R.string.page_list_title);

        // Set Back Button
        cancelButton = findViewById(R.id.btn_back);
        cancelButton.setOnClickListener(this);

        // Set Edit Button
        editButton = (TextView) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        // Read before setupGridView below, which applies it as the grid selection.
        initialPosition = getIntent().getIntExtra(INTENT_INITIAL_SELECTED_PAGE_POSITION, 0);
        // Restores the ordinal that setSortType saved, defaulting to PAGE. A stored ordinal that
        // is not below the number of values, for example 3 when there are three orders, also falls
        // back to PAGE.
        int recentlyUsed = AppPreferences.getInstance().getInt(
                "page_list_recently_used_sort", BoardSortOrder.PAGE.ordinal());
        sortType = BoardSortOrder.values().length > recentlyUsed ? BoardSortOrder.values()[recentlyUsed]
                : BoardSortOrder.PAGE;

        // Set Page Sort Menu
        tabView = (UnderlineTabView) findViewById(R.id.tab_view);
        int color = PaletteColor.fromId(getAppManager().getBoardType()).getColor();
        tabView.setMenuLineColor(color);
        tabView.selectMenuByTag(sortType.getLabel());
        tabView.setOnMenuSelectedListener(new PageListActivity$1(this));

        pager = (ViewPager) findViewById(R.id.boardpager);
        pager.setOnPageChangeListener(new PageListActivity$6(this));

        // set pages
        setupGridView();

        // pages
        listView = new ListView(activity);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setDivider(new ColorDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        int listViewPadding = getResources().getDimensionPixelSize(R.dimen.page_list_padding);
        listView.setPadding(listViewPadding, 0, listViewPadding, listViewPadding);

        // ViewPagerのアダプタ設定を0.1秒遅らせる
        new Handler().postDelayed(new PageListActivity$3(this), 100);

        // placeholder
        emptyView = findViewById(R.id.no_contents);

        hintText = (TextView) findViewById(R.id.page_list_hint);
        // These listeners make the hint visible as a fade-in starts and gone as a fade-out ends;
        // updateHintAnimation reads that visibility to decide whether to fade.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new PageListActivity$7(this));
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new PageListActivity$8(this));

        refreshViews();

        super.initViews();
    }

    /**
     * Builds the page grid in code with three columns. Spacing is twice the element margin, and
     * side and bottom padding is that margin plus the list padding. For example, a 4 px margin and
     * 8 px list padding give 8 px spacing and 12 px padding.
     */
    protected void setupGridView() {
        pageGridView = new PageGridView(activity);
        pageGridView.setNumColumns(3);
        int grid_element_margin = getResources().getDimensionPixelSize(R.dimen.page_gridview_margin);
        pageGridView.setHorizontalSpacing(grid_element_margin * 2);
        pageGridView.setVerticalSpacing(grid_element_margin * 2);
        pageGridView.setCacheColorHint(getResources().getColor(R.color.transparent));
        pageGridView.setSelector(R.color.transparent);
        int padding = grid_element_margin + getResources().getDimensionPixelSize(R.dimen.page_list_padding);
        pageGridView.setPadding(padding, 0, padding, padding);
        pageGridView.setOnItemLongClickListener(new PageListActivity$9(this));
        pageGridView.setOnItemClickListener(new PageListActivity$10(this));
        pageGridView.setOnDropListener(new PageListActivity$11(this));
        pageGridView.setSelection(initialPosition);
    }

    @Override
    protected void logStart() {
        ListMenuType type = ListMenuType.fromValue(getIntent().getIntExtra("referer", ListMenuType.NONE.getValue()));
        logEventWithSuffix("pagelist", type.toString());
    }

    private void refreshViews() {
        // Brings the pager, tabs, placeholder, edit buttons and hint in line with sortType, the
        // page count and edit mode; with no pages the placeholder replaces the pager.
        pager.setCurrentItem(sortType.getValue());
        tabView.selectMenuByTag(sortType.getLabel());

        if (hasPages()) {
            pager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            pager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        updateEditViews();
        updateHintAnimation();
    }

    protected void updateEditViews() {
        if (pageGridView.isEditMode()) {
            cancelButton.setVisibility(View.GONE);
            editButton.setText(R.string.op_done);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            editButton.setText(R.string.op_edit);
        }

        // Enabled only in the page order with at least one page, the same test onClick makes
        // before it acts.
        if (sortType == BoardSortOrder.PAGE && hasPages()) {
            editButton.setTextColor(getResources().getColor(R.color.header_text));
            editButton.setEnabled(true);
        } else {
            editButton.setTextColor(getResources().getColor(R.color.header_text_disable));
            editButton.setEnabled(false);
        }
    }

    protected void updateHintAnimation() {
        // A fade starts only when edit mode and the hint's visibility disagree, for example edit
        // mode on while the hint is hidden, so repeated refreshes do not restart it.
        if (pageGridView.isEditMode() && hintText.getVisibility() != View.VISIBLE) {
            hintText.startAnimation(fadeInAnimation);
        } else if (!pageGridView.isEditMode() && hintText.getVisibility() == View.VISIBLE) {
            hintText.startAnimation(fadeOutAnimation);
        }
    }

    final boolean hasPages() {
        return pageSessionManager.getPageCount() > 0;
    }

    void setSortType(BoardSortOrder sortType) {
        // A repeated order returns at once, so listeners fired by refreshViews' own pager and tab
        // updates do nothing. Leaving the page order ends edit mode without a sync.
        if (sortType != this.sortType) {
            AppPreferences.getInstance().putInt("page_list_recently_used_sort", sortType.ordinal());

            if (sortType != BoardSortOrder.PAGE && pageGridView != null && pageGridView.isEditMode()) {
                stopEditMode();
            }
            this.sortType = sortType;
            refreshViews();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.flipout_right);
                break;
            case R.id.btn_edit:
                if (sortType == BoardSortOrder.PAGE && hasPages()) {
                    if (pageGridView.isEditMode()) {
                        // Done: sends the collected moves and deletions and leaves edit mode at
                        // once; when the sync ends, the callback refreshes or reloads the pages.
                        PageListActivity$2 callback = new PageListActivity$2(this, SHOW_PROGRESS_DIALOG);

                        pageSessionManager.syncChanges(callback, pageManager, pageStore);
                        stopEditMode();
                    } else {
                        setSortType(BoardSortOrder.PAGE);
                        startEditMode();
                    }
                }
                break;
        }
    }

    /**
     * Opens the Board held in the clicked view's tag; grid item clicks reach it through
     * PageListActivity$10.
     */
    View.OnClickListener tagClickListener = new PageListActivity$13(this);

    protected void openPage(Board page) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_SELECTED_PAGE_POSITION, page.getPosition());
        intent.putExtra(INTENT_SELECTED_PAGE_SORT_TYPE,
                BoardSortOrder.fromValue(pager.getCurrentItem()).getLabel());
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(0, R.anim.flipout_right);
    }

    /**
     * reload grid pages.
     */
    final void reloadGridAdapter() {
        int position = pageGridView.getFirstVisiblePosition();
        // Shows pages in position order; the copy keeps later sorts of the cache from reordering
        // the adapter's data.
        pageSessionManager.sortByPosition();
        List<Board> pages = new ArrayList<>();
        pages.addAll(pageSessionManager.getPages());
        gridAdapter = new PageGridAdapter(this, activity, pages);
        pageGridView.setAdapter(gridAdapter);
        pageGridView.setSelection(position);
    }

    /**
     * reload list pages.
     */
    final void reloadListAdapter() {
        // The list gets a copy in page number order, and then the cache goes back to position
        // order.
        pageSessionManager.sortByPageNumber();
        List<Board> pages = new ArrayList<>();
        pages.addAll(pageSessionManager.getPages());
        pageSessionManager.sortByPosition();
        listAdapter = new PageGroupAdapter(this, pages);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        // While a cell is being dragged, back does nothing. In edit mode it cancels: it empties
        // the pending lists and rebuilds the grid from the cache before edit mode ends.
        if (!pageGridView.isCellIsMobile()) {
            if (pageGridView != null && pageGridView.isEditMode()) {
                initManagers();
                reloadGridAdapter();
                stopEditMode();
            } else {
                super.onBackPressed();
            }
        }
    }

    final void startEditMode() {
        pageGridView.startEditMode();
        tabView.setEnabled(false);
        refreshViews();
    }

    final void stopEditMode() {
        pageGridView.stopEditMode();
        tabView.setEnabled(true);
        refreshViews();
    }

    final void initManagers() {
        // Replaces both pending lists with empty ones; called on creation, on cancel and after
        // each sync result.
        pageManager = new PagePositionList();
        pageStore = new IdList();
    }

    /**
     * 変更を同期し、完了後に削除したページをグリッドから取り除く
     */
    final void deletePage(Dialog dialog, int position) {
        // The sync sends every pending change, including moves made earlier in this edit, not only
        // this deletion.
        PageListActivity$4 callback = new PageListActivity$4(this, SHOW_PROGRESS_DIALOG, dialog, position);
        pageSessionManager.syncChanges(callback, pageManager, pageStore);
    }

    /**
     * ページ削除の確認ダイアログを表示する
     */
    final void showDeletePageDialog(Board page, int position) {
        // PageListActivity$4 dismisses this dialog when the deletion sync succeeds, fails or
        // errors.
        ConfirmationDialog dialog = new ConfirmationDialog(this, page);
        dialog.disableAutoDismiss(false);
        dialog.setOnConfirmListener(new PageListActivity$5(this, dialog, position));
        dialog.show();
    }

    /**
     * 同期後にページを再読み込みし、編集モードの状態を更新する
     */
    final void refreshAfterSync() {
        initManagers();
        reloadListAdapter();
        reloadGridAdapter();

        // If pages remain, edit mode resumes on the rebuilt grid after 300 ms; if none remain,
        // edit mode ends; outside edit mode the views are just redrawn.
        if (pageGridView.isEditMode() && hasPages()) {
            new Handler().postDelayed(new PageListActivity$12(this), 300);
        } else if (pageGridView.isEditMode() && !hasPages()) {
            stopEditMode();
        } else {
            refreshViews();
        }
    }

    final void reloadPages() {
        // Used after a failed sync: it drops pending changes and rebuilds both adapters from the
        // cache, and leaves edit mode and the other views as they were.
        initManagers();
        reloadListAdapter();
        reloadGridAdapter();
    }
}
