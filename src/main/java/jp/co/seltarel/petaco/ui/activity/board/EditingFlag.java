package jp.co.seltarel.petaco.ui.activity.board;

/**
 * 編集状態です。
 */
public enum EditingFlag {
    
    /** 特に何もしていない状態 */
    NONE,
    
    /** 編集中 */
    EDITING,
}
