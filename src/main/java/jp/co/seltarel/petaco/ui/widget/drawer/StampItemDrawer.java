/*
 * Builds a bottom drawer that pages through sticker packs, one pack per page, with a row of
 * category tabs above the pager. The constructor flattens every category's packs into the pages
 * list and records each pack's page position, which the pager adapter, selectStamp and
 * updatePageController all read. Tab clicks and the last used pack go through selectStamp, which
 * selects a tab and moves the pager. Each page change then reselects the tab, refreshes the page
 * indicator, clears new flags and saves the pack id. hide and show slide the panel by its parent's
 * height and keep the hidden state in one flag.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.ui.widget.CustomViewPager;
import jp.co.seltarel.petaco.ui.widget.PageContollerView;
import jp.co.seltarel.petaco.ui.widget.StickerGridPagerAdapter;

public class StampItemDrawer extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private OnStampSelectedListener listener;
    private List<ItemsetList> stampCategories = null;
    /**
     * One entry per sticker pack, in category order and then pack order; each entry is that pack's
     * stickers and is what one pager page shows.
     */
    protected List<List<Sticker2>> pages = null;
    /**
     * Maps a pack id to its position in pages; a repeated id keeps the last position written.
     */
    private Map<Long, Integer> pageIndexById = null;

    protected CustomViewPager viewPager = null;
    protected ImageView nextButton = null;
    protected ImageView prevButton = null;
    protected LinearLayout panel = null;
    private LinearLayout tabRow = null;
    protected HorizontalScrollView tabScroll = null;
    /**
     * Keyed by each category's first item code, the same value findCategory compares with a pack's
     * category id, so SparseArray order follows that code, not tab order.
     */
    protected SparseArray<StampItemDrawerTabButton> tabButtons = null;

    private FrameLayout panelParent = null;
    private PageContollerView pageController = null;
    private LayoutInflater inflater = null;
    /**
     * Set by hide and cleared by show, so it is true while the panel is slid away; each method
     * does nothing if the panel is already in its state.
     */
    private boolean expanded;

    /**
     * Preference key under which saveRecentStamp stores the last shown pack id; a subclass can
     * override it to keep a separate value.
     */
    protected String getRecentUsedStampSharedPreferenceKey() {
        return "recent_used_stamp_id";
    }

    public StampItemDrawer(Activity activity, List<ItemsetList> stampCategories,
            OnStampSelectedListener listener) {
        super(activity);

        this.activity = activity;
        this.listener = listener;
        this.stampCategories = stampCategories;
        pageIndexById = new HashMap<Long, Integer>();
        pages = new ArrayList<List<Sticker2>>();
        // Built before initViews, which hands pages to the pager adapter; for example, categories
        // with 2 and 3 packs yield pages 0-1 and 2-4.
        for (ItemsetList category : stampCategories) {
            for (StickerPack stampPack : category.getItems()) {
                pages.add(stampPack.getItems());
                pageIndexById.put(stampPack.getId(), pages.size() - 1);
            }
        }
        inflater = activity.getLayoutInflater();
        tabButtons = new SparseArray<StampItemDrawerTabButton>();

        initViews();

        // Listeners are attached only after initViews, because these views exist only once the
        // layout is inflated.
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        tabRow.setOnClickListener(this);
    }

    private void initViews() {
        inflater.inflate(R.layout.stamp_item_drawer,
                this);
        panel = (LinearLayout) findViewById(R.id.drawer_panel);
        tabRow = (LinearLayout) findViewById(R.id.drawer_tabrow);
        tabScroll = (HorizontalScrollView) findViewById(R.id.drawer_tabscroll);
        panelParent = (FrameLayout) findViewById(R.id.drawer_panelparent);
        viewPager = (CustomViewPager) findViewById(R.id.stamppager);
        prevButton = (ImageView) findViewById(R.id.prev_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        pageController = (PageContollerView) findViewById(R.id.page_controller);

        // Pager.
        StickerGridPagerAdapter pagerAdapter = new StickerGridPagerAdapter(activity, pages, listener);
        viewPager.setAdapter(pagerAdapter);
        pageController.bindPagerWithIndicator(viewPager,
                R.drawable.stamp_drawer_pagecontroller_indicator);

        // Tabs.
        for (final ItemsetList stampCategory : stampCategories) {
            // Each tab is followed by a thin separator view whose width and color come from
            // resources.
            StampItemDrawerTabButton tabButton = new StampItemDrawerTabButton(activity,
                    stampCategory);
            tabRow.addView(tabButton);

            LinearLayout stickerTab = tabRow;
            Resources resources = activity.getResources();
            View sep = new View(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.stamp_item_drawer_tab_separater),
                    LayoutParams.MATCH_PARENT);
            sep.setBackgroundColor(resources.getColor(R.color.stamp_item_drawer_tab_separater));
            sep.setLayoutParams(layoutParams);
            stickerTab.addView(sep);

            tabButtons.put(stampCategory.getFirstItemCode(), tabButton);
            tabButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps with animation to the category's first pack, reopens the panel if it
                    // was hidden, then logs the category id.
                    selectStamp(stampCategory.getFirstItem(), true);
                    show();

                    ParamMap params = new ParamMap().withInt("id",
                            stampCategory.getFirstItemCode());
                    a_2.logEvent("board/create", "category", params);
                }
            });
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // A page's first sticker identifies its pack, and through it its category, so
                // every page must hold at least one sticker.
                Sticker2 currentItem = pages.get(index).get(0);
                StickerPack currentItemSet = ItemManager.getInstance().getItemSet(currentItem.getItemsetId());
                selectTab(currentItemSet.getCategoryId(), true);
                updatePageController();

                // Applies only to packs that ItemManager reports as holding an enabled item: each
                // sticker is marked not new and stored back, and once the category has no unlocked
                // item its tab badge is hidden.
                if (ItemManager.getInstance()
                        .containsEnabledItem(currentItemSet)) {
                    for (Sticker2 item : currentItemSet.getItems()) {
                        item.setNew(false);
                        ItemManager.getInstance().addItem(item);
                    }
                    ItemsetList category = findCategory(currentItemSet);
                    if (!category.hasUnlockedItem()) {
                        tabButtons.get(category.getFirstItemCode()).hideNewBadge();
                    }
                }
                // The arrows hide at the ends: with 5 pages, page 0 hides prev and page 4 hides
                // next.
                int max = viewPager.getAdapter().getCount() - 1;
                nextButton.setVisibility((index == max) ? View.INVISIBLE : View.VISIBLE);
                prevButton.setVisibility((index == 0) ? View.INVISIBLE : View.VISIBLE);

                // Stored so the next drawer opens on this pack.
                saveRecentStamp(currentItemSet.getId());
            }

            @Override
            public void onPageScrolled(int previousPageIndex, float offset, int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Requires at least one category. The stored recent id defaults to the first pack's id,
        // and if getActiveItemSet returns null for it, the first pack is used instead.
        final StickerPack firstPack = stampCategories.get(0).getFirstItem();
        long firstItemSetId = firstPack.getId();
        long recentItemSetId = AppPreferences.getInstance().getLong(
                getRecentUsedStampSharedPreferenceKey(), firstItemSetId);
        final StickerPack initialPack = ItemManager.getInstance()
                .getActiveItemSet(recentItemSetId);
        // The first selection waits for a global layout, so that selectTab can read measured
        // widths and screen positions; the listener is passed to a_2.removeLayoutListener before
        // selecting.
        tabScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                a_2.removeLayoutListener(tabScroll, this);
                // Not animated, so the pager and tab strip jump straight to the starting pack.
                selectStamp((initialPack != null) ? initialPack : firstPack, false);
            }
        });

        // Page controller.
        updatePageController();
    }

    /**
     * Marks only the matching tab as selected and scrolls the strip until that tab is fully in
     * view; an unknown code falls back to keyAt(0), the smallest key.
     */
    public final void selectTab(int stampCategoryCode, boolean animated) {
        int code = (tabButtons.indexOfKey(stampCategoryCode) >= 0) ? stampCategoryCode
                : tabButtons.keyAt(0);
        StampItemDrawerTabButton selectedButton = tabButtons.get(code);

        for (int i = 0; i < tabButtons.size(); i++) {
            int index = tabButtons.keyAt(i);
            tabButtons.get(index).setSelected(code == index);
        }

        // Scroll the tab strip so that the selected tab is fully visible.
        int[] location = new int[] {
                0, 0
        };
        selectedButton.getLocationOnScreen(location);

        int x = location[0];
        int tabScrollWidth = tabScroll.getMeasuredWidth();

        // Overflow on the right scrolls right by the excess: x=300, width 120 and strip width 380
        // give d=40. A negative x scrolls left by that amount.
        if (x + selectedButton.getMeasuredWidth() > tabScrollWidth) {
            int d = x + selectedButton.getMeasuredWidth() - tabScrollWidth;
            if (animated) {
                tabScroll.smoothScrollBy(d, 0);
            } else {
                tabScroll.scrollBy(d, 0);
            }
        }
        if (x < 0) {
            if (animated) {
                tabScroll.smoothScrollBy(x, 0);
            } else {
                tabScroll.scrollBy(x, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two arrows and taps on the tab row; the row opens the panel if it is hidden.
        switch (v.getId()) {
            case R.id.next_button:
                if (viewPager.getCurrentItem() - 1 < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.prev_button:
                // Moves back only when the pager is not already on the first page.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.drawer_tabrow:
                show();
                break;
        }
    }

    /**
     * Slides the panel down by the parent's height over 200 ms. The animation moves only the
     * drawing, so on its end a negative bottom margin of the same height keeps the panel down in
     * layout.
     */
    public final void hide() {
        if (!expanded) {
            expanded = true;
            final int height = panelParent.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
            anim.setDuration(200);
            anim.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    LayoutParams lp = (LayoutParams) panel
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, -height);
                    panel.setLayoutParams(lp);
                    panel.setAnimation(null);
                }
            });
            panel.startAnimation(anim);
        }
    }

    /**
     * Clears the margin first so the panel is back in place in layout, then animates it up from
     * the parent's height to zero.
     */
    public final void show() {
        if (expanded) {
            expanded = false;
            final int height = panelParent.getHeight();
            TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
            anim.setDuration(200);
            LayoutParams lp = (LayoutParams) panel
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            panel.setLayoutParams(lp);
            panel.startAnimation(anim);
        }
    }

    /**
     * stickerPack must be on one of the drawer's pages, or the null from pageIndexById.get fails
     * on unboxing. When the page actually changes, onPageSelected also reselects the tab and saves
     * the pack.
     */
    protected final void selectStamp(StickerPack stickerPack, boolean animated) {
        selectTab(stickerPack.getCategoryId(), animated);
        viewPager.setCurrentItem(pageIndexById.get(stickerPack.getId()), animated);
    }

    /**
     * The first page of the category is currentIndex minus indexOfItem(pack): with current page 4,
     * indexOfItem 1 and 3 packs, the range is 3 to 5.
     */
    protected final void updatePageController() {
        int currentIndex = viewPager.getCurrentItem();
        Sticker2 firstItemInPage = pages.get(currentIndex).get(0);
        StickerPack pack = ItemManager.getInstance().getItemSet(firstItemInPage.getItemsetId());
        ItemsetList category = findCategory(pack);
        int index = currentIndex - category.indexOfItem(pack);
        pageController.setPageRange(index, index + category.getItemCount() - 1);
        pageController.updateSelection();
    }

    /**
     * Returns the category whose first item code equals the pack's category id, or null when none
     * matches.
     */
    protected final ItemsetList findCategory(StickerPack stickerPack) {
        for (ItemsetList category : stampCategories) {
            if (category.getFirstItemCode() == stickerPack.getCategoryId()) {
                return category;
            }
        }
        return null;
    }

    /**
     * Consumes every touch that reaches the drawer itself, so touches on its empty areas don't
     * fall through to views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Block passing touch event.
        return true;
    }

    /**
     * Called from onPageSelected with the id of the pack being shown.
     */
    protected final void saveRecentStamp(long id) {
        AppPreferences.getInstance().putLong(getRecentUsedStampSharedPreferenceKey(), id);
    }
}
