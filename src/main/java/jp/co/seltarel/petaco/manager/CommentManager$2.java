/*
 * Background task that finds, within the owner's board, the sticker a comment belongs to. It
 * records the comment's creation time on that sticker as its commented-at value and saves it.
 */
package jp.co.seltarel.petaco.manager;

import java.util.concurrent.TimeUnit;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

/*
 * 将comment的创建时间记录到对应的sticker并保存
 */
class CommentManager$2 extends IOTaskQueue$NamedRunnable
{
    private BoardPost comment;

    private CommentManager owner;

    CommentManager$2(final CommentManager owner, final BoardPost comment) {
        this.owner = owner;
        this.comment = comment;
    }

    @Override
    public void run() {
        final Sticker findByBoardAndId = StickerAccess.findByBoardAndId(this.owner.boardId, this.comment.getStickerId());
        // The creation time is treated as milliseconds and converted to whole seconds with
        // truncation, so 1500 ms becomes 1.
        findByBoardAndId.setCommentedAt(TimeUnit.MILLISECONDS.toSeconds(this.comment.getCreatedAt()));
        StickerAccess.save(findByBoardAndId);
    }
}
