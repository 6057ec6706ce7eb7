package jp.co.seltarel.petaco.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import jp.co.seltarel.petaco.model.Sticker;

/**
 * スティッカーのエクスポート処理のベースクラス。
 * <p>
 * サブクラスはコンストラクタで対象のスティッカーをセットして、 {@link #exportSticker(Sticker)}をオーバーライドする。
 */
public abstract class BaseStickerExportTask {

    /**
     * Starts at -1 so the first advance processes index 0.
     */
    private int             index          = -1;

    /** リスナー */
    ExportListener          listener;

    /** 完了したスティッカーの数 */
    int                     completedCount = 0;

    /** エクスポートするスティッカーのリスト */
    private List<Sticker>   stickers;

    /** メインスレッドに進捗を通知するためのHandler */
    private Handler         handler;

    /** キャンセル中フラグ */
    private boolean         cancelled      = false;

    /**
     * コンストラクタ
     *
     * @param stickers スティッカーのリスト
     */
    public BaseStickerExportTask(List<Sticker> stickers) {
        this.stickers = stickers;
        // Bound to the main looper whatever thread builds the task.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 非同期の処理を開始する
     */
    public final void start() {
        // With an empty list nothing is posted and the listener is never called.
        advance();
    }

    /**
     * 処理をキャンセルする
     * <p>
     * すでにIOTaskQueueに投げたタスクは中断できないが、投げられた後のタスクが実行されないようにする。
     */
    public final void cancel() {
        // A task already posted still runs. The flag only stops the next one from being posted.
        // onComplete fires immediately.
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    /**
     * 次の処理を実行する。IOTaskQueueにタスクを投げる
     *
     */
    private void advance() {

        index++;
        // Stickers are handled one at a time. The next one is posted only when the subclass calls
        // onStickerDone.
        if (!cancelled && index < getStickerCount()) {
            IOTaskQueue.getInstance().postHeavy(new BaseStickerExportTask$1(this, index));
        }
    }

    /**
     * trueを返すと{@link #exportSticker(Sticker)}は呼ばれない。デフォルトはfalse。
     *
     * @param index スティッカーのインデックス
     * @param sticker スティッカー
     * @return 処理済みならtrue
     */
    protected boolean processSticker(int index, Sticker sticker) {
        return false;
    }

    /**
     * スティッカーをエクスポートする。 継承クラスはこのメソッドをオーバーライドする。
     *
     * @param sticker エクスポートするスティッカー
     */
    protected abstract void exportSticker(Sticker sticker);

    /**
     * 完了したスティッカーの数をインクリメントする
     */
    protected final void incrementCompleted() {
        // Nothing here calls this. Subclasses must call it before onStickerDone for the reported
        // progress to count the sticker.
        completedCount++;
    }

    /**
     * スティッカーの処理完了通知を行う。 継承クラスから呼び出す。、
     *
     * @param index 処理されたスティッカーの配列のインデックス
     */
    protected void onStickerDone(int index) {
        if (listener != null) {
            handler.post(new BaseStickerExportTask$2(this, index));
        }
        // Runs on the caller's thread, usually the heavy queue, and posts the next sticker.
        advance();
    }

    /**
     * 指定されたインデックスのスティッカーを取得する
     *
     * @param index インデックス
     * @return スティッカー
     */
    public final Sticker getSticker(int index) {
        return stickers.get(index);
    }

    /**
     * スティッカーの総数を取得する
     *
     * @return スティッカーの数
     */
    public final int getStickerCount() {
        return stickers.size();
    }

    /**
     * エクスポート状況をリスンするためのリスナを設定する
     *
     * @param listener {@link ExportListener}
     */
    public final void setListener(ExportListener listener) {
        this.listener = listener;
    }
}
