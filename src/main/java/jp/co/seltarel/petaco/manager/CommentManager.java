/*
 * Keeps one board page's comments in memory, seeded from CommentStore, and moves them between that
 * list, local storage and the server. A new comment goes through createComment, then postComment,
 * which lists it at once and sends it through ServerApi; CommentPostCallback later rewrites that
 * same object with the server's data and saves it. Fetches run through CommentSyncCallback, which
 * saves and merges the results. latestId is the shared watermark: set at load, raised afterwards
 * only by updateLatestId, and used as the since id for fetches.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import java.util.List;

import jp.co.seltarel.petaco.dao.CommentStore;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.util.IOTaskQueue;

public final class CommentManager {

    private List<BoardPost> comments;
    long boardId;
    long pageId;
    /**
     * Lower bound for the next fetch; 0 means no comment is known yet, and fetchCommentsSince then
     * sends no since_id at all.
     */
    private long latestId = 0;

    public CommentManager(long boardId, long pageId) {
        this.boardId = boardId;
        this.pageId = pageId;
        this.comments = CommentStore.load(boardId, pageId);
        // Treats the last stored entry as the newest: a last id of 41 gives latestId 42, so the
        // first fetch starts from 42.
        if (comments.size() > 0) {
            latestId = comments.get(comments.size() - 1).getId() + 1;
        }
    }

    public final BoardPost createComment(String text, long itemId) {
        BoardPost comment = new BoardPost();
        // create temporal id
        comment.setId(-System.currentTimeMillis());
        comment.setBoardId(boardId);
        comment.setStickerId(pageId);
        comment.setContent(text);
        comment.setCreatedAt(System.currentTimeMillis());
        comment.setAuthor(UserSettings.getInstance().getUserId());
        // -1 means no item; sendComment likewise omits item_id when getItemId() returns -1.
        if (itemId != -1) {
            comment.setItemId(itemId);
        }
        return comment;
    }

    public final BoardPost postComment(Handler handler, BoardPost comment) {
        // Listed before the request so it can be shown while the post is in flight; the callback
        // later mutates this same instance, so no second entry appears.
        upsertComment(comment);
        CommentPostCallback callback = new CommentPostCallback(this, handler, comment);
        ServerApi.getInstance().sendComment(callback, comment);
        return comment;
    }

    /**
     * Matches by id only and copies the fields onto the listed object, keeping its identity for
     * anyone holding getComments(); a comment with no matching id is appended.
     */
    final void upsertComment(BoardPost comment) {
        boolean exists = false;
        for (BoardPost current : comments) {
            if (current.getId() == comment.getId()) {
                current.setId(comment.getId());
                current.setBoardId(comment.getBoardId());
                current.setStickerId(comment.getStickerId());
                current.setItemId(comment.getItemId());
                current.setContent(comment.getContent());
                current.setAuthor(comment.getAuthor());
                current.setCreatedAt(comment.getCreatedAt());
                current.setUpdatedAt(comment.getUpdatedAt());
                exists = true;
                break;
            }
        }
        if (!exists) {
            comments.add(comment);
        }
    }

    public final void saveComment(BoardPost comment) {
        IOTaskQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CommentStore.save(comment);
            }
        });
    }

    /**
     * Returns the live list, so changes made through it reach the manager directly.
     */
    public final List<BoardPost> getComments() {
         return comments;
    }

    public final void removeComment(BoardPost comment) {
        comments.remove(comment);
    }

    public final void fetchComments(Handler handler, long boardId) {
        fetchCommentRange(handler, boardId, latestId);
    }

    /**
     * The boardId parameter fills the sticker slot of the request URL, while the field
     * this.boardId names the board.
     */
    public final void fetchCommentRange(Handler handler, long boardId, long sinceId) {
        CommentSyncCallback callback = new CommentSyncCallback(this, handler);
        ServerApi.getInstance().fetchCommentsSince(callback, this.boardId, boardId, sinceId);
    }

    public final void fetchMissingComments(BoardPost comment) {
        // Runs before updateLatestId in CommentPostCallback: with latestId 42 and a posted comment
        // given id 45, this fetches from 42 onward; once latestId has been raised to 45 the check
        // fails. No handler is passed.
        if (comment.getId() != 1 && latestId < comment.getId()) {
            fetchCommentRange(null, comment.getStickerId(), latestId);
        }
    }

    /**
     * Only ever raises the watermark, so an older id arriving late does not move later fetches
     * backwards.
     */
    void updateLatestId(long commentId) {
        if (latestId < commentId) {
            latestId = commentId;
        }
    }
}
