/*
 * Background task that saves the owner's board through BoardRepository.save and, when notify is
 * true, posts boardMetaUpdated with that board. The board is read from the owner when run
 * executes, not when the task is built.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/*
 * 保存board信息，需要时发送更新通知
 */
class BoardManager$11 extends IOTaskQueue$NamedRunnable
{
    boolean notify;

    BoardManager2 owner;

    BoardManager$11(final BoardManager2 owner, final boolean notify) {
        this.owner = owner;
        this.notify = notify;
    }

    @Override
    public void run() {
        BoardRepository.save(this.owner.board);
        if (this.notify) {
            NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardMetaUpdated, this.owner.board);
        }
    }
}
