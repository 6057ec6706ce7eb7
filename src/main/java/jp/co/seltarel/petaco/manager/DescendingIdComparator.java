/*
 * Orders ReadReceipt objects by getReadAt, latest first: a readAt of 200 sorts before 100, and
 * equal times compare as 0.
 */
package jp.co.seltarel.petaco.manager;

import java.util.Comparator;

import jp.co.seltarel.petaco.model.ReadReceipt;

public final class DescendingIdComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ReadReceipt r1 = (ReadReceipt) o1;
        ReadReceipt r2 = (ReadReceipt) o2;
        return r1.getReadAt() < r2.getReadAt() ? 1 : r1.getReadAt() == r2.getReadAt() ? 0 : -1;
    }
}
