/*
 * Compares two ReadReceipt members by getJoinedAt through the raw Comparator interface, casting
 * each argument.
 */
package jp.co.seltarel.petaco.manager;

import java.util.Comparator;

import jp.co.seltarel.petaco.model.ReadReceipt;

/**
 * Orders members by the time they joined the board, earliest first.
 */
public final class MemberComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        long joined1 = ((ReadReceipt) o1).getJoinedAt();
        long joined2 = ((ReadReceipt) o2).getJoinedAt();
        // Compares rather than subtracts, so far-apart times cannot overflow into the wrong sign;
        // equal times give 0.
        return joined1 < joined2 ? -1 : joined1 == joined2 ? 0 : 1;
    }
}
