package jp.co.seltarel.petaco.ui.activity.board;

/**
 * 指定した範囲が選択された場合に発行されるリスナ
 */
public interface RangeSelectListener {
    /**
     * 指定範囲が選択された場合に呼び出されます。
     */
    void onRangeSelected(
            int startYear, int startMonth,
            int endYear, int endMonth);
}
