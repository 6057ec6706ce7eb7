/*
 * A java.util.Timer runs this on its own background thread. So run only posts the work to the
 * handler given at construction, and the work then executes on that handler's thread.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;

import java.util.TimerTask;

class BoardActivity$CommitTimerTask extends TimerTask {
    final BoardActivity activity;
    private Handler handler;

    public BoardActivity$CommitTimerTask(final BoardActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.post(new BoardActivity$CommitTimerTask$1(this));
    }
}
