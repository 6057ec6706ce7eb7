/*
 * Small user icon that opens a profile dialog for its user when tapped. It registers itself as its
 * own click listener, and setOnClickEnabled(false) both stops the dialog and makes the view ignore
 * touches. Its image comes from the small-image cache, a preset picked by the user's badge code,
 * or a default photo.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.Badge;

public class SmallUserIcon extends UserIcon implements OnClickListener {
    private boolean clickEnabled = true;

    public SmallUserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public SmallUserIcon(Context context, Badge user) {
        super(context, user);
        setOnClickListener(this);
    }

    @Override
    protected Bitmap getCachedUserIcon(String badge) {
        return AnnounceManager.getSmallImage(badge);
    }

    @Override
    protected int getPresetUserIcon() {
        return BadgeType.fromCode(user.getBadge()).getIconResId();
    }

    @Override
    protected int getDefaultUserIcon() {
        return R.drawable.common_photo;
    }

    public void setOnClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public void onClick(View v) {
        if (clickEnabled && v == this) {
            new ProfileDialog(context, user).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch unhandled, so it goes on to the parent
        // instead of producing a click.
        return !clickEnabled ? false : super.onTouchEvent(event);
    }
}
