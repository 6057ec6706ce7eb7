/*
 * Mutable holder for one loaded image in up to three forms: a Bitmap, a Uri and a Drawable. Each
 * is null until its setter is called, and no setter checks or updates the other fields.
 */
package jp.co.seltarel.petaco.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class LoadedImage
{
    private Bitmap bitmap = null;

    private Uri uri = null;

    private Drawable drawable = null;

    public final void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap()
    {
        return bitmap;
    }

    public final void setUri(Uri uri)
    {
        this.uri = uri;
    }

    public final Uri getUri()
    {
        return uri;
    }

    public final Drawable getDrawable()
    {
        return drawable;
    }

    public final void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }
}
