/*
 * Background task that calls BoardRepository.revert with the owner's board id and the stored id;
 * the board id is read from owner.board when the task runs.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class BoardManager$20 extends IOTaskQueue$NamedRunnable
{
    private long id;

    private BoardManager2 owner;

    BoardManager$20(final BoardManager2 owner, final long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        BoardRepository.revert(this.owner.board.getId(), this.id);
    }

}
