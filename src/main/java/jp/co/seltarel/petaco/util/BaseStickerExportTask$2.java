/*
 * Reports progress to the export task's listener as the given index out of the task's sticker
 * count; the listener must be set before this runs.
 */
package jp.co.seltarel.petaco.util;

/**
 * スタンプリスナー呼び出し用Runnableクラス<br>
 * スタンプの保存進捗をListenerへ通知する
 */
class BaseStickerExportTask$2 implements Runnable {
	private BaseStickerExportTask exportTask;
	private int index;

	BaseStickerExportTask$2(BaseStickerExportTask task, int index) {
		this.exportTask = task;
		this.index = index;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		exportTask.listener.onProgress(index, exportTask.getStickerCount());
	}
}
