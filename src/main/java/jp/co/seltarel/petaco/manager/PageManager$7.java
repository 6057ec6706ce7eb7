/*
 * Runnable that sends an empty message with what code 0 to the stored Handler, which delivers it
 * on the handler's thread.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

class PageManager$7 implements Runnable {
    private Handler handler;

    PageManager$7(PageManager manager, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.sendEmptyMessage(0);
    }
}
