/*
 * Keeps a cached list of notices, loaded from ItemStore when the singleton is built, in step with
 * notice data from the server, and queues album dialogs for newly unlocked items. syncItems merges
 * each incoming object into that list by id, saving new or changed notices, then decides for each
 * notice whether to prompt an app update, skip it, or enqueue an AlbumDialog with
 * DialogQueueManager. findByItemId searches the same cached list, so it reflects whatever
 * syncItems has merged.
 */
package jp.co.seltarel.petaco.sticker;

import android.app.Activity;
import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.dao.ItemStore;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.dialog.AlbumDialog;
import jp.co.seltarel.petaco.ui.dialog.DialogQueueManager;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class ItemSyncManager implements OnCompleteListener
{
    private static ItemSyncManager instance;

    /**
     * Loaded once per instance; syncItems appends to it and updates entries in place.
     */
    private List<Notice> models;

    protected ItemSyncManager()
    {
        models = ItemStore.load();
    }

    public static ItemSyncManager getInstance()
    {
        if(instance == null) {
            synchronized(ItemSyncManager.class) {
                instance = new ItemSyncManager();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

	@Override
	public final void onComplete()
	{
		instance = null;
	}

    public final void syncItems(CommonReadableArray items) throws DataNotFoundException, DataTypeMismatchException
    {
        for (int i = 0; i < items.size(); i++) {
            CommonReadableObject obj = items.getObjectAt(i);
            // A missing or mistyped field throws out of the loop, and notices handled before it
            // stay merged and saved.
            long id = obj.getLong("id");
            Notice model = null;
            for (Notice m : models) {
                if (m.getId() == id) {
					model = m;
                    break;
                }
            }

			Notice newEntity = new Notice(obj);

			if (model == null) {
				models.add(newEntity);
				ItemStore.save(newEntity);
			} else {
				// An existing notice is rewritten and saved only when isSameAs reports a
				// difference; afterwards newEntity points at the cached object, so the status
				// change below lands on it.
				if (!model.isSameAs(newEntity)) {
					model.setId(newEntity.getId());
					model.setType(newEntity.getType());
					model.setTrigger(newEntity.getTrigger());
					model.setTitle(newEntity.getTitle());
					model.setMessage(newEntity.getMessage());
					model.setAppRequiredVersion(newEntity.getAppRequiredVersion());
					model.setItemsetIds(newEntity.getItemsetIds());
					model.setDescription(newEntity.getDescription());
					model.setUnlocked(newEntity.getUnlocked());
					ItemStore.save(model);
				}
				newEntity = model;
			}

			// A notice needing a newer app version, going by a positive compareVersion result, or
			// of an unknown kind brings up the update dialog and is not shown.
			if (AppPreferences2.getInstance().compareVersion(newEntity.getAppRequiredVersion()) > 0 ||
					newEntity.getType() == ItemKind.UNDEFINED) {
				Activity currentActivity = AppGlobalApplication.getInstance().getCurrentActivity();
				DialogUtil.showUpdateDialog(currentActivity, R.string.msg_update_dialog_enqueue);
				continue;
			}

			// Only notices that are unlocked and not yet enabled go on to the album dialog.
			if (!newEntity.isUnlocked() || newEntity.isEnabled()) {
				continue;
			}

			boolean canShowAlbumDialog = false;
			switch (newEntity.getType()) {
				case STICKER_MEMO:
				case ITEMSET:
					canShowAlbumDialog = true;
					// Every itemset id must have an active item set; an empty id list leaves the
					// flag true.
					for (long itemId : newEntity.getItemsetIds()) {
						if (ItemManager.getInstance().getActiveItemSet(itemId) == null) {
							canShowAlbumDialog = false;
							break;
						}
					}
					break;
			}

			if (!canShowAlbumDialog) {
				continue;
			}

			switch (newEntity.getType()) {
				case STICKER_MEMO:
				case ITEMSET: {
					final Notice notice = newEntity;
					Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();
					AlbumDialog dialog = new AlbumDialog(activity, notice);
					DialogQueueManager.getInstance().enqueue(dialog, new DialogInterface.OnShowListener() {
						@Override
						public final void onShow(DialogInterface dialog) {
							// Status 1 is set and saved only when the dialog actually appears, not
							// when it is queued.
							notice.setStatus(1);
							ItemStore.save(notice);
							a_2.logDialogShown(dialog, new ParamMap().with("id", String.valueOf(notice.getId())));
						}
					});
					break;
				}

				default:
					break;
			}
        }
    }

	public final Notice findByItemId(long itemid)
	{
		for (Notice item : models) {
			// Returns the first cached notice whose itemset ids contain the id, or null if none
			// does.
			if (item.getItemsetIds().contains(itemid)) {
				return item;
			}
		}

		return null;
	}
}
