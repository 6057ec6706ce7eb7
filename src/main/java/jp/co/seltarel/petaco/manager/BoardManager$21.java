/*
 * Background task that merges an incoming sticker with the stored copy found by board id and
 * sticker id, using AsyncImageManager.merge, and writes the result back into the incoming object
 * through copyFrom. If the merged sticker is active and its page is in the owner's page cache,
 * that page takes the sticker's update time and gains one unread when another user made the edit.
 * The page is then announced with pageUpdated and saved.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/*
 * 与已保存的sticker合并，需要时更新所在page，然后交给BoardManager2处理
 */
class BoardManager$21 extends IOTaskQueue$NamedRunnable
{
    boolean notify;

    private Runnable callback;

    private Handler handler;

    private BoardManager2 owner;

    private Sticker sticker;

    BoardManager$21(final BoardManager2 owner, final Sticker sticker, final Handler handler, final boolean notify, final Runnable callback) {
        this.owner = owner;
        this.sticker = sticker;
        this.handler = handler;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Sticker findByBoardAndId = StickerAccess.findByBoardAndId(this.owner.getBoardId(), this.sticker.getId());
        this.sticker.copyFrom(AsyncImageManager.merge(this.sticker, findByBoardAndId));
        if (AsyncImageManager.isActive(this.sticker)) {
            final PageManager pageCache = this.owner.getPageCache();
            final Sticker sticker = this.sticker;
            final Board page = pageCache.getPage(sticker.getPageId());
            if (page != null) {
                page.setUpdatedAt(sticker.getUpdatedAt());
                // Edits by the current user do not count as unread; only a different editor id
                // adds one, so an unread count of 2 becomes 3.
                if (sticker.getEditorId() != UserSettings.getInstance().getUserId()) {
                    page.setUnreadCount(1 + page.getUnreadCount());
                }
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.pageUpdated, page);
                PageAccess.savePage(page);
            }
        }
        // Runs whether or not a page was updated, and passes the merged sticker, handler, notify
        // flag and callback on.
        BoardManager2.access$3800(this.owner, this.handler, this.sticker, this.notify, this.callback);
    }

}
