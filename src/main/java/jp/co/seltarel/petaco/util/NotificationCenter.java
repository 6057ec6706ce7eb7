/*
 * Provides a process-wide event bus. Observers are registered under an event name, keyed by an
 * owner object and paired with a Handler. dispatch sends a Message with what 0 and the event data
 * to every handler registered for that event. The single instance is created lazily and registered
 * with the application as a disposable. onComplete clears the static reference, so the next
 * getInstance call builds a new, empty center.
 */
package jp.co.seltarel.petaco.util;

import android.os.Handler;
import android.os.Message;

import java.util.Hashtable;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;

public class NotificationCenter implements OnCompleteListener {

    private static NotificationCenter instance = null;
    /**
     * Maps each event name to a table from owner object to Handler. An owner holds only one
     * handler per event.
     */
    private Map<String, Map<Object, Handler>> observers;

    protected NotificationCenter() {
        observers = new Hashtable<String, Map<Object, Handler>>();
    }

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                instance = new NotificationCenter();
                // 終了時に自動 dispose 呼び出し
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

    /**
     * {@link OnCompleteListener#onComplete()} override.
     */
    @Override
    public final void onComplete() {
        instance = null;
    }

    public final synchronized void addObserver(String event, Object obj, Handler handler) {
        Map<Object, Handler> actionTable = observers.get(event);

        if (actionTable == null) {
            actionTable = new Hashtable<Object, Handler>();
            observers.put(event, actionTable);
        }
        // Registering the same owner again for the same event replaces its earlier handler.
        actionTable.put(obj, handler);
    }

    public final synchronized void removeObserver(String event, Object obj) {
        Map<Object, Handler> actionTable = observers.get(event);
        if (actionTable != null) {
            // The inner table is kept even when it becomes empty.
            actionTable.remove(obj);
        }
    }

    /** オブザーバーを全削除する. */
    public final synchronized void removeObserverFromAll(Object obj) {
        for (String event : observers.keySet()) {
            removeObserver(event, obj);
        }
    }

    public final void postEvent(String event) {
        Logger.info("[ Called NotificationCenter Event ] - " + event.toString());
        // Observers of a plain event receive null as the message obj.
        dispatch(event, null);
    }

    public final void postEventWithData(String event, Object data) {
        dispatch(event, data);
    }

    private synchronized void dispatch(String event, Object data) {
        Map<Object, Handler> observer = this.observers.get(event);
        if (observer != null) {
            // イベント
            for (Handler hander : observer.values()) {
                try {
                    // Each handler gets its own Message, delivered on that handler's looper
                    // thread. If sending to one handler throws, the error is logged and the
                    // remaining handlers are still sent their messages.
                    hander.sendMessage(Message.obtain(hander, 0, data));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            // Debug info
            StringBuilder info = new StringBuilder();
            for (Map.Entry<Object, Handler> aObserver : observer.entrySet()) {
                info.append(aObserver.getKey().getClass().getSimpleName()).append("(")
                        .append(aObserver.getKey().hashCode()).append("), ");
            }
        }
    }
}
