package jp.co.seltarel.petaco.ui.activity.board;

/**
 * エディタの編集状態です。
 */
public enum EditingState {
    
    /** 特に何もしていない状態 */
    NONE,
    
    /** 何かを編集中 */
    EDITING,
}
