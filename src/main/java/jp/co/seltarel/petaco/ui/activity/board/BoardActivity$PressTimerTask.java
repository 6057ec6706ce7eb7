/*
 * Timer task that remembers which SuggestionType to offer. When the timer fires on its background
 * thread, it posts the handling to the given handler.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;

import java.util.TimerTask;

class BoardActivity$PressTimerTask extends TimerTask {
    final BoardActivity activity;
    private Handler handler;
    /**
     * Package-private so the posted runnable can read it when it runs.
     */
    SuggestionType mode;

    public BoardActivity$PressTimerTask(final BoardActivity activity, final Handler handler, final SuggestionType mode) {
        this.activity = activity;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void run() {
        this.handler.post(new BoardActivity$PressTimerTask$1(this));
    }
}
