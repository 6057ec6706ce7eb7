/*
 * Keeps the drawer's lock mode in step with its open state. When the drawer finishes opening it
 * sets lock mode 0 on edge 5, and when it finishes closing it sets lock mode 1 on that same edge.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class BoardActivity$60
implements DrawerLayout.DrawerListener {
    private BoardActivity activity;

    BoardActivity$60(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerStateChanged(final int newState) {
    }

    @Override
    public final void onDrawerSlide(final View drawerView, final float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        this.activity.drawerLayout.setDrawerLockMode(0, 5);
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
        this.activity.drawerLayout.setDrawerLockMode(1, 5);
    }
}
