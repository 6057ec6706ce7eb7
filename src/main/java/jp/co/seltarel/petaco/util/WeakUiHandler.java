/*
 * A Handler that, for a message carrying a Uri, hides the picker's loading indicator and passes
 * the Uri to handleImage. It holds the ImagePicker weakly and drops messages once the picker is
 * gone or obj is null.
 */
package jp.co.seltarel.petaco.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakUiHandler extends Handler {
    private final WeakReference<ImagePicker> owner;

    public WeakUiHandler(ImagePicker owner) {
        this.owner = new WeakReference<ImagePicker>(owner);
    }

    @Override
    public final void handleMessage(Message message) {
        ImagePicker ips = owner.get();
        if (message.obj == null || ips == null) {
            return;
        }

        DialogUtil toaster = ips.toaster;
        toaster.hideLoading();

        ips.handleImage((Uri) message.obj);
    }
}
