/*
 * Keeps one process-wide queue of HttpConnections and a count of those running, both guarded by
 * the instance's lock through its synchronized methods.
 */
package jp.co.seltarel.petaco.net;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The queue of HttpConnections: at most MAX_RUNNING run at once on the executor, the others wait
 * in connections until a running one completes.
 */
public final class HttpConnectionManager {

	private static final int MAX_RUNNING = 4;

	private static HttpConnectionManager instance = null;

	final Executor executor = Executors.newCachedThreadPool();
	final List<HttpConnection> connections = new LinkedList<HttpConnection>();
	private int running = 0;

	private HttpConnectionManager() {
	}

	public static synchronized HttpConnectionManager getInstance() {
		if (instance == null) {
			instance = new HttpConnectionManager();
		}
		return instance;
	}

	public final synchronized void enqueue(final HttpConnection connection) {
		connections.add(connection);
		startNext();
	}

	/**
	 * Called at the end of each run: frees its place and starts the next waiting connection.
	 */
	public final synchronized void onComplete() {
		// The guard keeps an extra onComplete from driving the count below zero.
		if (running > 0) {
			running--;
		}
		startNext();
	}

	private void startNext() {
		// Example: with 4 running, an enqueued fifth connection waits. The next onComplete drops
		// the count to 3, and this loop hands the head of the list to a ConnectionTask.
		while (running < MAX_RUNNING && !connections.isEmpty()) {
			running++;
			new ConnectionTask(this, connections.get(0)).run();
		}
	}
}
