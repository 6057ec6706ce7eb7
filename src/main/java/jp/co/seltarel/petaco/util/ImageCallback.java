/*
 * Callback for an image flow: a chosen image's Uri, a failure, or cancellation.
 */
package jp.co.seltarel.petaco.util;

import android.net.Uri;

public interface ImageCallback {
    public void onImageSelected(Uri uri);
    public void onImageFailed();
    public void onCancelled();
}
