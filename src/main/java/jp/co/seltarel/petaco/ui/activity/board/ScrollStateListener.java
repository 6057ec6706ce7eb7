/*
 * Callback pair that reports when a scroll starts and when it ends.
 */
package jp.co.seltarel.petaco.ui.activity.board;

public interface ScrollStateListener {
    public void onScrollStarted();
    public void onScrollEnded();
}
