/*
 * Shows whichever dialog the manager holds as current at the moment it runs.
 */
package jp.co.seltarel.petaco.ui.dialog;

class DialogQueueManager$2 implements Runnable {
	private DialogQueueManager manager;
	
	DialogQueueManager$2(DialogQueueManager instance) {
		manager = instance;
	}
	
	@Override
	public void run() {
		manager.current.show();
	}
}
