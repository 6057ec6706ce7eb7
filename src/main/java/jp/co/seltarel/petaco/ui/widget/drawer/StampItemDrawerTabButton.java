/*
 * Builds one category tab from the stamp_item_drawer_tab_button layout. It shows the category's
 * first item as the icon, the category text for the device language, and a new badge while the
 * category has an unlocked item. StampItemDrawer calls hideNewBadge once that no longer holds.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.ui.widget.AsyncItemView;

public class StampItemDrawerTabButton extends FrameLayout {
    private LayoutInflater inflater;
    private ItemsetList stampCategory;

    public StampItemDrawerTabButton(Context context, ItemsetList stampCategory) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.stampCategory = stampCategory;
        inflater.inflate(R.layout.stamp_item_drawer_tab_button, this);
        ((AsyncItemView) findViewById(R.id.tab_icon))
                .setItemsetCategoryResource(this.stampCategory.getFirstItem());
        ((TextView) findViewById(R.id.tab_name))
                .setText(this.stampCategory.getFirstItemText(Locale.getDefault().getLanguage()));
        if (this.stampCategory.hasUnlockedItem()) {
            ((ImageView) findViewById(R.id.tab_new)).setVisibility(View.VISIBLE);
        }
    }

    public StampItemDrawerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the badge's space is released as well.
     */
    protected final void hideNewBadge() {
        ((ImageView) findViewById(R.id.tab_new)).setVisibility(View.GONE);
    }
}
