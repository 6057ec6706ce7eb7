/*
 * Concrete batch that queues StickerPack items in add order and caches their count in size,
 * refreshed on each addItem; id and since are fixed at construction.
 */
package jp.co.seltarel.petaco.download;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.seltarel.petaco.model.StickerPack;

public final class SimpleDownloadBatch extends DownloadBatch {
	private int id;
	private int size;
	private int since;
	private Queue<StickerPack> items;

	public SimpleDownloadBatch(int segmentId, int since) {

		this.id = segmentId;
		this.since = since;

		items = new LinkedList<StickerPack>();
		size = items.size();
	}

	public final void addItem(StickerPack item) {
		items.add(item);
		size = items.size();
	}

	@Override
	public final int getId() {
		return id;
	}

	@Override
	public final int getSince() {
		return since;
	}

	@Override
	public final Queue<StickerPack> getItems() {
		// Returns the live queue, so polling it does not change the cached size.
		return items;
	}

	@Override
	public final int getSize() {
		return size;
	}
}
