/*
 * Supplies one page per PaletteColor for the board edit cover pager, each page an ImageView
 * showing that colour's drawable. Each created view is added to the container and registered by
 * position in the activity's coverPager, and destroyItem unregisters and removes it. A 55% page
 * width leaves the neighbouring colours partly visible beside the current one.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.seltarel.petaco.constants.PaletteColor;

/**
 * BoardEditActivityで使われているViewPager用のAdapter
 */
final class IconPagerAdapter extends PagerAdapter {

    private BoardEditActivity activity;

    private IconPagerAdapter(BoardEditActivity activity) {
        this.activity = activity;
    }

    IconPagerAdapter(BoardEditActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final int getCount() {
        return PaletteColor.values().length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(this.activity.activity);
        // The page position doubles as the colour id passed to fromId, and the drawable id is also
        // stored as the view's tag so it can be read back from the view.
        int imgRes = PaletteColor.fromId(position).getDrawableResId();
        view.setTag(imgRes);
        view.setImageResource(imgRes);

        container.addView(view);
        this.activity.coverPager
                .setObjectForPosition(view, position);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position,
            Object object) {
        this.activity.coverPager
                .removeObjectForPosition(position);
        container.removeView((View) object);
    }

    @Override
    public final float getPageWidth(int position) {
        return super.getPageWidth(position) * 0.55f;
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
