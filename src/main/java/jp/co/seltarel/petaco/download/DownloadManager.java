/*
 * Lazily built singleton that keeps download batches keyed by segment id and persists a "since"
 * value in AppPreferences. fetchItems asks ServerApi for a segment's itemsets. The callback turns
 * each returned object into a StickerPack, registers them with createBatch and, when a new batch
 * was made, starts DownloadItemService with the batch id in the "id" extra. A segment can hold one
 * batch at a time until removeBatch drops it. onComplete clears the static reference, so the next
 * getInstance builds a fresh manager with no batches.
 */
package jp.co.seltarel.petaco.download;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.service.DownloadItemService;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class DownloadManager implements OnCompleteListener
{

	private static DownloadManager instance = null;
	private SparseArray<DownloadBatch> batches;

	protected DownloadManager() {
		batches = new SparseArray<DownloadBatch>();
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				instance = new DownloadManager();
				// Registers the new instance with the application as a disposable; this class's
				// onComplete clears the reference.
				AppGlobalApplication.getInstance().addDisposable(instance);
			}
		}
		return instance;
	}

    @Override
    public final void onComplete() {
        instance = null;
    }

	public static int getSince() {
		return AppPreferences.getInstance().getInt("download_item_since", 0);
	}

	public static boolean setSince(int since) {
		return  AppPreferences.getInstance().putInt("download_item_since", since);
	}	
	
	public final int createBatch(int segmentId, int since, List<StickerPack>items) {
		// Returns -1 if the segment already has a batch, and fetchItems then does not start the
		// service again.
		if (batches.get(segmentId) != null) {
			return -1;
		}
		DownloadBatch batch = new SimpleDownloadBatch(segmentId, since);
		for (StickerPack item : items) {
			((SimpleDownloadBatch)batch).addItem(item);
		}
		batches.put(segmentId, batch);

		return segmentId;
	}

	public final DownloadBatch getBatch(int segmentId) {
		return batches.get(segmentId);
	}

	public final void removeBatch(DownloadBatch batch) {
		batches.remove(batch.getId());
	}

	public final void fetchItems(final int id) {
		
		ApiCallback api_callback = new ApiCallback() {
			@Override
			public final boolean onSuccess(CommonReadableObject body) throws DataNotFoundException, DataTypeMismatchException {

				int since = body.getInt("since");

				CommonReadableArray itemsArray = body.getArray("itemsets");

				// An empty itemsets array creates no batch and starts nothing, but still reports
				// success.
				if (itemsArray.size() > 0) {
					List<StickerPack>items = new ArrayList<StickerPack>();
					for (int i = 0; i < itemsArray.size(); i++) {
						CommonReadableObject item = itemsArray.getObjectAt(i);
						items.add(new StickerPack(item));
					}
					int batchId = createBatch(id, since, items);
				
					if (batchId != -1) {
						Context context = AppGlobalApplication.getInstance();
						Intent startService = new Intent(context, DownloadItemService.class);
						startService.putExtra("id", batchId);
						context.startService(startService);
					}
				}

				return true;
			}
		};
		
		ServerApi serverApi = ServerApi.getInstance();
		// The result is unused; the call only recreates and registers the singleton if onComplete
		// had cleared it.
		getInstance();
        // Quality flag: 2 when screen density exceeds 1.5 (e.g. 2.0 gives 2), otherwise 1 (1.5
        // itself gives 1).
        int q = (AppGlobalApplication.getInstance().getResources().getDisplayMetrics().density > 1.5) ? 2 : 1;	        
        serverApi.fetchItemsets(api_callback, id, q);
        	
	}

}
