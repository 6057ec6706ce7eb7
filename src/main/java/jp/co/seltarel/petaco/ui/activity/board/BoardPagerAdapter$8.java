/*
 * Defers a call to access$3600 on the adapter with the iterator and id captured at construction.
 * The iterator reference itself is stored, so the call sees its position at run time.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import java.util.Iterator;

class BoardPagerAdapter$8 implements Runnable {
    private BoardPagerAdapter adapter;
    private Iterator iterator;
    private long id;

    BoardPagerAdapter$8(final BoardPagerAdapter adapter, final Iterator iterator, final long id) {
        this.adapter = adapter;
        this.iterator = iterator;
        this.id = id;
    }

    @Override
    public void run() {
        BoardPagerAdapter.access$3600(this.adapter, this.iterator, this.id);
    }
}
