/*
 * Merges a comment list fetched by CommentManager.fetchCommentRange into local storage and the
 * manager's in-memory list, then posts a stickerCommentUpdated event carrying the manager's page
 * id.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

final class CommentSyncCallback extends ApiCallback {
    private CommentManager manager;

    CommentSyncCallback(CommentManager manager, Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
        if (response.hasKey("comments")) {
            CommonReadableArray comments = response.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommonReadableObject commentObj = comments.getObjectAt(i);
                BoardPost comment = new BoardPost(commentObj);
                // Every fetched comment is saved, but only those written by other users are
                // upserted; the current user's own comments reach the list through postComment.
                manager.saveComment(comment);
                if (comment.getAuthor() != UserSettings.getInstance().getUserId()) {
                    manager.upsertComment(comment);
                }
                // Takes the id of the last array element as the new watermark, so the order the
                // server returns matters; updateLatestId ignores it if it is lower.
                if (i == comments.size() - 1) {
                    manager.updateLatestId(comment.getId());
                }
            }
            // Posted whenever the key exists, even for an empty array; without the key nothing is
            // posted, yet true is still returned.
            NotificationCenter.getInstance().postEventWithData(NotificationEvents.stickerCommentUpdated, Long.valueOf(manager.pageId));
        }
        return true;
    }
}
