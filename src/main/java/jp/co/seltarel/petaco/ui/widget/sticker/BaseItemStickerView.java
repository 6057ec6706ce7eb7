/*
 * An abstract sticker view that paints its frame background from the sticker's style, falling back
 * to a bundled drawable and recording whether the style's drawable loaded. It also adds the
 * sticker image to the frame layout's top-right corner, offset by the style's label position.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.util.Condition;

public abstract class BaseItemStickerView extends BaseStickerView {

    public BaseItemStickerView(Context context, Condition condition, Sticker sticker, StickerActionListener stickerActionListener, Point screenSize, Point calendarSize) {
        super(context, condition, sticker, stickerActionListener, screenSize, calendarSize);
    }

	public void setBaseBackgroundResource() {
        Sticker2 stickerStyle = sticker.getStyle();

        FrameLayout baseBackgroundView = (FrameLayout) findViewById(R.id.sticker_frame);
        Drawable baseBackground = stickerStyle.getDrawable2(context);
        // A missing style drawable is not an error here: the default drawable is shown instead,
        // and the load status is set to false.
        if (baseBackground == null) {
            baseBackground = context.getResources().getDrawable(R.drawable.calpe_default_g);
            setResourceLoadStatus(false);
        }
        else {
        	setResourceLoadStatus(true);
        }
        a_2.setBackground(baseBackgroundView, baseBackground);
    }

    /**
     * Returns whatever background the frame currently holds, so it reflects the style only after
     * setBaseBackgroundResource has run.
     */
    public Drawable getBaseBackground() {
        FrameLayout baseBackgroundView = (FrameLayout) findViewById(R.id.sticker_frame);
        return baseBackgroundView.getBackground();
    }

    @Override
    protected final void addStickerImage() {
        Resources res = getResources();
        Sticker2 style = sticker.getStyle();
        float densityScale = res.getDisplayMetrics().density;

        // Style offsets are scaled by screen density; at density 2, a label X of 5 becomes 10 px.
        int stickerLabelPositionX = (int) (style.getLabelPositionX() * densityScale);
        // Y is negated, so a label Y of 3 at density 2 gives -6, and the top margin becomes the
        // default plus 6.
        int stickerLabelPositionY = (int) (-style.getLabelPositionY() * densityScale);

        int defaultLabelPositionX = getResources().getDimensionPixelSize(R.dimen.sticker_label_position_x);
        int defaultLabelPositionY = getResources().getDimensionPixelSize(R.dimen.sticker_label_position_y);

        stickerImage = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // With right-top gravity, a larger style X shrinks the right margin and moves the image
        // right.
        layoutParams.setMargins(0, defaultLabelPositionY - stickerLabelPositionY, defaultLabelPositionX - stickerLabelPositionX, 0);
        frameLayout.addView(stickerImage, layoutParams);
    }
}
