/*
 * Draws a full-width bar along its bottom edge and a square arrow view above it, then slides the
 * arrow sideways so the arrow's centre lines up with the centre of an anchor view.
 * setArrowPosition records the anchor. It then positions the arrow at once, or waits for a layout
 * pass if the arrow has no measured width yet. updateArrowPosition turns the anchor's visible
 * rectangle into the arrow's left margin. The arrow stays invisible until a non-null anchor has
 * been placed, and setArrowColor only swaps its background.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;

/**
 * アンカーとなるViewの中心位置に矢印を表示するバーを下に表示するView
 */
public class ArrowBorderView extends FrameLayout {

    private View borderView;
    private View arrowView;
    private View anchorView;
    public ArrowBorderView(Context context) {
        this(context, null);
    }
    public ArrowBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        borderView = new View(context);
        borderView.setBackgroundResource(R.drawable.bar_lower_1);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.white_indicator_height));
        // The bar's height comes from a dimension resource, and bottom gravity keeps it under the
        // arrow, which is pinned top-left.
        params.gravity = Gravity.BOTTOM;
        addView(borderView, params);

        arrowView = new View(context);
        arrowView.setBackgroundResource(IconFrameStyle.WHITE.getIconResource());
        // Stays hidden until updateArrowPosition runs with a non-null anchor.
        arrowView.setVisibility(View.INVISIBLE);
        int arrowsize = context.getResources().getDimensionPixelSize(R.dimen.white_indicator_arrow_btn_size);
        params = new LayoutParams(arrowsize, arrowsize);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        addView(arrowView, params);


    }

    public void setArrowPosition(View anchorView){
        this.anchorView = anchorView;
        // A measured width of 0 means no layout has happened yet, and the centring maths would use
        // a zero arrow size, so the update waits until after the next global layout.
        if(arrowView.getMeasuredWidth() == 0){
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    a_2.removeLayoutListener(ArrowBorderView.this, this);
                    updateArrowPosition();
                }
            });
        }else{
            updateArrowPosition();
        }


    }

    final void updateArrowPosition(){
        // With no anchor set, the call does nothing, so the arrow keeps its previous place and
        // visibility.
        if(anchorView != null){
            arrowView.setVisibility(View.VISIBLE);
            //FrameLayout レイアウトでのAnchor.x -Arrow.width /2 の位置
            int arrowSize = arrowView.getMeasuredWidth();
            Rect arrowRect = new Rect();
            anchorView.getGlobalVisibleRect(arrowRect);
            // Integer division applies to both halves: an anchor at left 100 with width 61 and an
            // arrow size of 20 gives 100 + 30 - 10 = 120.
            int arrowViewLeftPos =arrowRect.left + anchorView.getMeasuredWidth() /2-arrowSize / 2;
            LayoutParams params = (LayoutParams) arrowView.getLayoutParams();
            params.setMargins(arrowViewLeftPos, params.rightMargin,params.topMargin, params.bottomMargin);
            arrowView.setLayoutParams(params);
        }

    }

    public void setArrowColor(IconFrameStyle frameStyle){
        arrowView.setBackgroundResource(frameStyle.getIconResource());
    }
}
