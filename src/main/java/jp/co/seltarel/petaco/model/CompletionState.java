package jp.co.seltarel.petaco.model;

/**
 * 完了状態.
 */
public enum CompletionState {
    /**
     * 初期状態
     */
    NOT_COMPLETED,
    /**
     * リクエスト完了
     */
    REQUEST_COMPLETED,
    /**
     * 全完了
     */
    ALL_COMPLETED,
}
