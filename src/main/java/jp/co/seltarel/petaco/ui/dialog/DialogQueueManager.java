/*
 * Keeps a single process-wide queue of KeyedDialog instances and shows them one at a time. enqueue
 * skips a dialog whose key is already pending, queues it, and calls showNext when nothing is
 * showing. The dismiss listener on each shown dialog drops its key and shows the next one. queue,
 * current and pendingKeys are changed under this object's monitor.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class DialogQueueManager implements OnCompleteListener {
  // --- singleton ---
  private static DialogQueueManager instance = null;
  private Queue<Dialog>             queue    = null;

  /**
   * This is null while no dialog is showing, and enqueue uses it to decide whether to start
   * showing.
   */
  Dialog       current     = null;
  List<String> pendingKeys = null;

  private DialogQueueManager() {
    queue = new LinkedList<Dialog>();
    pendingKeys = new ArrayList<String>();
  }

  public static DialogQueueManager getInstance() {
    if (instance == null) {
      synchronized (DialogQueueManager.class) {
        instance = new DialogQueueManager();
        AppGlobalApplication.getInstance().addDisposable(instance);
      }
    }
    return instance;
  }

  @Override
  public final void onComplete() {
    // Dropping the singleton makes the next getInstance build a new, empty queue.
    instance = null;
  }

  public final synchronized void enqueue(final KeyedDialog keyedDialog, DialogInterface.OnShowListener onShow) {
    if (pendingKeys.contains(keyedDialog.getKey()))
      return;
    pendingKeys.add(keyedDialog.getKey());

    keyedDialog.setOnShowListener(onShow);
    if (keyedDialog != null) {
      queue.offer(keyedDialog);
      if (current == null)
        showNext();
    }
  }

  final synchronized void showNext() {
    if (queue.size() == 0) {
      current = null;
    } else {
      current = queue.poll();
      // This replaces any dismiss listener set on the dialog earlier, so a queued dialog cannot
      // rely on its own.
      current.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface paramDialogInterface) {
          synchronized (DialogQueueManager.this) {
            if (paramDialogInterface instanceof KeyedDialog) {
              pendingKeys.remove(((KeyedDialog) paramDialogInterface).getKey());
            }
            showNext();
          }
        }
      });
      
      final Dialog next = current;
      // show is posted to the main looper, so callers on other threads still get the dialog shown
      // on the main thread.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          next.show();
        }
      });
    }
  }
}
