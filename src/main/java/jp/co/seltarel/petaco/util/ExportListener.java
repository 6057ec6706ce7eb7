package jp.co.seltarel.petaco.util;

/**
 * エクスポート通知用のリスナ
 */
public interface ExportListener {

    /**
     * 進行状況
     *
     * @param completed 完了した数
     * @param total 全体数
     */
    void onProgress(int completed, int total);

    /**
     * 全ての処理が完了したことを通知する
     */
    void onComplete();
}
