/*
 * Abstract view of a download batch: its id, since value, queued items and item count.
 */
package jp.co.seltarel.petaco.download;

import java.util.Queue;

public abstract class DownloadBatch {
	public abstract int getId();
	public abstract int getSince();
	public abstract Queue<?> getItems();
	public abstract int getSize();
}
