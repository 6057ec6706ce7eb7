/*
 * Background task that saves one comment through CommentStore.save; the manager argument is
 * accepted but not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.CommentStore;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

/**
 * 保存comment
 */
class CommentManager$3 extends IOTaskQueue$NamedRunnable
{
    private BoardPost comment;

    CommentManager$3(final CommentManager CommentManager2, final BoardPost comment) {
        this.comment = comment;
    }

    @Override
    public void run() {
        CommentStore.save(this.comment);
    }
}
