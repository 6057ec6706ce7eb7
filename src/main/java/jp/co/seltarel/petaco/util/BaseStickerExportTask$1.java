/*
 * Handles one sticker by index for the export task: fetches it and offers it to processSticker
 * first.
 */
package jp.co.seltarel.petaco.util;

import jp.co.seltarel.petaco.model.Sticker;

/**
 * スタンプ保存用非同期Runnable処理クラス<br>
 * BaseStickerExportTaskクラスのスレッド内にて使用される
 */
class BaseStickerExportTask$1 implements Runnable {
	private BaseStickerExportTask exportTask;
	private int index;

	BaseStickerExportTask$1(BaseStickerExportTask task, int index) {
		this.exportTask = task;
		this.index = index;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		Sticker sticker = exportTask.getSticker(index);
		boolean processed = exportTask.processSticker(index, sticker);
		// A true result means processSticker has dealt with the sticker; only otherwise is it
		// exported here and onStickerDone called for its index.
		if (!processed) {
			exportTask.exportSticker(sticker);
			exportTask.onStickerDone(index);
		}
	}
}
