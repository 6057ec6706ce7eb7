package jp.co.seltarel.petaco.ui.activity.board;

/**
 * アクティビティの起動モードです。
 */
public enum ActivityMode {
    
    /** 新規登録で起動 */
    NEW,
    
    /** 編集で起動 */
    EDIT,
}
