/*
 * Feeds the board ViewPager: positions 0 to page count − 1 show stored pages from the
 * BoardManager2 page cache, and every later position is the trailing page that carries the
 * add-page button. instantiateItem inflates a page, binds its background, title, page number and
 * overlay through bindPage, and registers the layout in pageLayouts. It then starts a
 * StickerLoadHandler that places the page's stickers through placeSticker. placeSticker creates,
 * updates, animates, moves between pages or fades out sticker views, and keeps each instantiated
 * page's views in stickerMaps keyed by sticker id. The adapter also holds the edit mode and
 * selected sticker that the package's listeners read, and forwards sticker gestures to an optional
 * StickerActionListener.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.ZoomFadeAnimationSet;
import jp.co.seltarel.petaco.manager.BitmapCache;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.PageManager;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.ui.dialog.CreatePageDialog;
import jp.co.seltarel.petaco.ui.dialog.EditDialog;
import jp.co.seltarel.petaco.ui.dialog.PageMode;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.ImageStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.MemoStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.ScheduleStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StampStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerActionListener;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerCallback;
import jp.co.seltarel.petaco.ui.widget.sticker.UnknownStickerView;
import jp.co.seltarel.petaco.util.Condition;
import jp.co.seltarel.petaco.util.StickerUtils;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * Adapter for BoardViewPager, lays out the board pages and the sticker views placed on them
 * 
 */
public final class BoardPagerAdapter extends PagerAdapter 
        implements StickerActionListener{
    
    /**
     * pageSize and pageSizeDar are read in the constructor and again in refreshPageSize. Each
     * sticker view is created and positioned from this pair of sizes.
     */
    private Point pageSize = null;      // board size
    private Point pageSizeDar = null;   // Display DAR 기준 board size
    private LayoutInflater inflater = null;     // Inflater for views
    private BoardViewPager pager = null;        // Board pager instance which displays layout
    private BoardManager2 dataManager = null;          // Manager for page & sticker repository
    /**
     * Both PageNumberClickListener and createStickerView cast this context, so it must be an
     * Activity that also implements Condition.
     */
    Context context = null;
    // Key: Page id, Value: Stickers
    private Map<Long, HashMap<Long, BaseStickerView>> stickerMaps = null;  
    // Key: Page id, Value: Page layout
    Map<Long, FrameLayout> pageLayouts = null;
    
    /**
     * Receives each sticker gesture this adapter gets as a StickerActionListener; while it is
     * null, those events are dropped.
     */
    private StickerActionListener stickerListener = null;
    
    /**
     * Called by EditModeClickListener when a page's touch area is tapped in edit mode.
     */
    StickerCallback editListener = null;
    
    /**
     * Read by the click listeners: the title opens the edit dialog only in NONE, and the touch
     * area acts only in EDITING. bindPage and exitEditMode also use it to show or hide the
     * overlay.
     */
    EditingFlag mode = EditingFlag.NONE;
    /**
     * Set on drag start, cleared by exitEditMode, and swapped for the rebuilt view by
     * StickerLoadHandler. While it holds a sticker, non-refresh placeSticker calls for that id
     * only bring it to the front.
     */
    BaseStickerView selectedSticker = null;
    private View rootView = null;
    
    /**
     * Constructor
     */
    public BoardPagerAdapter(Context context, BoardManager2 dataManager, BoardViewPager pager, View rootView){
        
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataManager = dataManager;
        this.pager = pager;
        
        this.rootView = rootView;
        
        // stickerMaps gets an entry only for instantiated NORMAL pages, and pageLayouts gets one
        // for every instantiated position. instantiateItem adds these entries and destroyItem
        // removes them.
        this.stickerMaps = new HashMap<Long, HashMap<Long, BaseStickerView>>();
        this.pageLayouts = new HashMap<Long, FrameLayout>();
        
        // pre-calculate page size to be used in sticker arrangement
        pageSize = pager.getSize();
        pageSizeDar = pager.getSizeCompatibleWithDAR();
    }
    
    /**
     * Normal positions read the cached page. Any other position gets a clone of the last normal
     * page, so it shows the same background and name, relabelled with id -99999 and the requested
     * position. Cloning keeps setId and setPosition off the cached Board. When there are no pages,
     * a blank Board is used instead.
     */
    private Board getPageItem(int position, boolean requiresContent) {
        Board page;
        if (getPageType(position) == PageMarginKind.NORMAL) {
            page = dataManager.getPageCache().getPageAt(position);
        } else {
            if (dataManager.getPageCache().getPageCount() > 0) {
                page = (Board) getPageItem(dataManager.getPageCache().getPageCount() - 1, true).clone();   
            } else {
                page = new Board();
            }
            
            page.setId(-99999L);
            page.setPosition(position);
        }
        
        return page;
    }
    
    /**
     * Returns {@link Board} Object with the given page id
     * @param pageId
     * @return
     */
    private Board loadPageItem(long pageId) {
        return dataManager.getPageCache().getPage(pageId);
    }
    
    /**
     * Static package-level entry to the private loadPageItem, for other classes in this package.
     */
    static Board access$2600(BoardPagerAdapter adapter, long pageId) {
        return adapter.loadPageItem(pageId);
    }
    
    /**
     * Places the remaining stickers of the page one at a time, as StickerLoadHandler does.
     */
    static void access$3600(BoardPagerAdapter adapter, Iterator<Sticker> iterator, long pageId) {
        // Unlike StickerLoadHandler.handleMessage, this does not mark the page pending before
        // placing.
        new StickerLoadHandler(adapter, pageId).placeNextSticker(iterator);
    }
    
    /**
     * Returns page manager (Repository for Boards)
     * @return
     */
    public PageManager getPageRepository(){
        return dataManager.getPageCache();
    }
    
    /**
     * Returns Board object of currently selected Item
     * @return
     */
    public Board getCurrentPageItem(){
        // On the trailing add-page position, this is getPageItem's -99999 clone rather than a
        // stored page.
        return getPageItem(pager.getCurrentItem(), true);
    }
    
    public BackgroundType getCurrentPageTheme() {
        return getCurrentPageItem().getBackgroundType();
    }
    
    public void setStickerListener(StickerActionListener stickerListener){
        this.stickerListener = stickerListener;
    }
    
    public void setEditListener(StickerCallback editListener) {
        this.editListener = editListener;
    }
    
    /**
     * Returns current position of pager
     */
    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflated outer view is both added to the container and returned as the key object
        // that isViewFromObject compares. Stickers and the overlay go into the inner
        // board_root_container.
        FrameLayout pageLayout = (FrameLayout) inflater.inflate(R.layout.item_page, container, false);
        container.addView(pageLayout);
        
        FrameLayout layout = (FrameLayout) pageLayout.findViewById(R.id.board_root_container);
        
        PageMarginKind pageType = getPageType(position);
        // -99999 is the pageLayouts key of the trailing page, and also the id getPageItem gives
        // non-normal pages.
        long id = -99999;
        if (pageType == PageMarginKind.NORMAL) {
            Board item = getPageItem(position, true);
            id = item.getId();
        } 
        
        //Bind page items
        bindPage(layout, position, pageType);
        
        // Normal pages are keyed by page id and the trailing page by -99999. getLayoutAt and
        // destroyItem use the same keys to find and drop the layout.
        switch (pageType) {
        case NORMAL:
            pageLayouts.put(id, layout);
            break;
        case MARGIN:
            // Same formula as getPageId, so getLayoutAt finds this layout again: with 3 pages,
            // position 4 gives -1 - (4 - 3) = -2.
            id = -1 - (position - getNormalPageCount());
            pageLayouts.put(id, layout);
            break;
        case LAST:
            pageLayouts.put(-99999L, layout);
            break;
        }
        
        // Registers the view with the pager by position; destroyItem undoes this with
        // removeObjectForPosition.
        pager.setObjectForPosition(pageLayout, position);
        
        // The empty sticker map must exist before loading starts, because placeSticker returns
        // null and cacheSticker does nothing for a page without one. fetchPageWithStickers is
        // given a StickerLoadHandler whose handleMessage then places the page's stickers step by
        // step.
        if (pageType == PageMarginKind.NORMAL) {
            // Create cache wrapper and load stickers for each page item
            stickerMaps.put(id, new HashMap<Long, BaseStickerView>());
            
            if (pageType == PageMarginKind.NORMAL) {
                dataManager.getPageCache().fetchPageWithStickers(new StickerLoadHandler(this, id), id);
            }
        }
    
        return pageLayout;
    }
    
    /**
     * Key for layouts at positions past the normal pages: -1 for the first such position, -2 for
     * the next, and so on.
     */
    private long getPageId(int position) {
        return -1 - (position - dataManager.getPageCache().getPageCount());
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
        
        // Uses the same keys as instantiateItem, so -99999 stays the key for the trailing page.
        long id = -99999;
        PageMarginKind type = getPageType(position);
        
        if (type == PageMarginKind.NORMAL) {
            Board page = getPageItem(position, true);
            id = page.getId();
            
            // For a normal page the sticker map is dropped first, and the view is not removed
            // here. Instead, container and object are handed to BoardPagerAdapter$1 through
            // PageThumbnailManager.runWhenReady for this page.
            stickerMaps.remove(id);
            PageThumbnailManager.getInstance().runWhenReady(page, new BoardPagerAdapter$1(this, container, object));
        } else {
            container.removeView((View) object);
        }
        
        if (type == PageMarginKind.NORMAL) {
            // The page cache then drops the stickers it holds for this position.
            dataManager.getPageCache().removeStickersAt(position);
        }
        pageLayouts.remove(id);
        
        pager.removeObjectForPosition(position);
    }
    
    /**
     * Returns count of entries
     */
    @Override
    public int getCount() {
        // One more than the stored page count, for the trailing add-page position. For example, 3
        // pages give 4 items: positions 0-2 are normal and position 3 is the add page.
        return dataManager.getPageCache().getPageCount() + 1;
    }
    
    private int getNormalPageCount() {
        return dataManager.getPageCache().getPageCount();
    }
    
    /**
     * Check passed view is equal to view associated with currently displayed item 
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate items on
        // notifyDataSetChanged, so pages are rebuilt from the cache after each change.
        return POSITION_NONE;
    }
    
    public PageMarginKind getPageType(int position) {
        // Positions from 0 to page count − 1 are NORMAL; every other position, negative ones
        // included, ends as LAST. appendPage relies on this on an empty board, where position -1
        // maps to a blank Board.
        if (position >= 0 && position < getNormalPageCount()) {
            return PageMarginKind.NORMAL;
        } else if (position >= 0 && position < getNormalPageCount()) {
            return PageMarginKind.MARGIN;
        } else {
            return PageMarginKind.LAST;
        }
    }
  
    /**
     * Bind specified page with board layout item and set data and listeners if required
     * @param unit Layout of the page to bind
     * @param position Index of the current item
     */
    private void bindPage(FrameLayout unit, int position, PageMarginKind pageType) {
        Board page;
        // Non-normal pages take their look from the last normal page, or from a blank Board when
        // there is none. For this reason updatePage rebinds the trailing page after the last page
        // changes.
        if (pageType != PageMarginKind.NORMAL) {
            if (getNormalPageCount() == 0) {
                page = new Board();
            } else {
                page =  getPageItem(getNormalPageCount() - 1, true);
            }
            
        } else {
            page = getPageItem(position, true);
        }
        
        // Set board image
        
        BitmapDrawable drawable = BitmapCache.getInstance().getBitmapDrawable(context.getResources(), page.getBackgroundType().getAssetPath()); 
        // mutate gives this drawable its own state, so setting the repeat tile mode does not carry
        // over to other users of the cached bitmap drawable.
        drawable.mutate();
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ImageEditorLauncher.setBackgroundCompat(unit.findViewById(R.id.board_root_container), drawable);
        
        // Set edit listener on the touch area of the page
        View touchArea = unit.findViewById(R.id.page_touch_area);
        // The listener acts only in edit mode; see EditModeClickListener.
        touchArea.setOnClickListener(new EditModeClickListener(this));
        
        // Set the background container for page title
        final TextView nameText = (TextView) ((ViewGroup) unit.getParent()).findViewById(R.id.board_title);
        
        // The title text is looked up from unit's parent, outside the board container, while its
        // clickable container is found inside the container.
        View titleContainer = unit.findViewById(R.id.board_title_container);

        // The trailing page shows no title, and its title container no longer opens the edit
        // dialog.
        if (pageType == PageMarginKind.LAST) {
            nameText.setVisibility(View.GONE);
            titleContainer.setOnClickListener(null);
        } else {
            String name = page.getName(); 
            
            // Null or blank names are shown as a single space.
            if (StringChecks.isNullOrBlankText(name)) {
                nameText.setText(" ");
            } else {
                nameText.setText(name);
            }
            
            nameText.setVisibility(View.VISIBLE);
            // The listener keeps this position, so the dialog opens for the page bound here.
            titleContainer.setOnClickListener(new PageDialogClickListener(this, position));
            
            // Highlighted backgrounds use the title text color with the highlighted shadow. Other
            // backgrounds use the highlighted-shadow color as the text color, with the plain
            // shadow.
            if (page.getBackgroundType().isHighlighted()) {
                nameText.setTextColor(context.getResources().getColor(R.color.board_page_title_text));
                nameText.setShadowLayer(5, 0, 0, context.getResources().getColor(R.color.board_page_title_highlited_shadow));
            } else {
                nameText.setTextColor(context.getResources().getColor(R.color.board_page_title_highlited_shadow));
                nameText.setShadowLayer(5, 0, 0, context.getResources().getColor(R.color.board_page_title_shadow));
            }
        }
        
        // Perform pager advance using button, which would be created in empty space of last page
        if (pageType == PageMarginKind.LAST && unit.findViewWithTag("main_add_plus") == null) {
            // The tag keeps the add button unique per layout. Rebinding the trailing page does not
            // add a second button, and binding any other page type removes a button left from an
            // earlier bind.
            ImageView addPage = new ImageView(context);
            addPage.setImageResource(R.drawable.btn_add_page);
            addPage.setTag("main_add_plus");
            
            FrameLayout.LayoutParams pageIconParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, 
                    FrameLayout.LayoutParams.WRAP_CONTENT
                    );
            
            pageIconParams.gravity = Gravity.CENTER;
            // The negative top margin lifts the centred button by board_add_plus_y_offset pixels.
            pageIconParams.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.board_add_plus_y_offset);
            addPage.setOnClickListener(new AddPlusClickListener(this));
            
            unit.addView(addPage, pageIconParams);
        } else if (pageType != PageMarginKind.LAST){
            ImageView addPage  = (ImageView) unit.findViewWithTag("main_add_plus");
            if (addPage != null) {
                unit.removeView(addPage);
            }
        }
        
        // Handle editing related stuff
        if (mode != EditingFlag.EDITING && pageType != PageMarginKind.LAST) {
            // The overlay is hidden only outside edit mode on non-trailing pages; the trailing
            // page shows it in every mode.
            unit.findViewById(R.id.edit_overlay).setVisibility(View.GONE);
        } else {
            unit.findViewById(R.id.edit_overlay).setVisibility(View.VISIBLE);
        }
        
        // Set the background container for page number text
        TextView pageNumber = (TextView) unit.findViewById(R.id.page_number);
        if (pageType == PageMarginKind.NORMAL) {
            // Page numbers are one-based: position 1 shows "- 2 -".
            int pageNum = position + 1;
            pageNumber.setVisibility(View.VISIBLE);
            pageNumber.setTextColor(page.getBackgroundType().isHighlighted() ? context.getResources().getColor(R.color.board_page_title_text) : context.getResources().getColor(R.color.board_page_number_text));
            if (pageNum > getNormalPageCount()) {
                pageNumber.setText("");
            } else {
                pageNumber.setText(String.format("- %d -", pageNum));
            }
            // Tapping the number opens the page list screen through PageNumberClickListener.
            pageNumber.setOnClickListener(new PageNumberClickListener(this));
        } else {
            pageNumber.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebind current layout
     */
    public void updatePage(Board page) {
        // Does nothing when the page has no instantiated layout. Otherwise it rebinds the layout
        // at the page's stored position and requests a fresh thumbnail at once.
        long pageId = page.getId();
        FrameLayout updatedLayout = getPageLayout(pageId);
        if (updatedLayout != null) {
            bindPage(updatedLayout, page.getPosition(), getPageType(page.getPosition()));
            PageThumbnailManager.getInstance().requestThumbnailNow(updatedLayout, page);
            
            // Editing the last page also changes what the trailing page copies. With 3 pages,
            // updating position 2 rebinds position 3 as LAST, if that layout is instantiated.
            if (page.getPosition() == getNormalPageCount() - 1) {
                int lastPosition = getCount() - 1;
                FrameLayout lastLayout = getLayoutAt(lastPosition);
                if (lastLayout != null) {
                    bindPage(lastLayout, lastPosition, PageMarginKind.LAST);
                }
            }
        }
    }
    
    /**
     * Opens the dialog with specified page's information 
     */
    public void showEditDialog(int position) {
        // The listener gets both the position and the Board: it uses the position to pick
        // sendRequestAt for MARGIN, and the Board's id for a direct rename.
        Board page = getPageItem(position, true);
        
        EditDialog editDialog = new EditDialog(context, page);
        editDialog.setListener(new PageEditListener(this, position, page));
        editDialog.show();
    }
    
    /**
     * Opens the edit dialog of the current page 
     */
    public void editCurrentPage() {
        int position = pager.getCurrentItem();
        showEditDialog(position);
    }
    
    /**
     * Clears the pending state of the specified page
     * @param target
     */
    void clearPending(final long target) {
        // Lets placeSticker accept non-refresh updates for the page again; StickerLoadHandler
        // calls this whenever loading stops.
        dataManager.getPageCache().clearPending(target);
        
    }
    
    public void sendRequestAt(ApiCallback request, int position){
        // Acts only for MARGIN positions; for any other type nothing is sent and the request never
        // calls back. The offset is position − page count + 1, e.g. 4 − 3 + 1 = 2.
        if (getPageType(position) == PageMarginKind.MARGIN) {
            int offset = position - getNormalPageCount() + 1;
            dataManager.getPageCache().duplicatePages(request, getPageItem(position, true), offset);
        }
    }
    
    /**
     * Sends the request for the currently selected position
     * @param request
     */
    public void sendRequestToCurrent(ApiCallback request) {
        sendRequestAt(request, pager.getCurrentItem());
    }

    public void insertPage() {
        // The action depends on the type of the current position. The trailing page appends, and
        // MARGIN duplicates with one more than its offset. A normal page either opens a create
        // dialog on Japanese or Korean devices, or duplicates the current page straight away.
        PageMarginKind type = getPageType(pager.getCurrentItem());
        if (type == PageMarginKind.LAST) {
            appendPage();
        } else if (type == PageMarginKind.MARGIN) {
            int offset = pager.getCurrentItem() - getNormalPageCount() + 1;
            dataManager.getPageCache().duplicatePages(
                    new ApiCallback(1), 
                    getPageItem(pager.getCurrentItem(), true), 
                    offset + 1
                    );
        } else if (DeviceManager.getInstance().isJapanese() || DeviceManager.getInstance().isKorean()){
            // The dialog starts from a blank Board that carries the current page's background.
            // AddStickerDialogListener then duplicates the current page with the chosen title and
            // background.
            Board page = new Board();
            page.setBackground(getCurrentPageItem().getBackground());
            
            final CreatePageDialog dialog = new CreatePageDialog(context, page, PageMode.INSERT);
            dialog.setListener(new AddStickerDialogListener(this));
            dialog.show();
        } else{
            PageManager manager = getPageRepository();
            Board item = getCurrentPageItem();
            manager.duplicatePage(new ApiCallback(1), item);
        }
    }
    
    /**
     * Add new page at the end
     */
    public void appendPage() {
        // On Japanese or Korean devices the user picks a title and background first, prefilled
        // with the last normal page's background. With no pages, getPageItem(-1) counts as LAST
        // and yields a blank Board. On other devices the page at the current position is
        // duplicated with offset 1, and a create-page event is tracked.
        if (DeviceManager.getInstance().isJapanese() || DeviceManager.getInstance().isKorean()){
            Board page = new Board();
            page.setBackground((getPageItem(getNormalPageCount() - 1, true)).getBackground());
            
            final CreatePageDialog dialog = new CreatePageDialog(context, page, PageMode.PUSH);
            dialog.setListener(new NewPageListener(this));
            
            dialog.show();
        } else {
            // When this is called from the add button on the trailing page, the duplicated item is
            // getPageItem's clone of the last page.
            int position = pager.getCurrentItem();
            int offset = 1;
            
            dataManager.getPageCache().duplicatePages(
                    new ApiCallback(
                            1), 
                            getPageItem(position, true),
                            offset
                            );
            
            // write log: create page
            ImageEditorLauncher.trackEvent("board", "createpage");
        }
    }
    
    private FrameLayout getCurrentLayout() {
        return getLayoutAt(pager.getCurrentItem());
    }
    
    /**
     * Keys are page ids for normal pages and -99999 for the trailing page; the result is null when
     * that page is not instantiated.
     */
    public FrameLayout getPageLayout(long pageId) {
        return pageLayouts.get(pageId);
    }
    
    private FrameLayout getLayoutAt(int position) {
        // Maps a position to the pageLayouts key that instantiateItem used, and yields null for
        // positions that are not currently instantiated.
        FrameLayout layout = null;
        
        switch (getPageType(position)) {
        case NORMAL:
            Board item = getPageItem(position, true);
            layout = getPageLayout(item.getId());
            break;
        case MARGIN:
            layout = getPageLayout(getPageId(position));
            break;
        case LAST:
            layout = getPageLayout(-99999L);
            break;
        }
        
        return layout;
    }
    
    private BaseStickerView findStickerView(long tempId){
        // Searches each instantiated page's map and returns the first view filed under the id, or
        // null. If the id sits on two pages, HashMap iteration order decides which view is
        // returned.
        BaseStickerView stickerView = null;
        for(Map<Long, BaseStickerView> stickers: stickerMaps.values()){
            if(stickers.containsKey(tempId)){
                stickerView = stickers.get(tempId);
                break;
            }
        }
        return stickerView;
    }
    private void cacheSticker(BaseStickerView stickerView) {
        // Files the view under its current sticker id in its page's map. Pageless stickers and
        // pages without a map are skipped, so call this only after the final id and page id are
        // set.
        if (!stickerView.getSticker().isPageless()) {
            long pageId = stickerView.getSticker().getPageId();
            if (stickerMaps.containsKey(pageId)) {
                stickerMaps.get(pageId).put(stickerView.getStickerId(), stickerView);
            }
        }
    }
    
    private void removeCachedSticker(long tempId) {
        // Drops the id from every page map, not only from the sticker's own page.
        for(Map<Long, BaseStickerView> stickers: stickerMaps.values()){
            if (stickers.containsKey(tempId)) {
                stickers.remove(tempId);
            }
        }
    }
    
    /**
     * Adds sticker view with the specified sticker object to the StickerMap
     * @param sticker
     */
    public BaseStickerView placeSticker(Sticker sticker, boolean playAnimation, boolean refresh) {
        // Brings one sticker's view in line with the given data. It returns the view left on the
        // sticker's page, the old view when the sticker moved pages, or null when nothing was
        // placed. refresh=true, used by StickerLoadHandler, bypasses both the selected-sticker
        // guard and the pending-page guard. playAnimation chooses between animated and direct
        // updates.
        BaseStickerView stickerView = null;
        boolean pageChanged = false;
        
        // A non-refresh update for the selected sticker only raises that view and returns null;
        // its data is left as it is.
        if (!refresh && selectedSticker != null && selectedSticker.getStickerId() == sticker.getId()) {
            selectedSticker.bringToFront();
        } else if (refresh || !dataManager.getPageCache().isPending(sticker.getPageId())) {
            // Pageless stickers are not drawn on a page: any existing view is zoom-faded out and
            // then removed.
            if (sticker.isPageless()) {
                playStickerAnimationOf(sticker);
            } else if (pageLayouts.containsKey(sticker.getPageId())) {
                // The sticker is first looked up on every page to tell a move from an update.
                // Found on another page means pageChanged. Otherwise the view comes from this
                // page's map, and a missing map ends with null.
                stickerView = findStickerById(sticker.getId());
                
                HashMap<Long, BaseStickerView> stickers = stickerMaps.get(sticker.getPageId());
                if (stickerView == null || stickerView.getSticker().getPageId() == sticker.getPageId()) {
                    if (stickers == null) {
                        return null;
                    }
    
                    stickerView = stickers.get(sticker.getId());
                } else {
                    // need to remove view on previous page
                    pageChanged = true;
                }
                
                if (!sticker.isPlaceable()) {
                    // Hide the sticker which can no longer be placed
                
                    playStickerAnimationOf(sticker);
                    stickerView = null;
                } else {
                    // boardWidth/Height and width/height are the two size pairs that
                    // centerOffsetX/Y uses to turn the sticker's stored position into layout
                    // margins.
                    int boardWidth = this.pageSize.x;
                    int boardHeight = this.pageSize.y;
                    
                    int width = pageSizeDar.x;
                    int height = pageSizeDar.y;
                
                    boolean created;
                    if (stickerView == null) {
                        stickerView = createStickerView(sticker);
                        // createStickerView returns null for CALENDAR stickers, so nothing is
                        // placed for them.
                        if (stickerView == null) { return null; }
                        created = true;
                    } else {
                        created = false;
                    }
                    
                    stickerView.refreshStatus();
                    stickerView.startBlinkAnimation();
                    
                    // New views, and the replacement view for a sticker moving pages, are added to
                    // the page layout here with top-left gravity and computed margins. The
                    // replacement is stored in the new page's map at once, because the map update
                    // further down is skipped on page changes.
                    if (created || 
                            (pageChanged && pageLayouts.containsKey(sticker.getPageId()))) {
                        BaseStickerView target = stickerView;
                        if (pageChanged) {
                            target = createStickerView(sticker);
                            if (stickers != null) {
                                stickers.put(sticker.getId(), target);
                            }
                        }
                        
                        int leftMargin = target.centerOffsetX(boardWidth, width);
                        int topMargin = target.centerOffsetY(boardHeight, height);
                        
                        FrameLayout.LayoutParams stickerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        stickerLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
                        stickerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        
                        getPageLayout(sticker.getPageId()).addView(target, stickerLayoutParams);
                        
                        if (playAnimation) {
                            // Loader refreshes pop in with animation_pop_enter; other additions
                            // use animation_sticker_add.
                            target.startAnimation(refresh ? AnimationUtils.loadAnimation(context, R.anim.animation_pop_enter) : AnimationUtils.loadAnimation(context, R.anim.animation_sticker_add)); 
                        }
                    }
                    
                    // Reused views, and the old view of a moved sticker, are updated below; a
                    // brand-new view needs nothing more.
                    if (!created || pageChanged) {
                        stickerView.bringToFront();
                        
                        final Sticker current = stickerView.getSticker();
                        
                        // When the page is the same and position, rotation and both scales match
                        // exactly, only the data is swapped, with no animation or relayout.
                        if (!pageChanged && current.getX() == sticker.getX() 
                                && current.getY() == sticker.getY() 
                                && current.getRotation() == sticker.getRotation() 
                                && current.getScaleX() == sticker.getScaleX() 
                                && current.getScaleY() == sticker.getScaleY()) {
                            
                            stickerView.setSticker(sticker);
                            stickerView.refresh();
                            
                        } else if (playAnimation){
                            BaseStickerView target;
                            if (pageChanged) {
                                // For a move, the target view is built from a clone whose x is
                                // shifted by the difference in page positions. For example, x 0.5
                                // going from position 1 to position 3 becomes 3 - 1 + 0.5 = 2.5.
                                final Board targetPage = loadPageItem(sticker.getPageId());
                                final Board sourcePage = loadPageItem(current.getPageId());
                                
                                // Cloning keeps the incoming sticker, which
                                // StickerMoveAnimationListener receives, unshifted.
                                Sticker targetPageSticker = (Sticker) sticker.clone();
                                {
                                    float x = targetPageSticker.getX();
                                    targetPageSticker.setX(targetPage.getPosition() - sourcePage.getPosition() + x);
                                } 
                                target = createStickerView(targetPageSticker);
                            } else {
                                target = createStickerView(sticker);
                            }
                            
                            // target is only a measuring view and is never added to a layout. It
                            // supplies the end offset, the size ratio and the rotation for
                            // animating stickerView.
                            int leftMargin = target.centerOffsetX(boardWidth, width);
                            int topMargin = target.centerOffsetY(boardHeight, height);
                            
                            FrameLayout.LayoutParams targetLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            targetLayoutParams.leftMargin = leftMargin;
                            targetLayoutParams.topMargin = topMargin;
                            targetLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
             
                            // At the end of the animation, the listener either applies
                            // targetLayoutParams and the new data, or removes the old view after a
                            // page move.
                            StickerMoveAnimationListener stickerAnimListener = new StickerMoveAnimationListener(this, stickerView, pageChanged, targetLayoutParams, sticker);
                            
                            // The rotation delta is wrapped into the shorter turn: 350 − 10 = 340
                            // becomes 340 − 360 = −20, and −300 becomes −300 + 360 = 60.
                            int deltaRotate = target.getSticker().getRotation() - stickerView.getSticker().getRotation();
                            if (Math.abs(deltaRotate) > 180) {
                                deltaRotate = deltaRotate - 360 * (deltaRotate / Math.abs(deltaRotate));
                            }
                            
                            int aniDuration = 600;
                            // Animates the existing view over 600 ms from its current offsets to
                            // the target's, scaling by the ratio of measured sizes around its own
                            // centre.
                            animateSticker(stickerView, 
                                    aniDuration, 
                                    stickerView.centerOffsetX(getPageSize().x, getPageSizeDar().x), 
                                    target.centerOffsetX(getPageSize().x, getPageSizeDar().x), 
                                    stickerView.centerOffsetY(getPageSize().y, getPageSizeDar().y), 
                                    target.centerOffsetY(getPageSize().y, getPageSizeDar().y), 
                                    1, 
                                    target.getMeasuredWidth() / ((float) stickerView.getMeasuredWidth()), 
                                    1, 
                                    target.getMeasuredHeight() / ((float) stickerView.getMeasuredHeight()), 
                                    0, 0, 
                                    0, deltaRotate, 
                                    stickerView.getMeasuredWidth() / 2, 
                                    stickerView.getMeasuredHeight() / 2, 
                                    stickerAnimListener); 
                        } else {
                            // Without animation, a moved sticker's old view is removed, since the
                            // new one was added above. Otherwise the view takes the new data and
                            // margins immediately.
                            if (pageChanged) {
                                removeSticker(stickerView);  
                            } else {
                                stickerView.setSticker(sticker);
                                stickerView.refresh();
                                
                                int leftMargin = stickerView.centerOffsetX(boardWidth, width);
                                int topMargin = stickerView.centerOffsetY(boardHeight, height);
                                
                                FrameLayout.LayoutParams stickerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                stickerLayoutParams.leftMargin = leftMargin;
                                stickerLayoutParams.topMargin = topMargin;
                                stickerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                                
                                stickerView.setLayoutParams(stickerLayoutParams);
                            }
                        }
                    }
                
                    // For same-page updates the view is (re)stored under the sticker id; after a
                    // page move, the new page's map already holds the replacement.
                    if (!pageChanged) {
                        stickers.put(sticker.getId(), stickerView);
                    }
                    
                    getPageLayout(sticker.getPageId()).invalidate();
                    stickerView.invalidate();
                }
            }
        }
        
        return stickerView;
    }
    
    public BaseStickerView addSticker(Sticker sticker) {
        // Adds with animation as a live update, so the selected-sticker and pending-page guards of
        // placeSticker apply.
        return placeSticker(sticker, true, false);
    }
    
    public void onStickerIdAssigned(long tempId, long actualId) {
        BaseStickerView stickerView = findStickerView(tempId);
        // A redraw of the stored sticker that came first has placed it under the server id already:
        // the temporary view goes instead of becoming a second view under that id.
        if (stickerView != null && findStickerView(actualId) != null) {
            removeSticker(stickerView);
        } else if (stickerView != null) {
            // The id is set before re-caching because cacheSticker files the view under
            // getStickerId. The temporary key is dropped from every map in between.
            stickerView.getSticker().setId(actualId);
            
            stickerView.setStatusCompleted();
            
            removeCachedSticker(tempId);
            cacheSticker(stickerView);
        }
    }
    
    public void onStickerFailed(long tempId) {
        BaseStickerView stickerView = findStickerView(tempId);
        if (stickerView != null) {
            // Clears the in-progress status before showing the failure.
            stickerView.setStatusCompleted();
            stickerView.setStatusFailed();
        }
    }
    
    public static void animateSticker(final BaseStickerView stickerView, int duration,
            int startX, int destX, int startY, int destY, float scaleX,
            float endX, float scaleY, float endY, float deltaX, float deltaY, 
            int startRot, int endRot, float scalePivotX, float scalePivotY,
            Animation.AnimationListener listener) {
        // Forwards to StickerUtils.animateSticker with a start scale of 1.0 on both axes, zero
        // translation deltas and a start rotation of 0. The positions, end scales, end rotation,
        // pivot and listener are passed as given.
        StickerUtils.animateSticker(stickerView, duration,
                startX, destX, startY, destY, 1.0f,
                endX, 1.0f, endY, 0.0f, 0.0f, 
                0, endRot, scalePivotX, scalePivotY,
                listener);
    }
    
    public void playStickerAnimation(BaseStickerView stickerView) {
        // Starts the zoom-fade only when the view has no animation set, so repeated hide requests
        // do not restart it. StickerHideAnimationListener removes the view when the fade ends.
        if (stickerView.getAnimation() == null) {
            AnimationSet animationSet = new ZoomFadeAnimationSet(false, stickerView, rootView);
            animationSet.setAnimationListener(new StickerHideAnimationListener(this, stickerView));
            stickerView.startAnimation(animationSet);
        }
    }
    
    private void playStickerAnimationOf(Sticker sticker) {
        // Looks the sticker up on every page, then in its own page's map, and fades out whatever
        // view is found; with no view, nothing happens.
        BaseStickerView stickerView = findStickerById(sticker.getId());
        if (stickerView == null) {
            HashMap<Long, BaseStickerView> stickerMap = stickerMaps.get(sticker.getPageId());
            if (stickerMap != null) {
                stickerView = stickerMap.get(sticker.getId());
            }
        }
        
        if (stickerView != null) {
            playStickerAnimation(stickerView);
        }
    }
    
    private BaseStickerView findStickerById(long stickerId) {
        // Same search as findStickerView: the first hit across the instantiated pages' maps, or
        // null.
        BaseStickerView stickerView = null;
        for (HashMap<Long, BaseStickerView> stickerMap: stickerMaps.values()) {
            if (stickerMap.containsKey(stickerId)) {
                stickerView = stickerMap.get(stickerId);
                break;
            }
        }
        
        return stickerView;
    }
    
    public void removeSticker(BaseStickerView stickerView) {
        // Works from the view's current page id: if that page has no layout or no map, the view is
        // left where it is. Otherwise it is dropped from the map and detached from the page
        // layout.
        if (!pageLayouts.containsKey(stickerView.getSticker().getPageId()) || !stickerMaps.containsKey(stickerView.getSticker().getPageId())) {
            return;
        }
        
        if (stickerView != null) {
            long pageId = stickerView.getSticker().getPageId();
            long stickerId = stickerView.getStickerId();
            if (stickerMaps.containsKey(pageId)) {
                Map<Long, BaseStickerView> group = stickerMaps.get(pageId);
                if (group.containsKey(stickerId)) {
                    group.remove(stickerId);
                }
            }
            
            pageLayouts.get(stickerView.getSticker().getPageId()).removeView(stickerView);
        }
    }
    
    public void removeStickerById(long stickerId) {
        // Removes every view filed under the id, on any page, through removeSticker.
        for (HashMap<Long, BaseStickerView> stickerMap: stickerMaps.values()) {
            if (stickerMap.containsKey(stickerId)) {
                removeSticker(stickerMap.get(stickerId));
            }
        }
    }
    
    /**
     * Makes an instance of sticker View sub-class according to the sticker given
     * @param sticker
     * @return
     */
    public BaseStickerView createStickerView(Sticker sticker) {
        // Each view receives the context cast to Condition, this adapter as its
        // StickerActionListener, and the current page sizes.
        BaseStickerView stickerView = null;
        ContentType type = ContentType.fromFlags(sticker.getType());

        Point boardSize = this.pageSize;
        Point boardSizeDar = this.pageSizeDar;
        
        // sticker types
        switch (type) {
        // schedule type
        case SCHEDULE:
            stickerView = new ScheduleStickerView(
                    context, 
                    (Condition) context, 
                    sticker, 
                    this, 
                    boardSize, 
                    boardSizeDar
                    );
            break;
        // stamp type
        case STAMP:
            stickerView = new StampStickerView(
                    context, 
                    (Condition) context, 
                    sticker, 
                    this, 
                    boardSize, 
                    boardSizeDar
                    );
            break;
        // image and capture types
        case CAPTURE:
        case IMAGE:
            stickerView = new ImageStickerView(
                    context, 
                    (Condition) context, 
                    sticker, 
                    this, 
                    boardSize, 
                    boardSizeDar
                    );
            break;
        // calendar type (no view)
        case CALENDAR:
            // CALENDAR builds no view, so null is returned.
            break;
        // MEMO and any type without its own case become memo views. UNKNOWN still reaches its own
        // case even though it is listed after default.
        case MEMO:
            // memo type
        default:
            stickerView = new MemoStickerView(
                    context, 
                    (Condition) context, 
                    sticker, 
                    this, 
                    boardSize, 
                    boardSizeDar
                    );
            break;
        // unknown sticker type
        case UNKNOWN:
            stickerView = new UnknownStickerView(
                    context, 
                    (Condition) context, 
                    sticker, 
                    this, 
                    boardSize, 
                    boardSizeDar
                    );
            break;
        }
        
        return stickerView;
    }
    
    public boolean canNavigateBy(int delta) {
        final int target = pager.getCurrentItem() + delta;
        // True only when the target is a stored page. With 3 pages at position 2, +1 gives
        // position 3, the trailing page, so the result is false.
        return (target >= 0 && getPageType(target) == PageMarginKind.NORMAL);
    }
    
    public boolean isLastPage() {
        // The trailing add-page position is count − 1.
        return pager.getCurrentItem() == getCount() - 1;
    }
    
    /**
     * Adds the view to the layout of the current page
     */
    public void addViewToCurrentPage(View view, ViewGroup.LayoutParams params){
        // The current position must have an instantiated layout, since getLayoutAt returns null
        // otherwise.
        getLayoutAt(pager.getCurrentItem()).addView(view, params);
    }
    
    /**
     * Edit-mode pager handling 
     */
    /**
     * Enable editing mode of pager
     */
    public void enterEditMode() {
        // Does nothing if already editing. Otherwise the overlays on every instantiated page turn
        // visible with any animation cleared, and only the current page's overlay fades in.
        if (mode != EditingFlag.EDITING) {
            mode = EditingFlag.EDITING;
            
            View overlay;
            
            for (FrameLayout item: pageLayouts.values()) {
                overlay = item.findViewById(R.id.edit_overlay);
                overlay.setAnimation(null);
                overlay.setVisibility(View.VISIBLE);
            }
            
            FrameLayout currentLayout = getLayoutAt(pager.getCurrentItem());
            
            if (currentLayout != null) {
                overlay = currentLayout.findViewById(R.id.edit_overlay);
                overlay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_fade_in));
            }
        }
    }
    
    /**
     * Disable editing mode of pager
     */
    public void exitEditMode() {
        // Leaves edit mode and drops the selection whether or not edit mode was on.
        mode = EditingFlag.NONE;
        // Hides the handles of the selected sticker, when one is selected.
        if (selectedSticker != null) {
            selectedSticker.hideHandles();
        }
        selectedSticker = null;
        
        View overlay;
        
        for (Long key: pageLayouts.keySet()) {
            FrameLayout layout = pageLayouts.get(key);
            // Layouts carrying the add button keep their overlay, matching bindPage, which shows
            // it on the trailing page in every mode.
            if (layout.findViewWithTag("main_add_plus") == null) {
                overlay = layout.findViewById(R.id.edit_overlay);
                overlay.setAnimation(null);
                overlay.setVisibility(View.GONE);
            }
            
        }
        
        // The current page's overlay then plays the fade-out.
        View currentLayout = getLayoutAt(pager.getCurrentItem());
        if (currentLayout != null) {
            overlay = currentLayout.findViewById(R.id.edit_overlay);
            overlay.startAnimation(AnimationUtils.loadAnimation(context, R.anim.animation_fade_out));
        }
    }
    
    /*
     * Event handler for sticker
     */
    @Override
    public void onStickerTapped(BaseStickerView targetSticker) {
        // This and the other gesture callbacks pass the event on unchanged to stickerListener, and
        // drop it while none is set.
        if (stickerListener != null) {
            stickerListener.onStickerTapped(targetSticker);
        }
    }

    
    @Override
    public void onStickerDragStart(BaseStickerView targetSticker) {
        // The selection is recorded, and the event forwarded, only for stickers whose page has a
        // layout.
        if (pageLayouts.containsKey(targetSticker.getSticker().getPageId())) {
            selectedSticker = targetSticker;
            
            if (stickerListener != null) {
                stickerListener.onStickerDragStart(targetSticker);
            }
        }
    }

    @Override
    public void onStickerDragEnd(BaseStickerView targetSticker) {
        Board page = getCurrentPageItem();
        // A sticker dropped while another page is showing is reassigned to the current page and
        // re-filed. On the trailing page that id is -99999, which has no map, so the view ends up
        // in no map.
        if (targetSticker.getSticker().getPageId() != page.getId()) {
            targetSticker.getSticker().setPageId(page.getId());
            
            removeCachedSticker(targetSticker.getStickerId());
            cacheSticker(targetSticker);
        }
        
        if (stickerListener != null) {
            stickerListener.onStickerDragEnd(targetSticker);
        }
    }

    @Override
    public void onStickerRotated(BaseStickerView targetSticker) {
        if (stickerListener != null) {
            stickerListener.onStickerRotated(targetSticker);
        }
    }
    
    @Override
    public void onStickerScaled(BaseStickerView targetSticker) {
        if (stickerListener != null) {
            stickerListener.onStickerScaled(targetSticker);
        }
    }
    
    @Override
    public void onStickerDeleted(BaseStickerView targetSticker) {
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(targetSticker);
        }
    }

    @Override
    public void onStickerEdited(BaseStickerView targetSticker) {
        if (stickerListener != null) {
            stickerListener.onStickerEdited(targetSticker);
        }
    }

    @Override
    public void onStickerCopied(BaseStickerView targetSticker) {
        if (stickerListener != null) {
            stickerListener.onStickerCopied(targetSticker);
        }
    }
    
    @Override
    public void onStickerScaledAt(BaseStickerView stickerView, int pageOffset) {
        if (stickerListener != null) {
            stickerListener.onStickerScaledAt(stickerView, pageOffset);
        }
    }
    
    @Override
    public void onStickerDragStartAt(BaseStickerView targetSticker, int pageOffset) {
        if (stickerListener != null) {
            stickerListener.onStickerDragStartAt(targetSticker, pageOffset);
        }
    }

    @Override
    public void onStickerDragEndAt(BaseStickerView targetSticker, int pageOffset) {
        if (stickerListener != null) {
            stickerListener.onStickerDragEndAt(targetSticker, pageOffset);
        }
    }

    @Override
    public void onStickerTappedAt(BaseStickerView targetSticker, int pageOffset) {
        if (stickerListener != null) {
            stickerListener.onStickerTappedAt(targetSticker, pageOffset);
        }
    }
    
    public void hideCurrentPageChrome() {
        // With awake false, the title is hidden only when the page name is blank.
        hidePageChrome(getCurrentLayout(), getCurrentPageItem(), false);
    }
    
    public void showCurrentPageChrome() {
        showPageChrome(getCurrentLayout(), getCurrentPageItem(), false);
    }
    
    public void refreshImageStickers() {
        // Resyncs the position of every image sticker view on every instantiated page.
        for (HashMap<Long, BaseStickerView> stickerMap: stickerMaps.values()) {
            for (Long key: stickerMap.keySet()) {
                if (stickerMap.get(key) instanceof ImageStickerView) {
                    ImageStickerView sticker = (ImageStickerView) stickerMap.get(key);
                    sticker.syncStickerPosition();
                }
            }
        }
    }
    
    public void refreshMemoStickers() {
        for (HashMap<Long, BaseStickerView> stickerMap: stickerMaps.values()) {
            for (Long key: stickerMap.keySet()) {
                BaseStickerView stickerView = stickerMap.get(key);
                // Only views still loading their resources get their background reapplied, and
                // memos also get their font.
                if (stickerView.isResourceLoading()) {
                    if (stickerView instanceof MemoStickerView) {
                        ((MemoStickerView) stickerView).setBaseBackgroundResource();
                        ((MemoStickerView) stickerView).setFont();
                    } else if (stickerView instanceof StampStickerView) {
                        ((StampStickerView) stickerView).setBaseBackgroundResource();
                    }
                }
            }
        }
    }
    
    public void refreshPageSize() {
        // placeSticker and createStickerView read these fields on each call; this replaces both
        // with the pager's current sizes.
        pageSize = pager.getSize();
        pageSizeDar = pager.getSizeCompatibleWithDAR();
    }
    
    public Point getPageSize() {
        return pageSize;
    }
    
    public Point getPageSizeDar() {
        return pageSizeDar;
    }
    
    /**
     * Get stickerview from the page in front, using sticker id
     * @param targetStickerId
     * @return
     */
    public BaseStickerView getStickerViewById(long targetStickerId) {
        // Only the page at the current position is searched. On the trailing page, its -99999 id
        // has no map, so null is returned.
        if (stickerMaps.containsKey(getCurrentPageItem().getId())) {
            return stickerMaps.get(getCurrentPageItem().getId()).get(targetStickerId);
        } else {
            return null;
        }
    }
    
    /**
     * Get stickerview in which sticker is attached to
     * @param sticker
     * @return
     */
    public BaseStickerView getStickerView(Sticker sticker) {
        if (stickerMaps.containsKey(sticker.getPageId())) {
            return stickerMaps.get(sticker.getPageId()).get(sticker.getId());
        } else {
            return null;
        }
    }
    
    /**
     * Marks the sticker views with the given id as sent
     * @param targetStickerId
     */
    public void markStickerSent(long targetStickerId){
        // Every page map that holds the id is updated.
        for (HashMap<Long, BaseStickerView> stickerMap: stickerMaps.values()) {
            if (stickerMap.containsKey(targetStickerId)) {
                BaseStickerView stickerView = stickerMap.get(targetStickerId);
                if (stickerView != null) {
                    stickerView.setStatusSucceed();
                    // Clears the failed mark, then shows the sending state until the reply to the
                    // retried update completes it.
                    stickerView.setStatusSending();
                }
            }
        }
    }

    public static void hidePageChrome(FrameLayout layout, Board page, boolean awake) {
        // Hides every sticker child of the layout and the page number. The title sits in the
        // layout's parent and is hidden only when the page name is blank or awake is true. A null
        // layout is ignored.
        if (layout != null) {
            View child;
            for (int i = 0; i < layout.getChildCount(); ++i) {
                child = layout.getChildAt(i);
                if (child instanceof BaseStickerView) {
                    ((BaseStickerView) child).setStatusHide();
                }
            }
            
            if(StringChecks.isNullOrBlankText(page.getName()) || awake){
                final View pageTip = ((ViewGroup) layout.getParent()).findViewById(R.id.board_title);
                pageTip.setAnimation(null);
                pageTip.setVisibility(View.INVISIBLE);
            }
            
            final View pageNumberContainer = layout.findViewById(R.id.page_number);
            pageNumberContainer.setVisibility(View.INVISIBLE);
        }
    }

    public static void showPageChrome(FrameLayout layout, Board page, boolean awake) {
        // Mirror of hidePageChrome, with the same rule for when the title is affected.
        if (layout != null) {
            View child;
            for (int i = 0; i < layout.getChildCount(); ++i) {
                child = layout.getChildAt(i);
                if (child instanceof BaseStickerView) {
                    ((BaseStickerView) child).setStatusShow();
                }
            }
            
            if(StringChecks.isNullOrBlankText(page.getName()) || awake){
                final View pageTip = ((ViewGroup) layout.getParent()).findViewById(R.id.board_title);
                pageTip.setVisibility(View.VISIBLE);
            }
            
            final View pageNumberContainer = layout.findViewById(R.id.page_number);
            pageNumberContainer.setVisibility(View.VISIBLE);
        }
    }
}
