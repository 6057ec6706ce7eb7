/*
 * Stacks a centred icon and two badge views, a number label and a NEW image, in a FrameLayout,
 * then moves both badges so they end at the icon's bottom-right corner plus an offset. The icon
 * shows the primary or the secondary resource depending on contentsBlack, and each setter of those
 * fields refreshes the icon at once. updateBadgeVisibility decides which badge shows. Nothing
 * shows while badgeNum is 0, the label shows in NUMBER mode and the NEW image in ONLY_NEW mode, so
 * in ONLY_NEW mode the count only switches the badge on and off.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

public class BadgeButton extends FrameLayout{
    /** メインアイコン表示View */
    private ImageView iconView;
    /** 内容が黒いときに適用されるリソースID */
    private int primaryIconResourceId;
    /** 内容が黒くないときに適用されるリソースID */
    private int secondaryIconResourceId;
    /** 内容が黒いかどうか */
    private boolean contentsBlack;
    /** 種類 */
    private BadgeMode badgeType = BadgeMode.ONLY_NEW;
    /** 数値 */
    private int badgeNum = 0;
    /** 数字ラベルのView */
    private TextView badgeText;
    /** NEW表示View */
    private ImageView newBadgeIcon;

    /** バッジ座標y（アイコン下端位置に対する下方向オフセット） */
    private int offsetY;
    /** バッジ座標x（アイコン右端位置に対する右方向オフセット） */
    private int offsetX;

    public BadgeButton(Context context) {
        this(context, null);
    }

    public BadgeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Both offsets start from one dimension resource; setBadgeOffset can change them
        // separately.
        offsetX = offsetY = context.getResources().getDimensionPixelSize(R.dimen.bage_botton_alphablack_offset);
        primaryIconResourceId = 0;
        secondaryIconResourceId = 0;
        contentsBlack = true;

        iconView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(iconView, params);

        badgeText = new TextView(getContext());
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_alphablack_text_size));
        badgeText.setTextColor(getResources().getColor(R.color.kakao_base_white));
        badgeText.setBackgroundResource(R.drawable.basic_icon_gf_label);

        int padding = getResources().getDimensionPixelSize(R.dimen.badge_alphablack_num_block_padding);
        badgeText.setPadding(padding, 0, padding, 0);
        addView(badgeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        newBadgeIcon = new ImageView(getContext());
        newBadgeIcon.setImageResource(R.drawable.badge_alphablack_new_block);
        addView(newBadgeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        if(attrs != null){
            // Reads android:src from the XML attributes so the icon can be set in a layout file; a
            // value of 0 means none was given.
            TypedArray atts = getContext().obtainStyledAttributes(attrs,new int[]{android.R.attr.src});
            int iconId = atts.getResourceId(0,0);
            if(iconId != 0){
                iconView.setImageResource(iconId);
            }
            atts.recycle();
        }
        // badgeNum starts at 0, so both badges start hidden.
        updateBadgeVisibility();
    }

    private void updateBadgeVisibility(){
        if(badgeNum == 0){
            badgeText.setVisibility(GONE);
            newBadgeIcon.setVisibility(GONE);
        }else{
            switch (badgeType){
                case NUMBER:
                    badgeText.setVisibility(VISIBLE);
                    newBadgeIcon.setVisibility(GONE);
                    // Counts over 99 are capped in the label: 150 shows as "99+", and 42 shows as
                    // "42".
                    String lbl = badgeNum > 99 ? "99" + "+" : String.valueOf(badgeNum);
                    badgeText.setText(lbl);
                    break;
                case ONLY_NEW:
                    badgeText.setVisibility(GONE);
                    newBadgeIcon.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    private void updateIcon(){
        if(contentsBlack){
            iconView.setImageResource(primaryIconResourceId);
        }else{
            iconView.setImageResource(secondaryIconResourceId);
        }
    }

    public void setIconResourceId(int primaryResouceId,int secondaryResouceId){
        this.primaryIconResourceId = primaryResouceId;
        this.secondaryIconResourceId = secondaryResouceId;
        updateIcon();
    }

    /**
     * Only the primary id changes; the secondary keeps its previous value, which is 0 unless it
     * was set before.
     */
    public void setIconResourceId(int primaryResouceId){
        this.primaryIconResourceId = primaryResouceId;
        updateIcon();
    }

    public void setContentsBlack(boolean isBlack){
        this.contentsBlack = isBlack;
        updateIcon();
    }

    public void setBadgeType(BadgeMode badgeType){
        // Skips the refresh when nothing has changed.
        if(this.badgeType != badgeType){
            this.badgeType = badgeType;
            updateBadgeVisibility();
        }
    }

    public void setBadgeNum(int badgeNum){
        if(this.badgeNum != badgeNum){
            this.badgeNum = badgeNum;
            updateBadgeVisibility();
        }
    }

    public void setBadgeOffset(int offsetX ,int offsetY){
        this.offsetX = offsetX;
        // No layout is requested, so the new offsets take effect at the next onLayout.
        this.offsetY = offsetY;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super lays out all children first; the two badges are then placed again over that
        // result.
        super.onLayout(changed, left, top, right, bottom);
        int measurdHeight = getMeasuredHeight();
        int measurdWidth = getMeasuredWidth();
        // The corner is clamped to this view's size: an icon bottom of 80 with offsetY 10 in a
        // view 85 high gives 85, and the label then spans from 85 minus its measured height down
        // to 85.
        int labelBottom = Math.min(iconView.getBottom() + offsetY,measurdHeight);
        int labelRight = Math.min(iconView.getRight() + offsetX,measurdWidth);
        int labelTop = labelBottom - badgeText.getMeasuredHeight();
        int labelLeft = labelRight - badgeText.getMeasuredWidth();
        badgeText.layout(labelLeft, labelTop, labelRight, labelBottom);

        // The NEW image shares the label's bottom-right corner, so whichever badge is visible sits
        // in the same place.
        int newBottom = labelBottom;
        int newTop = newBottom - newBadgeIcon.getMeasuredHeight();
        int newLeft = labelRight - newBadgeIcon.getMeasuredWidth();
        int newRight = labelRight;
        newBadgeIcon.layout(newLeft, newTop, newRight, newBottom);
    }

    public void setColorFilter(int col){
        if(iconView != null){
            iconView.setColorFilter(col);
        }
    }
}
