package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.UniqueStickerList;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.ApiResultCode;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.net.ReadableException;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.json.JSONException;

/**
 * Manages operations related to pages
 */
public final class PageManager {
	
	/**
	 * The current Book Id
	 */
	long bookId = 0;
	
	/**
	 * Contains pages by page id
	 */
	private Map<Long, Board> pagesById;
	
	/**
	 * Contains sorted list of pages
	 */
	private ArrayList<Board> sortedPages;
	
	/**
	 * Contains stickers by page
	 */
	Map<Long, UniqueStickerList> stickersByPage;
	
	/**
	 * The pending pages
	 */
	private Map<Long, Boolean> pendingPages;
	
	/**
	 * The deferred stickers
	 */
	private HashMap<Long, Sticker> deferredStickers;
	
	/**
	 * The registered listeners
	 */
	private HashMap<Object, ChangeListener> listeners;
	
	/**
	 * Constructor
	 * @param bookId The book id
	 */
	public PageManager(long bookId) {
		
		this.bookId = bookId;
		pagesById = new HashMap<Long, Board>();
		sortedPages = new ArrayList<Board>();
		stickersByPage = new HashMap<Long, UniqueStickerList>();
		pendingPages = new HashMap<Long, Boolean>();
		deferredStickers = new HashMap<Long, Sticker>();
		listeners = new HashMap<Object, ChangeListener>();
	
		loadPages();
	}
	
	/**
	 * Loads pages
	 */
	private void loadPages() {
		
		List<Board> pages = PageAccess.listPagesByBoard(bookId);
		
		// Both collections are replaced rather than cleared, so lists handed out earlier by
		// getPages keep their old contents.
		pagesById = new HashMap<Long, Board>();
		sortedPages = new ArrayList<Board>();
		
		for (Board v : pages) {
			pagesById.put(v.getId(), v);
		}
		
		// Pages whose position is unset stay in pagesById but are left out of the sorted list.
		rebuildSortedPages();

	}
	
	/**
	 * Finds the sticker by its id
	 * @param stickerId The sticker id
	 * @return The Sticker object if found, null otherwise
	 */
	public final Sticker findSticker(long stickerId) {
		
		// Linear search over every page's list; the first page holding the id wins if it appears
		// in more than one.
		for(UniqueStickerList list : stickersByPage.values()) {
			
			Sticker sticker = list.getById(stickerId);
			
			if(sticker != null) {
				return sticker;
			}
		}
		
		return null;
	}
	
    /**
     * Adds change listener
     * @param owner The change listener's owner
     * @param listener The change listener
     */
    public final void addListener(Object owner, ChangeListener listener) {

        listeners.put(owner, listener);
    }

    /**
     * Removes the change listener that was defined by the user
     * @param owner The change listener's owner
     */
    public final void removeListener(Object owner) {

        if (listeners.containsKey(owner)) {
            listeners.remove(owner);
        }
    }
	
    /**
     * Updates the sticker data
     * @param sticker The sticker being updated
     */
	public final void updateSticker(Sticker sticker) {
		// The old sticker is looked up before the new one is stored, because after storing,
		// findSticker could return the updated copy.
		long newPageId = sticker.getPageId();
		Sticker oldSticker = findSticker(sticker.getId());
		
		if (stickersByPage.containsKey(newPageId)) {
			// While a page is pending, updates are parked by sticker id and replayed in
			// clearPending; a later update for the same id replaces the earlier one.
			if (isPending(newPageId)) {
				deferredStickers.put(sticker.getId(), sticker);
			} else {
				UniqueStickerList stickersInPage = stickersByPage.get(newPageId);
				// A done sticker is removed instead of stored, so finished stickers never stay in
				// a page list.
				if (sticker.isDone()) {
					stickersInPage.removeById(sticker.getId());
				} else {
					stickersInPage.addOrReplace(sticker);
				}
			}
		}
		
		// A sticker that moved pages is removed from its old page, unless that page is pending, in
		// which case the old list keeps it.
		if (oldSticker != null && oldSticker.getPageId() != newPageId && !isPending(oldSticker.getPageId())) {
			UniqueStickerList stickersOnOld = stickersByPage.get(oldSticker.getPageId());
			if (stickersOnOld != null) {
				stickersOnOld.removeById(sticker.getId());
			}
		}
	}
	
	/**
	 * Orders the page list by position
	 */
	public final void sortByPosition() {
		
		Collections.sort(sortedPages, new PagePositionComparator());
	}

    /**
     * Gets page by its id
     * @param id The page id
     * @return The page object
     */
    public final Board getPage(long id) {

        return pagesById.get(id);
    }

    /**
     * Gets all page data
     * @return The list of pages
     */
    public final List<Board> getPages() {

        return sortedPages;
    }
    
    /**
     * Sorts the page list with the TimeComparator
     */
    public final void sortByPageNumber() {
    	
    	Collections.sort(sortedPages, new TimeComparator());
    }

    /**
     * Rebuilds the pages list
     */
    private void rebuildSortedPages() {

        // A new list is built each time, so callers holding the result of getPages do not see the
        // rebuild.
        sortedPages = new ArrayList<Board>();

        for (Board page : pagesById.values()) {

            if (!page.isPositionUnset()) {
                sortedPages.add(page);
            }
        }

        sortByPosition();
    }

    /**
     * Gets the number of pages with an unread count above zero
     * @return The number of edited pages
     */
    public final int countEditedPages() {
        
        int result = 0;
        for (Board v : pagesById.values()) {
            if (v.getUnreadCount() > 0) {
                ++result;
            }
        }
        
        return result;
    }

    /**
     * Gets the number of pages with unread stickers, the count the drawer's Pages cell shows
     * @return The number of edited pages
     */
    public final int getCount() {

        return countEditedPages();
    }
	
	/**
	 * Fetches page changes from the server and applies them
	 * 
	 * @param callbackHandler The callback handler
	 * @param boardId The board id
	 */
	public final void fetchPageStickers(Handler callbackHandler, long boardId) {
		
		ApiCallback callback = new ApiCallback(callbackHandler) {
			
			@Override
			public boolean onSuccess(CommonReadableObject result)
					throws DataNotFoundException, DataTypeMismatchException,
					JSONException {
				
				applyPageResponse(result);
				
				return true;
			}
		};
		
		ServerApi.getInstance().fetchBoardMembersSince(callback, bookId, boardId);
	}
	
	/**
	 * Handles page response
	 * @param result The response data
	 */
	public final void applyPageResponse(CommonReadableObject result) throws DataNotFoundException, DataTypeMismatchException, JSONException {
		
		boolean positionsMoved = false;
		
		if (result.hasKey("pages")) {
			CommonReadableArray pages = result.getArray("pages");
			
			// Each page is checked for a moved position before savePage, because savePage copies
			// the new position onto the stored page.
			for(int i = 0; i < pages.size(); i++) {
				
				CommonReadableObject pageObject = 
						pages.getObjectAt(i);
				Board page = new Board(pageObject);
				
				if (pagesById.containsKey(page.getId())) {
					if (pagesById.get(page.getId()).getPosition() != page.getPosition()) {
						positionsMoved = true;
					}
				}
				savePage(page, true);
			}
		}
		
		// page_positions is read even when no pages key is present, so the response must always
		// carry it.
		applyPagePositions(result.getArray("page_positions"), positionsMoved);
	}
	
	/**
	 * Parses the page data
	 * @param object The page data
	 * @return The Page object
	 */
	private Board parsePage(CommonReadableObject object) throws DataNotFoundException, DataTypeMismatchException, JSONException {
		
		Board page = new Board(object);
		
		savePage(page, true);
		return page;
	}

    /**
     * Saves page contents
     * @param page The page being saved
     * @param notify Whether the notification must be posted
     */
    private void savePage(Board page, boolean notify) {

        // A muted page is treated as removed: it leaves both collections and loses its thumbnail.
        if (page.isMuted()) {

            removePage(page);
            
            PageThumbnailManager.getInstance().deleteThumbnail(page);
            
            if (notify) {
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, page);
            }

        } else {

            if (pagesById.containsKey(page.getId())) {

                Board oldPage = pagesById.get(page.getId());
                oldPage.copyFrom(page);

                if (notify) {
                    NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, oldPage);
                }

            } else {
                // A page new to pagesById is not added to sortedPages here; it appears only after
                // rebuildSortedPages.
                pagesById.put(page.getId(), page);
            }
        }
        
        // The cache update runs on the IO queue after the in-memory change, even when notify is
        // false.
        notifyPageChanged(page);
    }

    /**
     * Removes page
     * @param page The page being removed
     */
    private void removePage(Board page) {

        pagesById.size();

        if (pagesById.containsKey(page.getId())) {
            pagesById.remove(page.getId());

            ListIterator<Board> iter = sortedPages.listIterator();
            while (iter.hasNext()) {
                if (iter.next().getId() == page.getId()) {
                    iter.remove();

                    break;
                }
            }
        }
    }

    /**
     * Notifies the page has changed
     * @param page The page that was changed
     */
    private void notifyPageChanged(final Board page) {
        
        IOTaskQueue.getInstance().post(new Runnable() {
            
            @Override
            public void run() {
                
                PageAccess.savePage(page);
            }
        });
    }
    
    /**
     * Applies the page position to the pages
     * @param pagePositions The new pages positions
     * @param changed Whether there are changes or not
     */
    private void applyPagePositions(CommonReadableArray pagePositions, boolean changed) throws DataNotFoundException, DataTypeMismatchException {

        for (int position = 0; position < pagePositions.size(); position++) {
            
            long id = pagePositions.getLongAt(position);

            Board page = pagesById.get(id);
            if (page == null) {

                continue;
            }

            // The array index is the position, so ids in page_positions must be in display order,
            // e.g. [7, 3] puts page 7 at 0 and page 3 at 1.
            if (page.getPosition() != position) {
                changed = true;

                page.setPosition(position);
                savePage(page, false);
            } else {

                // A page already at its position but missing from the sorted list, for example one
                // just created, still forces a rebuild.
                boolean has = false;
                for (Board check : sortedPages) {

                    if (check.getId() == id) {
                        has = true;
                        break;
                    }
                }

                if (!has) {
                    changed = true;
                }
            }
        }

        // Pages absent from page_positions are collected first and removed afterwards, because
        // removing while iterating pagesById.values() would throw ConcurrentModificationException.
        List<Board> deletePages = new ArrayList<Board>();
        for (Board page : pagesById.values()) {
            // containsPageId scans the whole array, so this loop is quadratic in the number of
            // pages.
            if (!containsPageId(pagePositions, page.getId())) {
                deletePages.add(page);

                changed = true;
            }
        }

        for (Board page : deletePages) {
            removePage(page);
        }

        if (changed) {
            rebuildSortedPages();

            notifyListeners();
        }
    }

    /**
     * Determines whether the page positions list contains the page ID
     * @param pagePositions The page positions
     * @param id The page id
     * @return true if the page positions list contains the page ID, false otherwise
     */
    private static boolean containsPageId(CommonReadableArray pagePositions, long id) {

        try {
            
            for(int i = 0; i < pagePositions.size(); i++) {
                
                if (id == Long.valueOf(pagePositions.getLongAt(i))) {
                    return true;
                }
            }

            return false;
        } catch (ReadableException e) {
            Logger.callerLocation(e);
        }

        return false;
    }
    
    /**
     * Notifies the listeners
     */
    private void notifyListeners() {

        for (ChangeListener listener : listeners.values()) {
            listener.onChanged();
        }
    }
    
    /**
     * Gets the number of pages
     * @return The number of pages
     */
    public final int getPageCount() {
        
        return sortedPages.size();
    }
    
    /**
     * Gets the page located at a given index
     * @param index The index of the page we are interested in
     * @return The Page object at a given index
     */
    public final Board getPageAt(int index) {
        
        // Index is into the sorted list, so pages with an unset position are never reachable here.
        return sortedPages.get(index);
    }
    
    /**
     * Duplicates a page
     * @param callback The callback to be invoked regarding the duplication request
     * @param page The page object to be duplicated
     * @param name The name of the new page
     * @param backgroundType The new page's background type
     */
    public final void duplicatePage(ApiCallback callback, Board page, String name, BackgroundType backgroundType) {
        
        Board newPage = new Board();
        
        if (backgroundType != null) {
            newPage.setBackground(backgroundType.getId());
        } else {
            newPage.setBackground(page.getBackground());
        }
        
        if (name != null) {
            newPage.setName(name);
        } else {
            newPage.setName(page.getName());
        }
        // The copy asks to sit right after the source page; the server's page_positions reply
        // decides the final order.
        newPage.setPosition(page.getPosition() + 1);
        
        saveNewPage(callback, newPage);
    }
    
    /**
     * Duplicates the page
     * @param callback The result callback
     * @param page The page to be duplicated
     */
    public final void duplicatePage(ApiCallback callback, Board page) {
        
        duplicatePage(callback, page, null, null);
    }
    
    /**
     * Duplicates the specified number of pages
     * @param callback The success callback
     * @param page The page to be duplicated
     * @param count The number of pages to be duplicated
     */
    public final void duplicatePages(ApiCallback callback, Board page, int count) {
        
        if (count > 0) {
            Board newPage = new Board();
            
            newPage.setBackground(page.getBackground());
            newPage.setName(page.getName());
            
            // Copies are created one at a time, each request starting only after the previous
            // succeeds; a failure stops the chain. The copies carry no position.
            saveNewPage(new ApiCallback(callback) {
                
                @Override
                public boolean onSuccess(CommonReadableObject result) {
                    
                    duplicatePages(callback, page, count - 1);
                    
                    return true;
                }
            }, newPage);
        }
    }
    
    /**
     * Saves new page data on server
     * @param callback The success handler
     * @param page The page to be saved
     */
    private void saveNewPage(Handler callback, final Board page) {
        
        ApiCallback serverCallback = new ApiCallback(callback) {
            
            @Override
            public boolean onSuccess(CommonReadableObject result)
                    throws DataNotFoundException, DataTypeMismatchException,
                    JSONException {
                
                Board newPage = parsePage(result.getObject("page"));
                
                // Passing true forces a rebuild and a listener notification so the new page shows
                // up in the sorted list.
                applyPagePositions(result.getArray("page_positions"), true);
                
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageCreated, newPage);
                
                return true;
            }
            
            @Override
            public boolean onError(String message, int code) {
                
                switch(ApiResultCode.fromCode(code)) {
                
                    case MaxValueError:
                        // When the server reports the page limit, the alert is shown and the error
                        // is treated as handled.
                        DialogUtil.showAlert(AppGlobalApplication.getInstance().getResources().getString(R.string.alert_you_can_add_up_to_x_pages), null);
                        return true;
                    default: break;
                
                }
                
                return super.onError(message, code);
            }
        };
                
        ServerApi.getInstance().createPage(serverCallback, bookId, page);
    }
    
    /**
     * Renames the specified page
     * @param pageId The id of the page being renamed
     * @param name The new name
     * @param backgroundType the new background type
     */
    public final void renamePage(final long pageId, final String name, final BackgroundType backgroundType) {
        
        final Board page = getPage(pageId);
        
        if (page != null) {
            
            final String oldName = page.getName();
            // The old values are saved so the optimistic local change can be rolled back when the
            // server rejects it.
            final int oldBackground = page.getBackgroundType().getId();
            
            page.setName(name);
            
            // backgroundType must not be null here, unlike in duplicatePage.
            page.setBackground(backgroundType.getId());
            
            NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, page);
            
            ApiCallback callback = new ApiCallback((Handler) null) {
                
                @Override
                public boolean onSuccess(CommonReadableObject result)
                        throws DataNotFoundException, DataTypeMismatchException,
                        JSONException {
                    
                    parsePage(result.getObject("page"));
                    
                    return true;
                }
                
                @Override
                public boolean onError(String message, int code) {
                    
                    // Every error rolls back the local name and background.
                    page.setName(oldName);
                    page.setBackground(oldBackground);
                    NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, page);
                    
                    switch(ApiResultCode.fromCode(code)) {
                    
                        // For InvalidParams the message is shown and the error is treated as
                        // handled.
                        case InvalidParams:
                            DialogUtil.showMessage(R.string.alert_failed_because_invalid_time);
                            return true;
                        default: break;
                    
                    }
                    
                    return super.onError(message, code);
                }
            };
            
            ServerApi.getInstance().updatePage(callback, bookId, page);
        }
    }
	
	/**
	 * Resets the unread count of the page to 0
	 * @param pageId The page id
	 */
	public final void resetPage(final long pageId) {
		
		Board board = getPage(pageId);
		
		board.setUnreadCount(0);
		
		NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, board);
		
		notifyPageChanged(board);
	}
	
	/**
	 * Gets the sticker object by given page object
	 * @param page The page we would get the objects from
	 * @return List of sticker objects
	 */
	public final UniqueStickerList getStickersFor(Board page) {
		
		return stickersByPage.containsKey(page.getId()) ? stickersByPage.get(page.getId()) : new UniqueStickerList();
	}
	
	/**
	 * Gets the cached stickers of the page that arrived or changed since they were last seen
	 * @param page The page
	 * @return The stickers whose arrival status is not NONE
	 */
	public final UniqueStickerList getUpdatedStickers(Board page) {
		
		UniqueStickerList result = new UniqueStickerList();
		
		for (Sticker sticker : getStickersFor(page)) {
			if (sticker.getArrivalStatus() != PostStatus.NONE) {
				result.add(sticker);
			}
		}
		
		return result;
	}
	
	/**
	 * Fetches the page with the stickers information
	 * @param callback The callback that gets notified of the operation
	 * @param pageId The page id
	 */
	public final void fetchPageWithStickers(Handler callback, long pageId) {
		
		final Board page = getPage(pageId);
		
		// The stickers are read on the IO queue, then merged into the list and published into
		// stickersByPage on the main thread.
		final UniqueStickerList stickers = getStickersFor(page);
		final UniqueStickerList loaded = new UniqueStickerList();
		
		IOTaskQueue.getInstance().postWithCallback(new Runnable() {
			
			@Override
			public void run() {
				
				List<Sticker> stickerObjects = StickerAccess.listRecent(bookId, page.getId());
				
				if (stickerObjects != null) {
					for (Sticker v : stickerObjects) {
						loaded.addOrReplace(v);
					}
				}
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				
				for (Sticker v : loaded) {
					stickers.addOrReplace(v);
				}
				// Publishing replaces any list stored for this page while the load was running.
				stickersByPage.put(page.getId(), stickers);
				IOTaskQueue.postToMainThread(new PageManager$7(PageManager.this, callback));
			}
		});
	}
	
	/**
	 * Removes the cached stickers of the page at a given position
	 * @param position The position to remove the stickers from
	 */
    public final void removeStickersAt(int position) {

        Board page = getPageAt(position);
        
        if(stickersByPage.containsKey(page.getId())) {    
            stickersByPage.remove(page.getId());
        }
    }
    
    /**
     * Gets the stickers iterator
     * @param pageId The page id
     * @return The Sticker iterator
     */
    public final Iterator<Sticker> iterateStickers(long pageId) {

        return stickersByPage.containsKey(pageId) ? stickersByPage.get(pageId).listIterator() : null;
    }
	
	/**
	 * Marks the page pending
	 * @param pageId Marks the page with the given id page to be a pending one
	 */
	public final void markPending(long pageId) {
		
		pendingPages.put(pageId, true);
	}
	
	/**
	 * Clears pending page
	 * @param pageId The page id
	 */
	public final void clearPending(long pageId) {
		
		if (isPending(pageId)) {
			// The flag is set to false before replay, because updateSticker would otherwise defer
			// the stickers again.
			pendingPages.put(pageId, false);
			ArrayList<Long> clearedStickers = new ArrayList<Long>();
			
			for (Sticker sticker : deferredStickers.values()) {
				if (sticker.getPageId() == pageId) {
					updateSticker(sticker);
					NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardStickerRedraw, sticker);
		
					clearedStickers.add(sticker.getId());
				}
			}
			
			// Ids are collected and removed after the loop, since removing from deferredStickers
			// during the iteration would throw.
			if (clearedStickers.size() > 0) {
				for (Long stickerId : clearedStickers) {
					deferredStickers.remove(stickerId);
				}
			}
		}
	}
	
	/**
	 * Determines if the page is pending or not
	 * @param pageId The page id
	 * @return true if the page is pending, false otherwise
	 */
	public final boolean isPending(long pageId) {
		
		return (pendingPages.containsKey(pageId) && pendingPages.get(pageId));
	}
	
	/**
	 * Syncs changes to the server
	 * 
	 * @param callback The callback handler that gets notified of the changes
	 * @param pagePositions The page positions
	 * @param deletions The pages that were deleted
	 */
	public final void syncChanges(Handler callback, PagePositionList pagePositions, IdList deletions) {
		
		// When both kinds of change exist, positions go first and deletions are pushed only after
		// the position request succeeds.
		if (pagePositions.size() > 0 && deletions.size() > 0) {
			ApiCallback cb = new ApiCallback() {
				
				@Override
				public boolean onSuccess(CommonReadableObject result) {
					
					pushDeletions(callback, deletions);
					
					return false;
				}
			};
			
			pushPositions(cb, pagePositions);
			
		} else if (pagePositions.size() > 0) {
			pushPositions(callback, pagePositions);
			
		} else if (deletions.size() > 0) {
			pushDeletions(callback, deletions);
		}
	}
	
	/**
	 * Pushes the page positions
	 * @param callback The callback that gets informed on the pushing of page positions
	 * @param pagePositions The page position list 
	 */
	private void pushPositions(Handler callback, final PagePositionList pagePositions) {
		
		ApiCallback success = new ApiCallback(callback) {
			
			@Override
			public boolean onSuccess(CommonReadableObject result)
					throws DataNotFoundException, DataTypeMismatchException {
				
				CommonReadableArray pagePositions = 
						result.getArray("page_positions");
				
				applyPagePositions(pagePositions, false);
				
				return true;
			}
			
			@Override
			public boolean onError(String message, int code) {
				
				switch(ApiResultCode.fromCode(code)) {
				
					case InvalidParams:
					case NotFoundError:
						DialogUtil.showMessage(R.string.alert_failed_because_invalid_time);
						return true;
					default: break;
				}
				
				return super.onError(message, code);
			}
		};
		
		ServerApi.getInstance().reorderPages(success, bookId, pagePositions.toJson());
	}
	
	/**
	 * Deletes pages 
	 * 
	 * @param callback The callback handler that gets notified as the pages are deleted by the server
	 * @param deletions The list of page ids to be deleted
	 */
	private void pushDeletions(Handler callback, final IdList deletions) {
		
		ApiCallback success = new ApiCallback(callback) {
			
			@Override
			public boolean onSuccess(CommonReadableObject result)
					throws DataNotFoundException, DataTypeMismatchException {
				
				for(long pageId : deletions.getIds()) {
					
					Board page = getPage(pageId);
					
					// Status 1 is what this code sets for a deleted page before saving it.
					page.setStatus(1);
					
					savePage(page, true);
				}
				
				CommonReadableArray pagePositions = result.getArray("page_positions");
				
				// Passing true rebuilds the sorted list and notifies listeners even when no
				// position changed.
				applyPagePositions(pagePositions, true);
				
				return true;
			}
		};
		
		ServerApi.getInstance().deletePages(success, bookId, deletions.toJSONArray());
	}
	
	/**
	 * Deletes the page from the server
	 * @param page The page being deleted
	 */
	public final void deletePage(Board page) {
		
		IdList deleteObjects = new IdList();
		
		deleteObjects.add(page.getId());
		
		pushDeletions(new ApiCallback(1), deleteObjects);
	}

}
