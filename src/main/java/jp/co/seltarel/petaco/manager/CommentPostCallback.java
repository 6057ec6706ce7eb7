/*
 * Handles the server's reply to ServerApi.sendComment for one comment that
 * CommentManager.postComment has already listed. On success it copies the returned comment onto
 * that same object, asks for comments that may have been posted in between, saves it, raises the
 * watermark and bumps the board update count on the IO queue. Two error codes get their own
 * messages; any other code is passed to ApiCallback.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import org.json.JSONException;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.ApiResultCode;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;

final class CommentPostCallback extends ApiCallback {
    private CommentManager manager;
    private BoardPost comment;

    CommentPostCallback(CommentManager manager, Handler handler, BoardPost comment) {
        super(handler);
        this.manager = manager;
        this.comment = comment;
    }

    @Override
    public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException, JSONException {
        CommonReadableObject resultComment = response.getObject("comment");
        // Updates the instance already held in the manager's list, so the listed entry now carries
        // the server's id and fields.
        comment.updateFrom(resultComment);
        // Must come before updateLatestId, which would otherwise lift latestId to this comment's
        // id and suppress the catch-up fetch.
        manager.fetchMissingComments(comment);
        manager.saveComment(comment);
        manager.updateLatestId(comment.getId());
        IOTaskQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Queued on IOTaskQueue, the same queue saveComment uses for CommentStore.save.
                ApiCache.getInstance().incrementBoardUpdate();
            }
        });
        return super.onSuccess(response);
    }

    @Override
    public final boolean onError(String requestId, int errorCode) {
        boolean isHandled;
        // For the two listed codes a message is shown and true marks the error as handled; every
        // other code falls through to ApiCallback's own handling.
        switch (ApiResultCode.fromCode(errorCode)) {
            case MaxValueError:
                isHandled = true;
                DialogUtil.showMessage(R.string.writeLimitOver);
                break;
            case InvalidParams:
                isHandled = true;
                DialogUtil.showMessage(R.string.unknownServerError);
                break;
            default:
                isHandled = super.onError(requestId, errorCode);
                break;
        }
        return isHandled;
    }
}
