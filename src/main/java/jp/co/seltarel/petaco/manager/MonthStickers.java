/*
 * Gives access to one owner's stickers for a chosen month. It holds the owner id and a
 * MonthStickerIndex and forwards the list, id lookup and flag getters to that index. Until
 * setMonth is called the index is empty. Each setMonth records the year and the zero-based
 * Calendar month and replaces the index with a new one loaded from storage.
 */
package jp.co.seltarel.petaco.manager;

import android.util.SparseBooleanArray;

import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;

public final class MonthStickers
{
    /**
     * Package-visible so that MonthStickerIndex can read it when loading stickers.
     */
    long ownerId = 0;

    private int year = 0;

    private int month = 0;

    private MonthStickerIndex index = null;

    public MonthStickers(long ownerId)
    {
        this.ownerId = ownerId;
        this.index = new MonthStickerIndex(this);
    }

    public final SparseBooleanArray getCurrentFlags()
    {
        return index.getCurrentFlags();
    }

    public final SparseBooleanArray getBeforeFlags()
    {
        return index.getBeforeFlags();
    }

    public final SparseBooleanArray getAfterFlags()
    {
        return index.getAfterFlags();
    }

    public final List<Sticker> getStickers()
    {
        return index.getStickers();
    }

    public final Sticker getSticker(long id)
    {
        return index.getSticker(id);
    }

    public final void setMonth(Calendar month)
    {
        int y = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH);

        this.year = y;
        this.month = m;

        index = new MonthStickerIndex(MonthStickers.this, month);
    }

    /**
     * Delegates to StickerAccess.countAfter for this owner and the given day.
     */
    public final int getDayIndex(long day)
    {
        return StickerAccess.countAfter(ownerId, day);
    }

    /**
     * Delegates to StickerAccess.countBefore for this owner and the given day.
     */
    public final int getWeekIndex(long day)
    {
        return StickerAccess.countBefore(ownerId, day);
    }
}
