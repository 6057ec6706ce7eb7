/*
 * A ListView that reports zero for its solid color and for its bottom fading-edge strength.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CommentListView extends ListView {

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // リスト一番下へ行った際にグラデーションとかつけない様にするため。
    @Override
    public int getSolidColor() {
        return 0;
    }

    /**
     * A strength of 0 means no bottom fade is drawn at any scroll position; the top edge keeps
     * ListView's default.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }
}
