/*
 * Merges uploads by their form-data key: the first enqueueLoad for a key starts a
 * ServerApi.uploadFile call, and later calls for the same key while that upload is pending only
 * add their callback to the key's list in pendingListeners. On success the response handler gives
 * IOTaskQueue two runnables: one sends the start notification, and the other removes the key and
 * calls onLoadEnd on each listener that was waiting. On error the handler drops the key in a
 * finally block, so the next enqueueLoad for it starts a fresh upload. The single instance is
 * built lazily and cleared by onComplete.
 */
package jp.co.seltarel.petaco.imageloader;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * Queues image loads so that callbacks waiting for the same key share one request.
 */
public class ImageLoaderTaskQueue implements OnCompleteListener
{
    private static ImageLoaderTaskQueue instance = null;

    /**
     * Maps each form-data key to the callbacks waiting on its upload; a key is present from the
     * first enqueueLoad until the success or error handler removes it. Writes happen under this
     * object's monitor.
     */
    Map<String, List<ImageLoadCallback>> pendingListeners = new HashMap<String, List<ImageLoadCallback>>();

    private ImageLoaderTaskQueue()
    {
    }

    /**
     * Double-checked lazy creation: the outer null check skips locking once the instance exists,
     * and the inner one stops two threads that both saw null from each building an instance. The
     * new instance is passed to the application's addDisposable.
     */
    public static ImageLoaderTaskQueue getInstance()
    {
        if (instance == null) {
            // prevent racing
            synchronized (ImageLoaderTaskQueue.class) {
                if (instance == null) {
                    instance = new ImageLoaderTaskQueue();
                    AppGlobalApplication.getInstance().addDisposable(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onComplete()
    {
        // Drops only the shared reference, so the next getInstance builds and registers a new
        // queue; uploads already started still report to the old instance's map, because their
        // handlers hold ImageLoaderTaskQueue.this.
        instance = null;
    }

    /**
     * Synchronized so that checking and inserting into pendingListeners is one step: two threads
     * enqueueing the same key cannot both see it absent and start two uploads. Example: callbacks
     * a, b and c for key K arriving before the upload returns give one uploadFile call and the
     * list [a, b, c]. The same callback added twice is stored twice.
     */
    public final synchronized void enqueueLoad(final String formData, File file, final ImageLoadCallback callback)
    {
        final boolean uploadNeeded;
        if (pendingListeners.containsKey(formData)) {
            pendingListeners.get(formData).add(callback);
            uploadNeeded = false;
        } else {
            List<ImageLoadCallback> listeners = new ArrayList<ImageLoadCallback>();
            listeners.add(callback);
            pendingListeners.put(formData, listeners);
            uploadNeeded = true;
        }

        if (uploadNeeded) {
            // The response callback is bound to the application's main looper.
            final ApiCallback uploadCallback = new ApiCallback(AppGlobalApplication.getInstance().getMainLooper()) {
                @Override
                public final boolean processResponse(Message message)
                {
                    IOTaskQueue.getInstance().postHeavyWithCallback(
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    // Only the listener at index 0 receives onLoadStart; the
                                    // counter just steps past the rest. Any exception here,
                                    // including one from a null list, is swallowed.
                                    try {
                                        int i = 0;
                                        for (ImageLoadCallback listener : getListeners(formData)) {
                                            if (i == 0) {
                                                listener.onLoadStart();
                                            }
                                            i++;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run()
                                {
                                    final List<ImageLoadCallback> listeners;
                                    // Removed before the listeners run so a later enqueueLoad for
                                    // this key starts a new upload even if a listener throws.
                                    synchronized (ImageLoaderTaskQueue.this) {
                                        listeners = pendingListeners.remove(formData);
                                    }
                                    // Callbacks enqueued after the remove above are not in this
                                    // list; their enqueueLoad saw the key absent and started a
                                    // separate upload.
                                    for (ImageLoadCallback listener : listeners) {
                                        listener.onLoadEnd();
                                    }
                                }
                            });
                    return true;
                }

                @Override
                public final boolean handleError(Message message)
                {
                    // The finally block removes the key under the monitor even if reading the
                    // listeners throws, so a failed upload does not leave the key behind to absorb
                    // later requests.
                    try {
                        for (ImageLoadCallback listener : getListeners(formData)) {
                        }
                    } finally {
                        synchronized (ImageLoaderTaskQueue.this) {
                            pendingListeners.remove(formData);
                        }
                    }
                    return true;
                }

            };
            // formData is both the upload payload and the key in pendingListeners.
            ServerApi.getInstance().uploadFile(uploadCallback, formData, file);
        }
    }

    /**
     * Reads the map without taking the monitor and returns null for a key that has no pending
     * upload.
     */
    final List<ImageLoadCallback> getListeners(String data)
    {
        return pendingListeners.get(data);
    }

}
