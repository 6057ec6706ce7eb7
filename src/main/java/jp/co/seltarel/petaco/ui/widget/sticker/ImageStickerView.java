/*
 * Shows a sticker whose picture is loaded from the sticker's thumbnail URL into a loader view
 * inside a padded frame. The constructor sizes that frame to the sticker size plus the frame's own
 * padding, pins it to the top-left and hands it to wrapContent. It then starts the loader and runs
 * refresh and refreshStatus. syncStickerPosition loads the image later, but only if the loader has
 * not finished and AnnounceManager reports the URL as cached. getOptScale fits the sticker into a
 * reference size of 280 per 640 of base width: with a base width of 1280 the reference is 560, and
 * scaled sizes of 400 by 200 give min(1.4, 2.8) = 1.4.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.ImageLoaderView;
import jp.co.seltarel.petaco.util.Condition;

public class ImageStickerView extends BaseStickerView {
	/** ローダー */
	private ImageLoaderView imageLoader = null;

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
	public ImageStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener listener, Point size,
			Point h) {
		super(context, condition, sticker, listener, size, h);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// 枠はPadding付
		FrameLayout child = (FrameLayout) inflater.inflate(R.layout.partial_editsticker, this, false);
		{
			FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) child.getLayoutParams();
			// The padding is added so that the content area inside the frame matches the sticker
			// size exactly; for example, a 200 px sticker with 10 px padding on each side gives a
			// 220 px frame.
			int width = getStickerWidth() + child.getPaddingLeft() + child.getPaddingRight();
			int height = getStickerHeight() + child.getPaddingTop() + child.getPaddingBottom();
			childParams.width = width;
			childParams.height = height;
			childParams.gravity = Gravity.LEFT | Gravity.TOP;
			wrapContent(child, childParams);
		}

		this.imageLoader = (ImageLoaderView) child.findViewById(R.id.editview_stickerview_loader);
		{
			// 画像
			this.imageLoader.setFailureImageScaleType(ImageView.ScaleType.FIT_CENTER);
			// The sticker id is passed along with the URL, so the loader knows which sticker the
			// image is for.
			this.imageLoader.setImageUrl(sticker.getThumbnailUrl(), sticker.getId());
			this.imageLoader.setBackgroundDrawableAtLoadCompleted(new ColorDrawable(getResources().getColor(R.color.loader_color)));
		}

		// リフレッシュ
		this.refresh();
		// refreshStatus runs after refresh, so the status it shows reflects the properties refresh
		// has just applied.
		this.refreshStatus();
	}

	/**
	 * ローダーの画像を取得する.
	 */
	public Bitmap getThumbnailBitmap() {
		return this.imageLoader.getBitmap();
	}
	
	/** 未ロードでサムネイルのキャッシュがあれば読み込む */
	public final void syncStickerPosition() {
		// A loader that has already completed is left alone, so the image is never loaded twice.
		if (!this.imageLoader.isLoadCompleted()) {
			if (AnnounceManager.isCached(this.sticker.getThumbnailUrl())) {
				this.imageLoader.loadImage();
			}
		}
	}
	
	/** スタイルの背景を設定する */
	public void setBaseBackgroundResource(int res) {
		// This needs the inflated layout to contain the base layer id; the background goes on that
		// inner layer, not on this view.
		FrameLayout layout = (FrameLayout) this.findViewById(R.id.partial_editsticker_layer_base);
		layout.setBackgroundResource(res);
	}
	
	/** スタイルの前面に表示される内容を設定する */
	public void setContent(String content){
		// This writes to the text view inside the inflated frame, which is drawn in front of the
		// base layer.
		TextView view = (TextView)findViewById(R.id.partial_editsticker_tweet_text);
		view.setText(content);
	}
	
	/** オプションを加味した最良のスケールを計算する */
	@Override
	public float getOptScale() {
		// 幅640に対して280となる比率の基準サイズ
		float diagonal = (float)pivot.x / 640.0f * 280.0f;

		// 幅・高さのうち小さい方のスケーリング係数
		return Math.min(
				diagonal / (float) getSticker().getScaledWidth(pivot.x),
				diagonal / (float) getSticker().getScaledHeight(pivot.y));
	}
}
