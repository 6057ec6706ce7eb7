package jp.co.seltarel.petaco.ui.widget;

/**
 * PullRefresh中の状態
 *
 */
enum PullRefreshState {
    /** 停止中 */
    IDLE,
    /** 引っ張り中 */
    PULL,
    /** リフレッシュ処理中 */
    REFRESHING,
    /** クローズ中 */
    CLOSING
}
