/*
 * Start and end notifications for an image load queued through ImageLoaderTaskQueue.
 */
package jp.co.seltarel.petaco.imageloader;

public interface ImageLoadCallback
{
    public void onLoadStart();

    public void onLoadEnd();
}
