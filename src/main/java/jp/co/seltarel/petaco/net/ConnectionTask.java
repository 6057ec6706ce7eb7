/*
 * Runnable that hands one HttpConnection to the manager's executor and then removes it from the
 * manager's connections collection.
 */
package jp.co.seltarel.petaco.net;

class ConnectionTask implements Runnable {
	private HttpConnectionManager manager;
	private HttpConnection connection;

	ConnectionTask(final HttpConnectionManager manager, final HttpConnection connection) {
		this.manager = manager;
		this.connection = connection;
	}

	@Override
	public void run() {
		manager.executor.execute(connection);
		manager.connections.remove(connection);
	}
}
