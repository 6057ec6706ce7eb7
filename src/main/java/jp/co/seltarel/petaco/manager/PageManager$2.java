/*
 * Queued IO task that writes one Board through PageAccess.savePage when run; the PageManager
 * argument is not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class PageManager$2 extends IOTaskQueue$NamedRunnable {
    private Board page;

    PageManager$2(PageManager manager, Board page) {
        this.page = page;
    }

    @Override
    public void run() {
        PageAccess.savePage(this.page);
    }
}
