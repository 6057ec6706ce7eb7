/*
 * Orders Board objects newest first by updatedAt cut to whole seconds; the constructors ignore
 * their arguments.
 */
package jp.co.seltarel.petaco.manager;

import java.util.Comparator;

import jp.co.seltarel.petaco.model.Board;

/**
 * <p>
 * ボードを時刻(秒単位)の新しい順に並べるための比較クラス
 */
final class TimeComparator implements Comparator {

    private TimeComparator(BoardManager manager) {}

    TimeComparator() {}

    TimeComparator(BoardManager manager, byte unused) {
        this(manager);
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Board board1 = (Board) obj1;
        Board board2 = (Board) obj2;

        // Example: updatedAt 5000 and 3000 give 5 - 3 = 2, negated to -2, so the first board sorts
        // first; 5100 and 5900 both become 5 and compare equal.
        return -((int) (board1.getUpdatedAt() / 1000) - (int) (board2.getUpdatedAt() / 1000));
    }
}
