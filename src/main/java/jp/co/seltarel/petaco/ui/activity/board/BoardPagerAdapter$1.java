/*
 * Removes a view from the pager container when run. The view is held as Object and cast to View,
 * so any other type throws ClassCastException.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.ViewGroup;

class BoardPagerAdapter$1 implements Runnable {
    private ViewGroup container;
    private Object view;

    BoardPagerAdapter$1(final BoardPagerAdapter adapter, final ViewGroup container, final Object viewToRemove) {
        this.container = container;
        this.view = viewToRemove;
    }

    @Override
    public void run() {
        this.container.removeView( (View) this.view );
    }
}
