/*
 * Background task that marks a board as read: it loads the board, sets its unread count to 0,
 * saves it and posts boardMetaUpdated with the loaded object.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * 标记最新消息为已读
 */
class BoardManager$13 extends IOTaskQueue$NamedRunnable
{
    private BoardManager2 owner;

    BoardManager$13(final BoardManager2 owner) {
        this.owner = owner;
    }

    /*
     * 读取boardManager中的boardId，设置未读消息为0
     * 将结果保存
     */
    @Override
    public void run() {
        // The board is looked up by id when the task runs, instead of using the owner's board
        // field.
        final Board board = BoardRepository.find(this.owner.getBoardId());
        board.setUnreadCount(0);
        BoardRepository.save(board);
        //向notification center发送信号
        NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardMetaUpdated, board);
    }
}
