/*
 * Caches the child views of one calendar day row, so CalendarStickerAdapter can rebind a recycled
 * row without finding them again.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seltarel.petaco.ui.widget.TintableImageView;

final class CalendarViewHolder {
    public TextView dayNumberText;
    public TextView dateText;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconImage;
    public TintableImageView tintedIconImage;
}
