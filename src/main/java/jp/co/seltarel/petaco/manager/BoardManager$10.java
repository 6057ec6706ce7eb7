/*
 * Background task that saves one Badge through ProfileAccess.save; the BoardManager2 argument is
 * accepted but not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

/*
 * 保存徽章
 */
class BoardManager$10 extends IOTaskQueue$NamedRunnable
{
    private Badge item;

    BoardManager$10(final BoardManager2 boardManager2, final Badge item) {
        this.item = item;
    }

    @Override
    public void run() {
        ProfileAccess.save(this.item);
    }
}
