/*
 * Adds a fixed edit marker over the user icon.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Badge;

public class UserIconEdit extends UserIcon {

    private ImageView editIcon = null;

    public UserIconEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserIconEdit(Context context, Badge user) {
        super(context, user);
    }

    @Override
    protected final void initIcon() {
        super.initIcon();

        // Runs from the UserIcon constructor after super.initIcon sets the default background; the
        // marker is a wrap-content child placed at the frame's top start and drawn above the
        // background.
        editIcon = new ImageView(context);
        editIcon.setImageResource(R.drawable.common_profile_edit);
        addView(editIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
