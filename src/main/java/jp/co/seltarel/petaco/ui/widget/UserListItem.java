/*
 * Horizontal row showing a UserIcon followed by a name TextView. Built from XML, it reads text
 * size, colour, shadow and icon size from attributes and waits for a user; built in code, it
 * applies fixed defaults and shows the given user at once. Text settings go straight to the name
 * view, while the icon size and name reach the children only through updateView, which does
 * nothing while the user is null. While attached, it refreshes on userUpdated notifications
 * carrying a Badge with the same id.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.util.DimensionUtils;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

public class UserListItem extends LinearLayout {

    protected UserIcon userIcon;
    private TextView nameView;

    protected Context context;
    protected Badge user;

    private int imageWidth;
    private int imageHeight;
    private String defaultDisplayName;

    /**
     * @param context Activity Context
     * @param user 표시할 사용자, XML에서 생성하는 경우 null
     * @param attrs exist in XML when use this
     */
    public UserListItem(Context context, Badge user, AttributeSet attrs) {
        super(context, attrs);

        this.user = user;
        this.context = context;

        Resources r = getResources();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // initIcon runs before the icon size is known, so the icon's params start at 0 by 0 and
        // get their real size in updateView.
        initIcon();

        nameView = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(r.getDimensionPixelSize(R.dimen.common_margin_normal), 0, 0, 0);
        addView(nameView, layoutParams);

        if(attrs != null) { // if this added to xml, try attrs
            Resources res = getResources();

            // TypedArray indices follow this array's order: 0 text size, 1 text colour, 4 to 7
            // shadow colour, dx, dy and radius.
            int[] attributes = new int[] {
                    android.R.attr.textSize,
                    android.R.attr.textColor,
                    android.R.attr.height,
                    android.R.attr.width,
                    android.R.attr.shadowColor,
                    android.R.attr.shadowDx,
                    android.R.attr.shadowDy,
                    android.R.attr.shadowRadius
            };

            TypedArray a = context.obtainStyledAttributes(attrs, attributes);

            // Text size is read as a raw string and parsed here; a missing or unparsable value
            // keeps text_size_nano, in pixels.
            String defaultSize = a.getString(0);

            float textSize = res.getDimension(R.dimen.text_size_nano);

            if(defaultSize != null && !defaultSize.isEmpty()) {
                try {
                    textSize = DimensionUtils.parseDimensionFloat(defaultSize, res.getDisplayMetrics());
                }
                catch(Exception ignored) {
                }
            }

            setTextSize(textSize);
            setTextColor(a.getColor(1, Color.BLACK));

            int color = a.getColor(4, Color.TRANSPARENT);
            float dx = a.getFloat(5, 0);
            float dy = a.getFloat(6, 0);

            setTextShadow(a.getFloat(7, 0), dx, dy, color);

            // imageWidth and imageHeight are read by name with no namespace; missing or unparsable
            // values fall back to the medium icon dimensions.
            setImageWidth(parseDimension(attrs.getAttributeValue(null, "imageWidth"), res.getDimensionPixelSize(R.dimen.common_icon_midium_width)));
            setImageHeight(parseDimension(attrs.getAttributeValue(null, "imageHeight"), res.getDimensionPixelSize(R.dimen.common_icon_midium_height)));

            a.recycle();
        }
    }

    public UserListItem(Context context, AttributeSet attrs) {
        this(context, null, attrs);
    }

    public UserListItem(Context context, Badge user) {
        // Runs after the XML constructor with null attrs, so none of the attribute settings apply;
        // they are set here and updateView shows the user.
        this(context, user, null);

        Resources r = getResources();

        setTextSize(r.getDimension(R.dimen.text_size_nano));
        setTextColor(Color.BLACK);
        setImageWidth(r.getDimensionPixelSize(R.dimen.common_icon_midium_width));
        setImageHeight(r.getDimensionPixelSize(R.dimen.common_icon_midium_height));

        updateView();
    }

    /**
     * Returns defaultVal for null, empty or unparsable input; any exception from parsing is
     * swallowed.
     */
    private int parseDimension(String src, int defaultVal) {
        int val = defaultVal;

        if(src != null && !src.isEmpty()) {
            try {
                val = DimensionUtils.parseDimensionPixels(src, context.getResources().getDisplayMetrics());
            }
            catch(Exception ignored) {
            }
        }

        return val;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The Handler is created on the thread calling onAttachedToWindow, so messages are handled
        // on its looper; the observer is keyed by this view and removed in onDetachedFromWindow.
        NotificationCenter.getInstance().addObserver(NotificationEvents.userUpdated, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg != null && msg.obj instanceof Badge) {
                    Badge src = (Badge) msg.obj;

                    // Skipped if this item was built from XML and no user has been set yet.
                    if(user != null && src.getId() == user.getId()) {
                        // The incoming Badge replaces the held one outright, so the icon reloads
                        // for the new object.
                        user = src;
                        updateView();
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        NotificationCenter.getInstance().removeObserver(NotificationEvents.userUpdated, this);
    }

    protected void initIcon() {
        Resources r = getResources();

        // Subclass overrides run during the constructor, before the subclass's own fields are
        // initialised.
        userIcon = new UserIcon(context, user);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        addView(userIcon, layoutParams);
    }

    public final void updateView() {
        if(user != null) {
            userIcon.setUser(user);

            // Without a non-blank default name, the user's display name is shown; otherwise
            // getNameOrDefault decides, given the default.
            if(StringChecks.isNullOrBlankText(defaultDisplayName)) {
                nameView.setText(user.getDisplayName());
            }
            else {
                nameView.setText(user.getNameOrDefault(defaultDisplayName));
            }

            // Params are edited in place; the new size takes effect when the row is next laid out.
            userIcon.getLayoutParams().width = imageWidth;
            userIcon.getLayoutParams().height = imageHeight;
        }
    }

    public void setDefaultIcon() {
        userIcon.setDefaultIcon();
    }

    public void setUser(Badge src) {
        user = src;
        updateView();
    }

    /**
     * Only stores the value; call updateView, or set a user, for the icon to resize.
     */
    public void setImageWidth(int width) {
        imageWidth = width;
    }

    public void setImageHeight(int height) {
        imageHeight = height;
    }

    public void setDefaultDisplayName(String name) {
        defaultDisplayName = name;
        updateView();
    }

    /**
     * Sizes are in pixels, not scaled pixels.
     */
    public void setTextSize(float size) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    public void setTextShadow(float radius, float dx, float dy, int shadowColor) {
        nameView.setShadowLayer(radius, dx, dy, shadowColor);
    }

}
