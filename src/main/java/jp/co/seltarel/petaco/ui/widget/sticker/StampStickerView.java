/*
 * Shows a stamp sticker: it inflates the stamp layout as the content view and applies only the
 * base background. Unlike the other sticker views, its constructor calls neither refresh nor
 * refreshStatus, so any further display work is left to the base class.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.Condition;

public class StampStickerView extends BaseItemStickerView {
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
	public StampStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener listener, Point size,
			Point h) {
		super(context, condition, sticker, listener, size, h);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// 枠はPadding付
		FrameLayout child = (FrameLayout) inflater.inflate(R.layout.partial_editsticker_stamp, this, false);
		{
			// The layout is inflated without being attached and then set as content, so the base
			// view controls how it is added.
			this.setContentView(child);
		}
		
		// 背景設定のみ
		setBaseBackgroundResource();
	}
}
