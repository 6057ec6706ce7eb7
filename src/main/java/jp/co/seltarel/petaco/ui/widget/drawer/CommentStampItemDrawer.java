/*
 * The comment form's stamp drawer. It turns on the switch-to-keyboard button of the stamp drawer
 * and gives the base class its own preference key for recently used stamps, so this drawer's
 * history is kept apart from other stamp drawers.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.app.Activity;
import android.view.View;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.ItemsetList;

/**
 * The stamp drawer of the comment form: it shows the button that switches back to the keyboard
 * and remembers its own last used stamp set.
 */
public class CommentStampItemDrawer extends StampItemDrawer {

    public CommentStampItemDrawer(Activity activity, List<ItemsetList> stampCategories,
            OnStampSelectedListener listener) {
        super(activity, stampCategories, listener);
        // The view is looked up in the drawer's own content, which StampItemDrawer has already
        // built in the super call.
        findViewById(R.id.toggle_keybord).setVisibility(View.VISIBLE);
    }

    @Override
    protected String getRecentUsedStampSharedPreferenceKey() {
        return "recent_used_comment_stamp_id";
    }
}
