/*
 * Calls access$9500 on the task's activity, and only afterwards calls cancelCommit, both on the
 * handler's thread.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$CommitTimerTask$1 implements Runnable {
    private BoardActivity$CommitTimerTask task;

    BoardActivity$CommitTimerTask$1(final BoardActivity$CommitTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BoardActivity.access$9500(this.task.activity);
        this.task.activity.cancelCommit();
    }
}
