/*
 * Runnable that finishRefresh posts with a delay. When it runs, it starts the header's closing
 * animation only if the view is still in the REFRESHING state.
 */
package jp.co.seltarel.petaco.ui.widget;

class OverlayPullToRefreshView$2 implements Runnable
{

    OverlayPullToRefreshView$2(OverlayPullToRefreshView overlaypulltorefreshview)
    {
        view = overlaypulltorefreshview;
    }

    public void run()
    {
        if (view.state == PullRefreshState.REFRESHING)
        {
            view.animateClose();
        }
    }

    private OverlayPullToRefreshView view;
}
