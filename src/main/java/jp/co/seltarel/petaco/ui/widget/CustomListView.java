/*
 * A ListView that calls a Refreshable's refresh after each scroll-offset change; with no listener
 * set it behaves like a plain ListView.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
    private Refreshable scrollListener;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(Refreshable scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * super runs first so the view's scroll state is updated before refresh. Per the View
     * contract, dx and dy are the new scroll offsets, not deltas.
     */
    protected void onScrollChanged(int dx, int dy, int oldX, int oldY) {
        super.onScrollChanged(dx, dy, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.refresh();
        }
    }
}
