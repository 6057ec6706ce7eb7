package jp.co.seltarel.petaco.ui.activity.settings;

/**
 * 退会画面 ステップ
 *
 */
enum LeaveStep {
    /**
     * The leave screen is in the input step.
     */
    INPUT,  // 入力中
    /**
     * The leave screen is in the confirmation step.
     */
    VERIFY  // 確認中
}
