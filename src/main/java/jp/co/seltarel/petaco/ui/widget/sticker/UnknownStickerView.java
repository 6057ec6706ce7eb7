/*
 * Placeholder view for a sticker that has no specific type. The constructor inflates the unknown
 * layout and adds it directly with addView, with no frame sizing and no setContentView. It then
 * applies a fixed background drawable to the base layer and calls refreshStatus. It never calls
 * refresh, so the sticker's style, content and font are not applied.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.Condition;

public class UnknownStickerView extends BaseStickerView {
	/**
	 * The inflater is only used once, in the constructor.
	 */
	private final LayoutInflater inflater;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param condition
	 *            条件
	 * @param sticker
	 *            スタンプ情報
	 * @param listener
	 *            シール操作リスナ
	 * @param size
	 *            シール編集可能領域
	 * @param h
	 *            ベース画像のサイズ
	 */
	public UnknownStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener listener, Point size, Point h) {
		super(context, condition, sticker, listener, size, h);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// 枠はPadding付
		View child = this.inflater.inflate(R.layout.partial_editsticker_unknown, this, false);
		// The child is added with plain addView instead of setContentView, so it keeps its
		// inflated layout params.
		this.addView(child);

		// 設定
		this.setBaseBackgroundResource(R.drawable.partial_editsticker_unknown_layer);
		// refreshStatus runs after the background is set, so the status is drawn over the
		// placeholder layer.
		this.refreshStatus();
	}

	/** スタイルの背景を設定する */
	public void setBaseBackgroundResource(int res) {
		// This needs the unknown layout to contain the base layer id; calling it before the
		// constructor has added that layout would find nothing.
		FrameLayout layout = (FrameLayout) this.findViewById(R.id.partial_editsticker_layer_base);
		layout.setBackgroundResource(res);
	}
	
}
