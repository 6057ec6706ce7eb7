/*
 * A mutable holder for one image Uri, shared by both task objects ImagePicker posts.
 */
package jp.co.seltarel.petaco.util;

import android.net.Uri;

public final class PickedImage {
    public Uri uri;
}
