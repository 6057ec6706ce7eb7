/*
 * Pairs each frame style with a drawable resource id, fixed at construction and read through
 * getIconResource.
 */
package jp.co.seltarel.petaco.ui.widget;

import jp.co.seltarel.petaco.R;

public enum IconFrameStyle {

    WHITE(R.drawable.common_image_background),
    GRAY(R.drawable.common_icon_background);

    private int iconResource;

    private IconFrameStyle(int icon) {
        this.iconResource = icon;
    }

    public final int getIconResource() {
        return iconResource;
    }
}
