/*
 * Image sticker view that inflates sticker_item_image and sizes it to the sticker plus that
 * layout's own padding. It then pins the root to the top-left and hands it to wrapContent from
 * BaseStickerView. getStickerWidth and getStickerHeight are read only after the superclass
 * constructor has received the sticker, condition and points.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerActionListener;
import jp.co.seltarel.petaco.util.Condition;

public class TutorialImageStickerView extends BaseStickerView {

    public TutorialImageStickerView(Context context, Condition condition,
            Sticker entry, StickerActionListener listener, Point startPoint, Point endPoint) {
        super(context, condition, entry, listener, startPoint, endPoint);

        // Inflated with this view as parent but not attached, so the root gets layout params from
        // this view, which the next line casts to FrameLayout params.
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(
                R.layout.sticker_item_image, this, false);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) root.getLayoutParams();

        // Example: a sticker 120 wide and 90 high, with 6 px padding on every side, gives a root
        // of 132 by 102.
        int width = getStickerWidth() + root.getPaddingLeft() + root.getPaddingRight();
        int height = getStickerHeight() + root.getPaddingTop() + root.getPaddingBottom();

        rootParams.width = width;
        rootParams.height = height;
        rootParams.gravity = Gravity.TOP | Gravity.LEFT;
        wrapContent(root, rootParams);
    }

}
