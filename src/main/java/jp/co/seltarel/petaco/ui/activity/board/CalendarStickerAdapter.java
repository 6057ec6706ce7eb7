/*
 * Lists stickers one row per sticker and keeps a table from day of month to list position, so the
 * calendar can move the list to a given day. setStickers builds that table from each sticker's
 * event time. getView fills each row through a CalendarViewHolder and highlights the row whose day
 * matches the activity's current date. Tapping a row's icon hands that sticker to the activity,
 * with a notice first when it cannot be placed.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.a_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.TintableImageView;

/**
 * カレンダー表示リストのアダプター。
 */
final class CalendarStickerAdapter extends BaseAdapter {

    final CalendarActivity activity;

    private List<Sticker> stickers = null;

    private SimpleDateFormat dateFormat = null;

    /**
     * Keys are days 1 to 31, and values are list positions. setStickers rebuilds it so that every
     * day in that range has an entry.
     */
    private SparseIntArray dayOffsets = new SparseIntArray();

    public CalendarStickerAdapter(CalendarActivity activity, List<Sticker> stickers) {
        this.activity = activity;
        setStickers(stickers);
        this.dateFormat = new SimpleDateFormat(activity.getResources().getString(R.string.dayListDateFormat), Locale.ENGLISH);
    }

    public final void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;

        // 日付ごとのリスト位置を記憶する
        int lastDay = 0;
        int offset = 0;
        int day = 0;
        this.dayOffsets = new SparseIntArray();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            Calendar cal = a_2.calendarAtSeconds(sticker.getEventAt());
            day = cal.get(Calendar.DAY_OF_MONTH);
            if (lastDay != day) {
                offset = i;
            }
            dayOffsets.put(day, offset);
            lastDay = day;
        }

        // データがない日付を埋める
        lastDay = 9999;
        for (int i = 31; i > 0; i--) {
            int o = this.dayOffsets.get(i, -1);
            if (o == -1) {
                this.dayOffsets.put(i, lastDay - 1);
            }
            else {
                lastDay = o;
            }
        }
    }

    /**
     * A day outside 1 to 31 yields 0, the SparseIntArray default. Filled days can hold -1 or 9998,
     * which lie outside the list range.
     */
    public final int getDayOffset(int day) {
        return dayOffsets.get(day);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position > stickers.size() - 1 ? null : stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return stickers.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CalendarViewHolder holder = null;

        // On first use the row is inflated and its child views are cached in a holder stored as
        // the view's tag. A recycled row reads the holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.activity).inflate(R.layout.calendar_day_list_item, parent, false);

            holder = new CalendarViewHolder();
            holder.dayNumberText = (TextView) convertView.findViewById(R.id.dayNumberText);
            holder.dateText = (TextView) convertView.findViewById(R.id.dayText);
            holder.titleText = (TextView) convertView.findViewById(R.id.dayTitleText);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.dayInfoText);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.listIcon);
            holder.tintedIconImage = (TintableImageView) convertView.findViewById(R.id.tintedListIcon);

            convertView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
        }

        final Sticker item = (Sticker) getItem(position);

        Calendar cal = a_2.calendarAt(item.getEventTimeMillis());
        Date date = cal.getTime();

        holder.dayNumberText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        // 日付
        holder.dateText.setText(dateFormat.format(date));

        final String title = AsyncImageManager.scheduleTime(item);
        holder.titleText.setText(title);

        String detail = AsyncImageManager.title(item, 24, "...");
        holder.subtitleText.setText(detail);

        holder.iconImage.setVisibility(AsyncImageManager.hasArrivalMark(item) ? View.VISIBLE : View.GONE);
        // Visibility and pressed tint are set on every bind, because a recycled row may carry
        // another sticker's state.
        holder.tintedIconImage.setVisibility(View.VISIBLE);
        holder.tintedIconImage.setPressedTintColorResource(R.color.pressed_gray);

        // アイコンスタイル
        if (item.hasTypeFlag(ContentFlag.CAPTURE)) {
            holder.tintedIconImage.setImageResource(R.drawable.ic_sticker_edit);
        }
        else {
            holder.tintedIconImage.setImageDrawable(item.getStyle().getIconDrawable(activity.activity));
        }
        // 状態に応じてアイコンを半透明にする
        float iconFade = item.isPlaceable() ? 1.0f : 0.5f;
        a_2.setAlpha(holder.tintedIconImage, iconFade);

        // アイコンタップ
        holder.tintedIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the notice the sticker is still passed to onStickerChosen.
                if (item.isPlaceable() == false) {
                    Sticker.notifyUnplaceable();
                }
                activity.onStickerChosen(item);
            }
        });

        // Only the day of month is compared, not the month or year.
        int day = activity.currentDate.get(Calendar.DAY_OF_MONTH);
        int bg = day == cal.get(Calendar.DAY_OF_MONTH) ? R.drawable.day_list_item_focused_background : R.drawable.day_list_item_background;
        convertView.setBackgroundResource(bg);
        return convertView;
    }

}
