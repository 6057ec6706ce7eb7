/*
 * Shows the memo styles in a StampItemDrawer that it builds on the first setSelectedItem call that
 * finds memo sets, and keeps as its only child. Each call first stores the chosen style's item set
 * id in AppPreferences, under the same key the built drawer is given through its override. Later
 * calls move the existing drawer to that set instead. Selections made in the drawer reach whatever
 * listener is set at that moment.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.model.Sticker2;

/**
 * Drawer of the memo styles, laid out like the stamp drawer: one pager page per memo set, tabs
 * per category. It is built when the selected style is set, opening on that style's set.
 */
public class MemoItemDrawer extends FrameLayout {

    private static final String RECENT_STYLE_KEY = "recent_used_memo_style_id";

    /**
     * Read by the forwarding callback at selection time, so a listener set after the drawer is
     * built still receives selections; a null listener drops them.
     */
    private OnStampSelectedListener listener = null;
    /**
     * Built at most once, and stays null while there are no memo sets, so a later call tries
     * again.
     */
    private StampItemDrawer drawer = null;

    public MemoItemDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnStampSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(long styleId) {
        Sticker2 style = ItemManager.getInstance().getItem(styleId);
        if (style != null) {
            AppPreferences.getInstance().putLong(RECENT_STYLE_KEY, style.getItemsetId());
        }
        if (drawer == null) {
            List<ItemsetList> groups = ItemManager.getInstance().getGroupedItemSets(ItemKind.MEMO);
            if (groups.isEmpty()) {
                return;
            }
            // getContext() must be an Activity, or this cast throws ClassCastException.
            drawer = new StampItemDrawer((Activity) getContext(), groups, new OnStampSelectedListener() {
                @Override
                public void onStampSelected(Sticker2 stamp) {
                    if (listener != null) {
                        listener.onStampSelected(stamp);
                    }
                }
            }) {
                @Override
                protected String getRecentUsedStampSharedPreferenceKey() {
                    return RECENT_STYLE_KEY;
                }
            };
            addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (style != null) {
            drawer.selectStamp(ItemManager.getInstance().getItemSet(style.getItemsetId()), false);
        }
    }
}
