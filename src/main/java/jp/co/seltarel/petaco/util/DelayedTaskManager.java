package jp.co.seltarel.petaco.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 입력이 들어오고 일정시간 후 실행되어야 하는 작업들을 처리한다.<br />
 * 
 */
public final class DelayedTaskManager<T> {

	/**
	 * 현재 실행중인 태스크.
	 */
	private DelayedTask currentTask = null;

	/**
	 * 작업의 중지 여부.
	 */
	private boolean paused = false;

	/**
	 * 작업을 스케줄링 할 핸들러.
	 */
	private final Handler handler = new Handler();

	/**
	 * 키로 작업을 구분하는 테이블.
	 */
	private Map tasksByKey = new HashMap();

	/**
	 * 작업 대기열.
	 */
	ArrayList pendingTasks = new ArrayList();

	/**
	 * <p>
	 * 작업을 큐에 제출한다. Runnable 태스크는 별도의 스레드가 아닌 핸들러를 생성한 스레드에서 제출된 순서대로 실행된다.
	 * </p>
	 * <p>
	 * 동일 키로 기존 제출된 작업의 실행 대기시간 3초 만료 타이머를 refresh 한 후 다시 실행 대기 시킨다.
	 * </p>
	 * 
	 * @param key
	 *            동일 작업을 구분하기 위한 키.
	 * @param task
	 *            실행할 Runnable.
	 * @param delay
	 *            사용되지 않는다. 대기 시간은 항상 3초이다.
	 */
	public final void schedule(final T key, final Runnable task, final long delay) {
		// A repeated key only pushes its expiry forward; the Runnable passed now is ignored and
		// the first one submitted for this key is the one that runs.
		if (tasksByKey.containsKey(key)) {
			getTask(key).refreshExpiry();
		} else {
			DelayedTask instance = new DelayedTask(this, task, 3 * 1000);
			tasksByKey.put(key, instance);
		}

		// 대기 시간 3초 후 실행
		final DelayedTask delayedTask = getTask(key);
		// Captured so that only the last of several posts for one key acts; earlier posts see a
		// newer expiry and return.
		final long currentRunAt = delayedTask.getExpiresAt();
		handler.postDelayed(new Runnable() {
			public void run() {
				// 대기 중 만료 시간이 갱신되었다면 나중에 예약된 실행에서 처리한다.
				if (delayedTask.getExpiresAt() != currentRunAt) {
					return;
				}
				// The key is freed before queuing, so a schedule with the same key from here on
				// starts a new task.
				removeTask(key);
				pendingTasks.add(delayedTask);
				processNext();
			}
		}, delayedTask.getDelay());

	}

	/**
	 * 작업 진행 중지.
	 */
	public final void pause() {
		// Only stops hand-off to the handler; tasks already posted still run, and expiries keep
		// arriving in the queue.
		paused = true;
	}

	/**
	 * 작업 진행 재개.
	 */
	public final void resume() {
		paused = false;
		processNext();
	}

	/**
	 * 중지 상태가 아니면 대기열의 작업을 순서대로 핸들러에 넘긴다.
	 */
	final synchronized void processNext() {
		// Recurses until the queue is empty or paused, posting every pending task to the handler
		// in order.
		boolean hasPendingTask = pendingTasks.size() > 0;

		if (hasPendingTask && !paused) {
			currentTask = (DelayedTask) pendingTasks.remove(0);

			if (currentTask != null) {
				handler.post(currentTask.getTask());
				processNext();
			}
		}
	}

	/**
	 * 만료된 작업을 대기열에 넣고 진행한다.
	 */
	static void executeTask(DelayedTaskManager manager, DelayedTask task) {
		manager.pendingTasks.add(task);
		manager.processNext();
	}

	private DelayedTask getTask(Object key) {
		return (DelayedTask) tasksByKey.get(key);
	}

	protected final DelayedTask removeTask(Object key) {
		return (DelayedTask) tasksByKey.remove(key);
	}

}
