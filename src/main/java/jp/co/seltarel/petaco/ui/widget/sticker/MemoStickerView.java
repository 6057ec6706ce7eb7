/*
 * Displays a text memo sticker with a nine-patch style background, an auto-resizing text view and
 * padding that follows the background's own padding. refresh applies the background, text, colour,
 * font and size limits. The padding is read from the nine-patch only once, scaled from the style
 * bitmap size to the drawn size, and kept in padding. applySticker clears it so that the next
 * refresh recomputes it for the new style. Every refresh then multiplies the cached padding by the
 * sticker's current X and Y scale. On Android versions before 4.1, onScaleEnd may rebuild the text
 * view for ASCII-only text before refreshing.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.AutoResizeTextView;
import jp.co.seltarel.petaco.util.Condition;

public class MemoStickerView extends BaseItemStickerView {
	/** ASCIIの印字可能文字のみからなる文字列のパターン */
	private static final Pattern ALLOWED_TEXT_PATTERN = Pattern.compile("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$");

	/**
	 * The inflater is kept because syncStickerPosition re-inflates the text view after
	 * construction.
	 */
	private final LayoutInflater inflater;

	/** テキスト表示View */
	private AutoResizeTextView textView;
	/** 9patch背景のパディング(描画サイズに合わせて補正済み) */
	private Rect padding;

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
	public MemoStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener listener, Point size,
			Point h) {
		super(context, condition, sticker, listener, size, h);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// 枠はPadding付
		FrameLayout child = (FrameLayout) this.inflater.inflate(R.layout.partial_editsticker_memo, this, false);
		this.setContentView(child);
		// This lookup only works after setContentView has attached the memo layout. The field is
		// later swapped out by syncStickerPosition.
		this.textView = (AutoResizeTextView) this.findViewById(R.id.partial_editsticker_tweet_text);

		// 初期表示
		this.refresh();
	}

	@Override
	protected final void applySticker(Sticker sticker, boolean resetStickerId){
		super.applySticker(sticker, resetStickerId);
		// Clearing the cached padding makes the next refresh read it again from the new style's
		// background and size.
		this.padding = null;
	}

	/**
	 * ベースの描画サイズを取得する.
	 */
	private int getStickerNoScaledWidth() {
		// This returns zero when there is no sticker. Otherwise it is the scaled width multiplied
		// by getOptScale, which is the size the nine-patch padding is scaled to.
		return (getSticker() != null) ? (int) (getSticker().getScaledWidth(pivot.x) * getOptScale()) : 0;
	}

	private int getStickerNoScaledHeight() {
		return (getSticker() != null) ? (int) (getSticker().getScaledHeight(pivot.y) * getOptScale()) : 0;
	}
	
	/** 表示文字列を設定する */
	public void setContent() {
		String content = this.sticker.getContent();
		// The raw content is given as the original text, which the auto-resize step below works
		// from.
		this.textView.setOriginalText(content);
	}
	
	/** 文字色とフォントを設定する */
	public void setFont(){
		this.textView.setTextColor(AsyncImageManager.textColor(this.sticker.getStyle()));
		int font = this.sticker.getFont();
		AsyncImageManager.setFont(this.textView, font);
	}
	
	/** 自動調整サイズを設定する */
	public void setAutoResize() {	
		// The minimum and the starting size use the same dimension, so auto-resize can only grow
		// the text up to the max dimension.
		Resources r = getResources();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.layout_tweetText_default_size));
		textView.setMaxTextSize(r.getDimension(R.dimen.layout_tweetText_default_max_size));
		textView.setMinTextSize(r.getDimension(R.dimen.layout_tweetText_default_size));
		textView.autoResize();
		textView.autoResize();
		textView.autoResize();
	}

	/**
	 * 共通プロパティを設定する
	 */
	@Override
	public final void refresh() {
		// The base refresh runs first, so the sticker's size and scale are current before the text
		// and padding are worked out.
		super.refresh();
		// スタイルの背景を設定
		setBaseBackgroundResource();
		// テキスト情報を設定
		setContent();
		setFont();
		setAutoResize();
		// 9patch背景の余白を描画サイズに合わせて補正
		if(this.padding==null){
			Drawable bg = getBaseBackground();
			// For a background that is not a nine-patch, padding stays null. No padding is applied
			// below, and the check runs again on every refresh.
			if(bg instanceof NinePatchDrawable){
				this.padding = new Rect();
				((NinePatchDrawable)bg).getPadding(this.padding);
				int nst_w = this.getSticker().getStyle().getBitmapWidth();
				int nst_h = this.getSticker().getStyle().getBitmapHeight();
				// A zero bitmap width or height skips the scaling, which avoids dividing by zero;
				// the raw nine-patch padding is then kept.
				if(nst_w!=0 && nst_h!=0){
					// 描画領域の拡大率とベースサイズの拡大率を計算
					float mx = this.getStickerNoScaledWidth() / (float)nst_w;
					// For example, a style bitmap 100 wide drawn at 300 gives mx = 3, so a left
					// padding of 8 becomes 24.
					float my = this.getStickerNoScaledHeight() / (float)nst_h;
					this.padding.left = (int)(this.padding.left * mx);
					this.padding.right = (int)(this.padding.right * mx);
					this.padding.top = (int)(this.padding.top * my);
					this.padding.bottom = (int)(this.padding.bottom * my);
				}
			}
		}
		// スタイルの余白を設定
		float mx = this.getSticker().getScaleX();
		// This second factor is the sticker's current scale: a cached left padding of 24 at scale
		// 1.5 is set as 36. Recomputing it on every refresh keeps the padding in line with pinch
		// scaling.
		float my = this.getSticker().getScaleY();
		if(this.padding!=null){
			FrameLayout content = (FrameLayout)findViewById(R.id.partial_editsticker_layer_base);
			content.setPadding(
					(int)(this.padding.left * mx), 
						(int)(this.padding.top * my), 
							(int)(this.padding.right * mx), 
								(int)(this.padding.bottom * my));
		}
		
		// 状態を更新して再描画
		this.refreshStatus();
		// The padding and text changes affect size, so both a layout pass and a redraw are
		// requested.
		this.requestLayout();
		this.invalidate();
	}

	/** 拡縮終了時にテキストViewを必要に応じて作り直し、再描画する */
	@Override
	public final void onScaleEnd() {
		super.onScaleEnd();

		// The text view is rebuilt before refresh, so refresh fills in the content, font and size
		// on the new view.
		syncStickerPosition();
		refresh();
	}
	
	/** Android 4.1未満でASCIIのみのテキストの場合、テキストViewを作り直す */
	public final void syncStickerPosition() {
		// Android 4.1未満
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			String text = this.sticker.getContent();
			// The pattern accepts one or more characters from letters, digits and the ranges space
			// to slash, colon to at sign, bracket to backtick and brace to tilde, that is,
			// printable ASCII. An empty string does not match.
			Matcher m = ALLOWED_TEXT_PATTERN.matcher(text);
			// asciiのみ
			if (m.matches()) {
				// テキストViewを作り直す
				ViewGroup parent = (ViewGroup) textView.getParent();
				parent.removeView(textView);
				FrameLayout content = (FrameLayout)findViewById(R.id.partial_editsticker_layer_base);
				// The view is inflated with the layer as parent but not attached, then added with
				// addView, which puts it after the layer's other children.
				textView = (AutoResizeTextView)inflater.inflate(R.layout.partial_editsticker_textview, content, false);
				content.addView(textView);
			}
		}
	}
}
