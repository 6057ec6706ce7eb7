/*
 * Forwards press and single-tap gestures from a gesture detector to a sticker view. A press
 * records the touch on the target view. A tap reports the owner to the target view's listener only
 * when the sticker is loaded or has failed; otherwise it shows a wait toast.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.util.DialogUtil;

public final class StickerGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * 対象のシールビュー
	 */
	private BaseStickerView view;
	/**
	 * タップ時にリスナへ渡すビュー
	 */
	private BaseStickerView owner;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param aView 対象のシールビュー
	 * @param aOwner タップ時にリスナへ渡すビュー
	 */
	public StickerGestureListener(BaseStickerView aView, BaseStickerView aOwner) {
		super();
		this.view = aView;
		// The owner may differ from the target view; the listener is told about the owner, while
		// the load state is read from the target.
		this.owner = aOwner;
	}

	/** 押下時 */
	@Override
	public final void onShowPress(MotionEvent e) {
		this.view.recordTouch(e);
	}

	/**
	 * シングルタップ(例：クリックした時).
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		// ロード完了後または失敗時のみ
		if ((this.view.getStickerId() >= 0 && view.progressBar == null) || view.statusFailed) {
			// A null listener makes the tap a no-op, even when the sticker is ready.
			if (this.view.listener != null) {
				this.view.listener.onStickerTapped(this.owner);
			}
			return super.onSingleTapUp(e);
		}
		else {
			// A sticker still loading gets a short toast and no listener call. Both branches
			// return the superclass result, which is false.
			DialogUtil.showToast(this.view.getResources().getString(R.string.toast_loading_wait), Toast.LENGTH_SHORT);
			return super.onSingleTapUp(e);
		}
	}
}
