/*
 * Drawer that lists one row per font id from FontManager. Each row shows the same sample string in
 * that font. Each row's tag holds its Integer font id. setSelectedFontId and onClick read that tag
 * back to mark the selected row. The listener is told the chosen font id through onIndexSelected.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.FontManager;

/**
 * Drawer listing the fonts of the device language, each row written in its own font. A tap
 * selects the row and reports the font id.
 */
public class FontStyleSelectDrawer extends ScrollView implements View.OnClickListener {

    /**
     * Holds only the font rows, in FontManager order, so child index and tag both map to a font.
     */
    private final LinearLayout rows;
    private OnTabIndexListener listener = null;

    public FontStyleSelectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_m_s);
        FontManager fonts = FontManager.getInstance();
        for (Integer fontId : fonts.getFontIds()) {
            TextView row = new TextView(context);
            row.setText(R.string.font_select_sample);
            row.setTypeface(fonts.getTypeface(fontId));
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_middle));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            // The tag is the only link from a row back to its font, and both selection methods
            // cast it to Integer.
            row.setTag(fontId);
            row.setOnClickListener(this);
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnFontSelectedListener(OnTabIndexListener listener) {
        this.listener = listener;
    }

    /**
     * Compares the tag of every row with fontId, so only matching rows end up selected; an id with
     * no row clears every selection.
     */
    public void setSelectedFontId(int fontId) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            row.setSelected(((Integer) row.getTag()).intValue() == fontId);
        }
    }

    @Override
    public void onClick(View row) {
        int fontId = ((Integer) row.getTag()).intValue();
        // The selection is updated before the listener runs, so the listener sees the new row
        // already marked.
        setSelectedFontId(fontId);
        if (listener != null) {
            listener.onIndexSelected(fontId);
        }
    }
}
