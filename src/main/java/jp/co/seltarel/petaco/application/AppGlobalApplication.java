/*
 * Holds process-wide state for the running Application: a static self reference, the activity
 * currently shown, a main-thread Handler, preferences and a queue of cleanup callbacks. Board
 * state lives in static fields. setBoardManager writes the board id to preferences, so
 * getBoardManager can rebuild the manager from that id later. onTerminate runs the queued
 * callbacks and clears the static instance.
 */
package jp.co.seltarel.petaco.application;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class AppGlobalApplication extends Application {
	
	private static AppGlobalApplication instance;
	private static BoardManager2 boardManager;
	private static BoardManager manager;
	private static boolean active = false;

	private Activity currentActivity;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private LinkedList<OnCompleteListener> disposables = new LinkedList<OnCompleteListener>();
	private AppPreferences settings;

    public void onCreate() {
        super.onCreate();
        try {
            // Drains any queued callbacks before the fields below are set; a failing drain is
            // logged so startup still continues.
            disposeResources();
        } catch(Exception e) {
            Logger.error(e);
        }
        
		// getInstance returns null until this assignment runs and again after onTerminate.
		instance = this;
		currentActivity = null;
		settings = AppPreferences.getInstance();

		Handler handler = new Handler(Looper.getMainLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.GTALK_CONNECTED");
    }
    
    @Override    
    public void onTerminate() {
        super.onTerminate();
        
        disposeResources();
        instance = null;
    }
    
    public static final AppGlobalApplication getInstance() {
        return instance;
    }
    
	public final Activity getCurrentActivity() {
		return currentActivity;
	}

	public final void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}	

	public final void clearCurrentActivity() {
		this.currentActivity = null;
	}
	
	public final AppPreferences getSettings() {
		return settings;
	}

	public final Handler getMainHandler() {
		return mainHandler;
	}
	
	/**
	 * Each queued callback runs once, in insertion order, the next time disposeResources runs.
	 */
	public final void addDisposable(OnCompleteListener disposable) {
		disposables.add(disposable);
	}
	
	public static void setBoardManager(BoardManager2 boardManager_) {
		boardManager = boardManager_;
		AppPreferences setting = AppPreferences.getInstance();
		
		// putLong reports whether the write succeeded; one retry is made, and if both attempts
		// fail AppPreferences2.throwError is called with the reason.
		boolean isRegistered = setting.putLong("registered_board_manager_id", boardManager.getBoardId());
		if (!isRegistered) {
			isRegistered = setting.putLong("registered_board_manager_id", boardManager.getBoardId());
			if (!isRegistered) {
				AppPreferences2.getInstance();
				AppPreferences2.throwError("failure to register boardId");
			}
		}
	}
	
	public static BoardManager2 getBoardManager() {
		if (boardManager == null) {
			// Lazily restores the manager from the stored id; the default -1, or any id of zero or
			// below, leaves it null, so callers must handle a null result.
			long boardId = AppPreferences.getInstance().getLong("registered_board_manager_id", -1);
			if (boardId > 0)
				boardManager = new BoardManager2(boardId);
		}
		return boardManager;
	}
	
	public static boolean hasBoardManager() {
		// Checks only the cached field, so it can be false while a stored id exists that
		// getBoardManager would still restore.
		return boardManager != null;
	}

	public static BoardManager getManager() {
		if (manager == null) {
			manager = new BoardManager();
		}
		return manager;
	}
	
	public static boolean isActive() {
		return active;
	}
	
	public static void activate() {
		active = true;
	}
	
	public static void deactivate() {
		active = false;
		// Clearing the flag also posts authenticationCompleted to NotificationCenter subscribers.
		NotificationCenter.getInstance().postEvent(NotificationEvents.authenticationCompleted);
	}
	
    private void disposeResources() {
        // poll removes each callback before it runs, so a callback that throws is logged and
        // dropped, and the loop carries on until the queue is empty.
        while(!disposables.isEmpty()) {
            OnCompleteListener disposable = disposables.poll();
            if(disposable != null) {
                try {
                    disposable.onComplete();
                } catch(Exception e) {
                	Logger.error("Error - disposeSharedResources() - " + e.toString());
                }
            }
        }
    }
	
}
