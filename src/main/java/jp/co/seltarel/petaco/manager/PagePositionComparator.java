/*
 * Orders Board objects by ascending position, which PageManager uses to sort its page list.
 */
package jp.co.seltarel.petaco.manager;

import java.util.Comparator;

import jp.co.seltarel.petaco.model.Board;

/**
 * Compares the page objects by positions
 */
final class PagePositionComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {

        // A negative result puts lhs first, e.g. positions 2 and 5 give -3.
        final int order = ((Board)lhs).getPosition() - ((Board)rhs).getPosition();

        return order;
    }

}
