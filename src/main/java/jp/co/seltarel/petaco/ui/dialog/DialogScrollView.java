/*
 * Scroll view that sizes itself to its content: its height is the first child's measured height,
 * capped at the size from the parent's height spec.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DialogScrollView extends ScrollView {

	public DialogScrollView(Context context) {
		super(context);
	}

	public DialogScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Measures once first so the first child has a height; with no child this throws.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View view = getChildAt(0);
        int size  = MeasureSpec.getSize(heightMeasureSpec);
        int bottom = view.getMeasuredHeight();
        
        // With a spec size of 800, a 500-pixel child gives exactly 500; a 1200-pixel child gives
        // exactly 800 and the rest scrolls.
        if(bottom <= size) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        
        // Measures again so the exact height takes effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
