/*
 * Displays a schedule sticker with a date line, a subject line and a checkbox icon, all drawn over
 * the style background. refresh sets the background, both texts, the text colour from the style
 * and the font. The date and subject each get their own default size. It then swaps the checkbox
 * image according to the sticker's checked flag, and calls the base refresh last. The constructor
 * calls refreshStatus before refresh.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.Condition;

public class ScheduleStickerView extends BaseItemStickerView {
	/**
	 * The inflater is only used to inflate the schedule layout in the constructor.
	 */
	private final LayoutInflater inflater;

	/** テキスト <br> ここでは日時を表示させる */
	private TextView scheduleText;
	/**
	 * This shows the sticker's content, the subject line, below the date line.
	 */
	private TextView contentText;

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
	public ScheduleStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener listener, Point size,
			Point h) {
		super(context, condition, sticker, listener, size, h);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		// 枠はPadding付
		FrameLayout child = (FrameLayout) this.inflater.inflate(R.layout.partial_editsticker_schedule, this, false);
		// Both text views are looked up after the content view is set, because they live in the
		// inflated schedule layout.
		this.setContentView(child);
		this.scheduleText = (TextView) this.findViewById(R.id.partial_editsticker_date_text);
		this.contentText = (TextView) this.findViewById(R.id.partial_editsticker_tweet_text);
		// 初期表示
		this.refreshStatus();
		this.refresh();
	}

	/** 予定を設定する */
	public void setSchedule(Sticker sticker) {
		// The event time is formatted with the schedule_editor_date string resource.
		String schedule = a_2.formatSeconds(R.string.schedule_editor_date, sticker.getEventAt());
		// The date string and the text from AsyncImageManager.scheduleTime are joined by a single space.
		schedule = schedule + " " + AsyncImageManager.scheduleTime(sticker);
		this.scheduleText.setText(schedule);
	}
	
	/** 件名を設定する */
	public void setContent(String content) {
		this.contentText.setText(content);
	}

	/** スタイルを設定する */
	@Override
	public final void refresh() {
		// 背景設定
		setBaseBackgroundResource();
		// 内容設定
		setContent(sticker.getContent());
		// The date line is rebuilt from the sticker on every refresh, so edits to the event time
		// appear straight away.
		setSchedule(sticker);
		// 色・サイズ設定
		this.scheduleText.setTextColor(AsyncImageManager.textColor(sticker.getStyle()));
		this.contentText.setTextColor(AsyncImageManager.textColor(sticker.getStyle()));
		int font = sticker.getFont();
		// The same font is used for both lines, but the date and subject pass different default
		// size dimensions.
		AsyncImageManager.setFont(scheduleText, font, getResources().getDimension(R.dimen.layout_schedule_date_default_size));
		AsyncImageManager.setFont(contentText, font, getResources().getDimension(R.dimen.layout_schedule_default_size));
		
		// チェックボックスの表示を切り替える
		if (this.sticker.isChecked()) {
			((ImageView) this.findViewById(R.id.partial_editsticker_checkbox)).setImageResource(R.drawable.ic_sticker_checkbox_on);
		}
		else {
			((ImageView) this.findViewById(R.id.partial_editsticker_checkbox)).setImageResource(R.drawable.ic_sticker_checkbox_off);
		}
		
		// Unlike the memo view, the base refresh runs after the subclass settings, not before
		// them.
		super.refresh();
	}
}
