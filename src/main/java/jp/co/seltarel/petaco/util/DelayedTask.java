/*
 * Holds a Runnable with a fixed delay and an absolute expiry time in epoch milliseconds. The
 * constructor sets the expiry once, and refreshExpiry moves it to now plus delay.
 */
package jp.co.seltarel.petaco.util;

/**
 * 실행 대기 작업을 나타내는 클래스.
 * 
 */
 final class DelayedTask {

	private final Runnable task;

	private final long delay;

	private long expiresAt;

	public DelayedTask(DelayedTaskManager manager, Runnable task, long delay) {
		this.task = task;
		this.delay = delay;
		refreshExpiry();
	}

	public final Runnable getTask() {
		return task;
	}

	/**
	 * 만료 시간을 연기한다.
	 */
	public final void refreshExpiry() {
		expiresAt = System.currentTimeMillis() + delay;
	}

	public final long getExpiresAt() {
		return expiresAt;
	}

	public final long getDelay() {
		return delay;
	}

}
