/*
 * Runs a task on the calling thread, then posts its callback to the main thread, but only if the
 * task returned normally. The no-argument constructor leaves both null, so run does nothing.
 */
package jp.co.seltarel.petaco.util;

public class IOTaskQueue$TaskRunner implements Runnable {

    private Runnable task;

    private Runnable callback = null;

    public IOTaskQueue$TaskRunner() {

    }

    public IOTaskQueue$TaskRunner(Runnable task, Runnable callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        }

        if (callback != null) {
            IOTaskQueue.mainHandler.post(callback);
        }
    }
}
