/*
 * Builds lookup structures for one owner's stickers around a month: an ordered list of the month's
 * own stickers, a map from id to sticker, and per-day-of-month flags for the month and for
 * stickers dated before its start or after its end. The one-argument constructor leaves every
 * structure empty. The Calendar constructor fills them all in one pass over the list returned by
 * StickerAccess.listForWeek, and MonthStickers builds a new index on each setMonth.
 */
package jp.co.seltarel.petaco.manager;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.aviary.android.feather.async_tasks.AsyncImageManager;
import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;

final class MonthStickerIndex
{
    private List<Sticker> stickers = null;

    private Map<Long, Sticker> stickersById = null;

    /**
     * Maps a day of month to the last sticker seen on that day among those dated before the
     * month's start; a later sticker on the same day overwrites an earlier one.
     */
    private SparseArray<Sticker> beforeMonthByDay = null;

    private SparseArray<Sticker> afterMonthByDay = null;

    /**
     * Maps a day of month to the sticker that opened that day's group, in list order.
     */
    private SparseArray<Sticker> firstOfDay = null;

    private SparseBooleanArray currentFlags = null;

    private SparseBooleanArray beforeFlags = null;

    private SparseBooleanArray afterFlags = null;

    private MonthStickers owner = null;

    public MonthStickerIndex(MonthStickers owner)
    {
        this.owner = owner;
        initFields();
    }

    public MonthStickerIndex(MonthStickers owner, Calendar month)
    {
        this(owner);
        initFields();

        List<Sticker> monthlyStickers;

        monthlyStickers = StickerAccess.listForWeek(this.owner.ownerId, month);
        List<Sticker> allday = new ArrayList<Sticker>();
        List<Sticker> timed = new ArrayList<Sticker>();
        int firstDayOfMonth = ImageEditorLauncher.getMonthStart(month);
        int lastDayOfMonth = ImageEditorLauncher.getMonthEnd(month);
        // 0 matches no DAY_OF_MONTH value, which runs from 1 to 31, so the first in-month sticker
        // always opens a group; the flush it triggers adds two empty lists.
        int currentDay = 0;

        for (Sticker sticker : monthlyStickers) {
            int day = ImageEditorLauncher.toCalendar(sticker.getEventAt()).get(Calendar.DAY_OF_MONTH);

            // Each sticker goes into exactly one of three buckets by eventAt. The key is the day
            // of month of the sticker's own date, so a before-month sticker on the 30th is keyed
            // 30.
            if (sticker.getEventAt() < firstDayOfMonth) {
                beforeMonthByDay.put(day, sticker);
                putFlag(beforeFlags, day, sticker);
            } else if (sticker.getEventAt() > lastDayOfMonth) {
                afterMonthByDay.put(day, sticker);
                putFlag(afterFlags, day, sticker);
            } else {
                // A new day flushes the previous day's all-day stickers and then its timed ones,
                // so within a day all-day stickers come first and each group keeps input order.
                // Grouping depends on stickers of the same day arriving next to each other.
                // Example: A (day 3, timed), B (day 3, all-day), C (day 5, all-day) gives [B, A,
                // C] and firstOfDay {3: A, 5: C}.
                if (day != currentDay) {
                    stickers.addAll(allday);
                    stickers.addAll(timed);
                    allday = new ArrayList<Sticker>();
                    timed = new ArrayList<Sticker>();

                    firstOfDay.put(day, sticker);
                    currentDay = day;
                }

                if (sticker.isAllDay()) {
                    allday.add(sticker);
                } else {
                    timed.add(sticker);
                }

                putFlag(currentFlags, day, sticker);
            }
            // Every sticker, inside or outside the month, can be found by id.
            stickersById.put(sticker.getId(), sticker);
        }

        // Flushes the last day's group, since no later day change does it.
        stickers.addAll(allday);
        stickers.addAll(timed);
    }

    private void initFields()
    {
        stickers = new ArrayList<Sticker>();
        stickersById = new HashMap<Long, Sticker>();
        beforeMonthByDay = new SparseArray<Sticker>();
        afterMonthByDay = new SparseArray<Sticker>();
        firstOfDay = new SparseArray<Sticker>();
        currentFlags = new SparseBooleanArray();
        beforeFlags = new SparseBooleanArray();
        afterFlags = new SparseBooleanArray();
    }

    /**
     * Once a day's flag is true it stays true, so the flag ends up true when any sticker on that
     * day is active; an inactive sticker never clears it.
     */
    private static void putFlag(SparseBooleanArray flags, int day, Sticker sticker)
    {
        if (flags.get(day) == false) {
            flags.put(day, AsyncImageManager.isActive(sticker));
        }
    }

    public final List<Sticker> getStickers()
    {
        return stickers;
    }

    public final SparseBooleanArray getCurrentFlags()
    {
        return currentFlags;
    }

    public final SparseBooleanArray getBeforeFlags()
    {
        return beforeFlags;
    }

    public final SparseBooleanArray getAfterFlags()
    {
        return afterFlags;
    }

    public final Sticker getSticker(long id)
    {
        return stickersById.get(id);
    }
}
