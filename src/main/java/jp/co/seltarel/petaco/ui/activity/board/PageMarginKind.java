/*
 * Names three page kinds: normal, margin and last.
 */
package jp.co.seltarel.petaco.ui.activity.board;

public enum PageMarginKind {
    
    /** 通常 */
    NORMAL,
    
    /** マージン */
    MARGIN,
    
    /** 末尾 */
    LAST,
    
}
