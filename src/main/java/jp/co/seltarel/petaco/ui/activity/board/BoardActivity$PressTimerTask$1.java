/*
 * Runs the suggestion chosen by the task's mode; Review, Recommend and SuggestSecondMultiUserBoard
 * each call their own BoardActivity helper.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$PressTimerTask$1 implements Runnable {
    private BoardActivity$PressTimerTask task;

    BoardActivity$PressTimerTask$1(final BoardActivity$PressTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        switch (this.task.mode) {
        case Review:
            BoardActivity.access$9700(this.task.activity);
            break;
        case Recommend:
            BoardActivity.access$9800(this.task.activity);
            break;
        case SuggestSecondMultiUserBoard:
            BoardActivity.access$9900(this.task.activity);
            break;
        }
        // The press timer is cancelled after any mode. A null mode, however, throws
        // NullPointerException at the switch, so cancelPressTimer is then skipped.
        this.task.activity.cancelPressTimer();
    }
}
