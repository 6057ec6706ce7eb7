/*
 * Places one page's stickers onto its layout step by step. The adapter passes this handler to
 * fetchPageWithStickers. handleMessage then iterates the page's stickers, marks the page pending
 * so that non-refresh placeSticker calls skip it, and places one sticker per posted step. Loading
 * stops, with pending cleared, when the stickers run out, the iterator fails, or the page's layout
 * is gone. A normal finish also schedules a thumbnail 300 ms later.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class StickerLoadHandler extends Handler {
    private BoardPagerAdapter owner;
    private long pageId;
    
    StickerLoadHandler(BoardPagerAdapter parent, long pageId) {
        this.owner = parent;
        this.pageId = pageId;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // A null iterator means nothing is placed and the page is not marked pending.
        Iterator<Sticker> iterator = owner.getPageRepository().iterateStickers(pageId);
        if (iterator != null) {
            owner.getPageRepository().markPending(pageId);
            
            placeNextSticker(iterator);
        }
    }
    
    // Places the stickers of the page one at a time, posting the next step to the message queue
    void placeNextSticker(final Iterator<Sticker> iterator) {
        if (!iterator.hasNext()) {
            // refresh the page thumbnail after 300ms when all stickers are placed
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout layout = owner.getPageLayout(pageId);
                    Board page = owner.getPageRepository().getPage(pageId);
                    if (layout != null && page != null) {
                        PageThumbnailManager.getInstance().requestThumbnailNow(layout, page);
                    }
                }
            }, 300);
            
            // Pending is cleared at once, before the delayed thumbnail. The runnable rechecks
            // layout and page because the page may be destroyed within the 300 ms.
            owner.clearPending(pageId);
            
            return;
        }
        
        Sticker sticker = null;
        try {
            sticker = iterator.next();
        }catch(ConcurrentModificationException e){
            // The stickers changed during loading, so the remaining ones are not placed.
            Logger.warn(e);
            owner.clearPending(pageId);
            return;
        }
        
        // The page was destroyed in the meantime, so loading ends without placing this sticker.
        if (!owner.pageLayouts.containsKey(sticker.getPageId())) {
            owner.clearPending(pageId);
        } else {
            BaseStickerView stickerView = owner.placeSticker(sticker, true, true);
            
            // The selection is carried over to the rebuilt view. placeSticker may return null,
            // in which case no handles are shown.
            if (owner.selectedSticker != null && owner.selectedSticker.getStickerId() == sticker.getId()) {
                owner.selectedSticker = stickerView;
                if (stickerView != null) {
                    owner.selectedSticker.showHandles();
                }
            }
            
            Handler handler = new Handler();
            // Each step is posted with a 1 ms delay, returning to the message loop between
            // stickers.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    placeNextSticker(iterator);
                }
            }, 1);
        }
    }
}
