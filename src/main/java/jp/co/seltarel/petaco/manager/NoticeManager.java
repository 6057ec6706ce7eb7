package jp.co.seltarel.petaco.manager;

import android.app.Activity;
import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.model.Banner;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.dialog.DialogQueueManager;
import jp.co.seltarel.petaco.ui.dialog.InfoDialog;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * The Notice manager for banner
 */
public class NoticeManager implements OnCompleteListener {

	private static NoticeManager instance = null;
	
	/**
	 * Gets instance
	 * @return The NoticeManager instance
	 */
	public static NoticeManager getInstance() {
		
		// The null check sits outside the lock and is not repeated inside it, so two threads that
		// both see null can each build an instance; the later assignment wins.
		if(instance == null) {
			synchronized (NoticeManager.class) {
				instance = new NoticeManager();
				
				// Registering with the application lets onComplete clear the singleton, so the
				// next getInstance call builds a fresh one with an empty id list.
				AppGlobalApplication.getInstance().addDisposable(instance);
			}
		}
		
		return instance;
	}

	/**
	 * List of banner ids that are queued for display
	 */
	List<Long> shownNoticeIds = new ArrayList<Long>();
	
	/**
	 * Constructor
	 */
	private NoticeManager() {
		
	}

	@Override
	public final void onComplete() {
		
		// Dropping the reference discards the pending id list with it.
		instance = null;
	}
	
	/**
	 * Shows the banner in a dialog if it is newer than the latest shown notice
	 * @param activity The activity to show the banner information to
	 * @param info The banner data object
	 * @throws DataNotFoundException
	 * @throws DataTypeMismatchException
	 */
	public final void showNoticeIfNew(Activity activity, CommonReadableObject info) throws DataNotFoundException, DataTypeMismatchException {
		
		final Banner banner = new Banner(info);
		
		// 開いたお知らせ情報表示
		final long latest_notice_id = AppPreferences.getInstance().getLong("latest_notice_id",0);
		// Only ids strictly above the stored one count as new; with nothing stored the default 0
		// lets any positive id through.
		boolean log_show = banner.getId() > latest_notice_id;

		// The id list blocks a second enqueue of the same banner while the first dialog is still
		// waiting in the queue.
		if(log_show && !shownNoticeIds.contains(banner.getId())) {
			
			shownNoticeIds.add(banner.getId());
			
			final InfoDialog dialog = new InfoDialog(activity, banner);
			
			DialogQueueManager.getInstance().enqueue(dialog, new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(final DialogInterface d) {
					
					// The stored id advances only when the dialog is actually shown, so a queued
					// but never shown banner is offered again later.
					AppPreferences.getInstance().putLong("latest_notice_id", banner.getId());
	                // Long.valueOf forces remove(Object); a plain long would widen to remove(int)
	                // and remove by index.
	                shownNoticeIds.remove(Long.valueOf(banner.getId()));
					
	                FlurryAgent.logEvent(a_2.dialogEventName(d));
				}
			});
		}
	}

}
