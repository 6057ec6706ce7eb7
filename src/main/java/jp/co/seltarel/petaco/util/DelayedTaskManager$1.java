package jp.co.seltarel.petaco.util;

/**
 * ディレイスレッドタスク登録用のRunnableクラス
 */
class DelayedTaskManager$1 implements Runnable {

	private DelayedTaskManager manager;
	private long scheduledTime;
	private DelayedTask task;
	private Object key;

	/**
	 * Constructor
	 * @param manager DelayedTaskManager
	 * @param scheduledTime スケジュール時間
	 * @param task DelayTaskオブジェクト
	 * @param key キーオブジェクト
	 */
	DelayedTaskManager$1(DelayedTaskManager manager, long scheduledTime, DelayedTask task, Object key) {
		this.manager = manager;
		this.scheduledTime = scheduledTime;
		this.task = task;
		this.key = key;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		long taskExpiresAt = this.task.getExpiresAt();
		// Runs only if the task has not been rescheduled; a different expiry time means a newer
		// run owns this task.
		if (this.scheduledTime == taskExpiresAt) {
			DelayedTask task = this.manager.removeTask(this.key);
			DelayedTaskManager.executeTask(this.manager, task);
		}
	}
}
