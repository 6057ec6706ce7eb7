package jp.co.seltarel.petaco.ui.widget.sticker;

/** タッチモード */
public enum TouchMode {
	/**
	 * No touch interaction in progress.
	 */
	NONE,
	/** 移動 */
	MOVE,
	/** 拡縮回転編集 */
	SCALE_EDIT,
}
