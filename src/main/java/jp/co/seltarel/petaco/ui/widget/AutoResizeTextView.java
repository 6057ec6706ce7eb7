/*
 * A TextView that picks a text size so its text fits the laid-out width and height, and ellipsizes
 * the text when even the minimum size overflows. Every text change or size change sets
 * needsResize, and onLayout then calls resizeText with the space inside the compound padding;
 * autoResize runs the same fit on demand. resizeText starts at the smaller of the original and
 * minimum sizes. It grows in 2 px steps while the text still fits the height (and, in adjustment
 * mode 0, the width) and the maximum is not passed. The setTextSize overrides keep
 * originalTextSize in step with sizes set from outside.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.co.seltarel.petaco.log.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to resize/wrap the text to fit in a given width and height.
 *
 */
public class AutoResizeTextView extends TextView {

    /**
     * Set by text and size changes and cleared at the end of a completed resizeText; onLayout
     * refits only when this flag or its changed flag is true.
     */
    private boolean needsResize = false;
    /**
     * Upper bound for growth. onTextChanged overwrites it with originalTextSize whenever that is
     * positive, so a value from setMaxTextSize holds only until the next text change.
     */
    private float maxTextSize = 0;
    /**
     * Starting size for the fit when positive, capped by originalTextSize; a value of 0 or less
     * makes the fit start from originalTextSize.
     */
    private float minTextSize = 20;
    /**
     * Passed to every StaticLayout used for measuring and to setLineSpacing at the end of a fit,
     * so measured and drawn heights use the same spacing.
     */
    private float lineSpacingMultiplier = 0.8f;
    private float lineSpacingExtra = 10.0f;
    private boolean addEllipsis = true;
    /**
     * A value of 0 checks the widest line against the width as well as the height; any other value
     * checks the height only.
     */
    private int adjustmentMode = 1;


    private String originalText = null;

    private com.droid4you.util.cropimage.g resizeListener;
    private float originalTextSize;


    public AutoResizeTextView(Context context) {
        this(context, null);
    }


    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalTextSize = getTextSize();
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        needsResize = true;

        if (originalTextSize > 0) {
            // Goes through super so this class's override does not rewrite originalTextSize; the
            // displayed size returns to the base until the next fit.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }


    @Override
    protected void onSizeChanged(final int width, final int height, final int oldwidth, final int oldheight) {
        // Only a real change in either dimension asks for a refit.
        if ((width != oldwidth) || (height != oldheight)) {
            needsResize = true;
        }
    }


    public void setOnResizeListener(final com.droid4you.util.cropimage.g listener) {
        resizeListener = listener;
    }


    @Override
    public void setTextSize(final float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }


    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }


    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }


    public void setOriginalText(final CharSequence text) {
        super.setText(text);
        // resizeText works on this copy when it is set.
        // With originalText still null, resizeText uses the current text instead.
        originalText = text.toString();
    }


    public void setMaxTextSize(final float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }


    public float getMaxTextSize() {
        return maxTextSize;
    }


    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }


    public float getMinTextSize() {
        return minTextSize;
    }


    public void setAddEllipsis(final boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }


    public boolean getAddEllipsis() {
        return addEllipsis;
    }


    public void setAdjustmentMode(final int adjustmentMode) {
        this.adjustmentMode = adjustmentMode;
    }


    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (changed || needsResize) {
            final int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            final int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * Fits to the current size using plain padding rather than the compound padding onLayout uses,
     * so space for compound drawables is not subtracted here.
     */
    public final void autoResize() {
        final int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        final int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(widthLimit, heightLimit);
    }


    /**
     * Resize the text size witdh a given width and height. Should be called on
     * a UI thread.
     *
     * @param width  : the width to fit the text to.
     * @param height : the height to fit the text to.
     */
    @SuppressWarnings("boxing")
    private void resizeText(final int width, final int height) {
        // Falls back to the current text when originalText is null.
        final String text = originalText != null ? new String(originalText) : getText().toString();
        // There is nothing to fit for empty text, a zero or negative area, or a zero base size;
        // needsResize stays set in that case.
        if ((text.length() == 0) || (height <= 0) || (width <= 0) || (originalTextSize == 0)) {
            return;
        }

        final TextPaint paint = getPaint();
        final float oriTextSize = paint.getTextSize();


        // Example: originalTextSize 40 and minTextSize 20 start the search at 20; with minTextSize
        // 50, it starts at 40.
        float targetSize = originalTextSize;
        if (minTextSize > 0) {
            targetSize = Math.min(originalTextSize, minTextSize);
        }

        int triedHeight = measureTextHeight(text, paint, width, targetSize);
        int triedWidth = 0;
        for (;;) {
            // From 20, the sizes 22, 24 and so on are tried, and the last one that fits the height
            // (and the width in mode 0) without passing maxTextSize is kept; with maxTextSize 30,
            // size 30 is kept because 32 exceeds it.
            final float newTargetSize = targetSize + 2;
            final int newHeight = measureTextHeight(text, paint, width, newTargetSize);
            final int newWidth = adjustmentMode == 0 ? AutoResizeTextView.measureTextWidth(text, paint, newTargetSize) : 0;

            if (((adjustmentMode != 0) || (width >= newWidth)) && (height >= newHeight) && (maxTextSize >= newTargetSize)) {
                //Text fits with this font hight. Continue trying with a larger size
                targetSize = newTargetSize;
                triedHeight = newHeight;
            } else {
                break;
            }
        }

        // An ellipsis is added only when the search never left minTextSize and the text at that
        // size is still taller than the area.
        if (addEllipsis && (targetSize == minTextSize) && (triedHeight > height)) {

            final StaticLayout staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineSpacingExtra, false);
            final int numberOfLines = staticLayout.getLineCount();

            // StaticLayout.getLineForVertical(height) will truncate text naively, not worrying about if it will cut a line in half.
            // This next section will add ellipsis to the text.
            if (numberOfLines > 0) {
                // getLineForVertical returns the line at the height limit, which may be cut off,
                // so the line before it becomes the last line shown; if that would be line -1,
                // nothing fits and the text is cleared.
                final int vertical = staticLayout.getLineForVertical(height);
                final int lastLinePosition = vertical - 1;
                if (lastLinePosition >= 0) {
                    final int lineEnd = staticLayout.getLineEnd(lastLinePosition);
                    final int lineStart = staticLayout.getLineStart(lastLinePosition);
                    float lineWidth = staticLayout.getLineWidth(lastLinePosition);
                    final float ellipseWidth = paint.measureText("...");

                    int trimmedLineEnd = lineEnd;
                    try {
                        // Drops one character at a time from the line end until the line plus
                        // "..." fits the width; super.setText changes only the displayed text, and
                        // originalText, when set, is untouched.
                        while (width < (lineWidth + ellipseWidth)) {
                            trimmedLineEnd--;
                            final CharSequence trimmedLine = text.subSequence(lineStart, trimmedLineEnd + 1);
                            lineWidth = paint.measureText(trimmedLine.toString());
                        }

                        super.setText(text.subSequence(0, trimmedLineEnd) + "...");
                    } catch (StringIndexOutOfBoundsException ex) {
                        // If trimming runs past the string bounds, subSequence throws; the
                        // exception is logged and the displayed text is left as it was.
                        Logger.callerLocation(ex);
                    }
                } else {
                    super.setText("");
                }
            }
        }

        // Sets the size on the paint directly, which also replaces the larger size left by the
        // last trial. Calling this class's setTextSize would instead store the fitted size as
        // originalTextSize and move the base of later fits.
        paint.setTextSize(targetSize);
        setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

        if (resizeListener != null) {
            final com.droid4you.util.cropimage.g listener = resizeListener;
        }
        needsResize = false;
    }


    /**
     * 指定されたサイズのテキストを与えられたパラメーターで描画したときの高さを返す.<br>
     *
     * @param text  測定テキスト
     * @param paint テキスト描画に使用されるパラメーター
     * @param width 与えられた幅
     * @param size  テキストサイズ
     * @return 描画したときの高さ
     */
    private int measureTextHeight(final CharSequence text, final TextPaint paint, final int width, final float size) {

        // Changes the shared paint's size as a side effect; resizeText sets the final size
        // afterwards.
        paint.setTextSize(size);
        final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra,
                true);
        return layout.getHeight();
    }


    /**
     * 指定されたサイズのテキストを与えられたパラメーターで描画したときの幅を返す.<br>
     *
     * @param text  測定テキスト
     * @param paint テキスト描画に使用されるパラメーター
     * @param size  テキストサイズ
     * @return 最も長い行の幅
     */
    private static int measureTextWidth(final CharSequence text, final TextPaint paint, final float size) {
        paint.setTextSize(size);

        /*
         * 改行で区切るとともに改行を消す
         */
        final String[] splitted = StringUtils.split(text.toString(), "\n");

        // The widest line wins; text that StringUtils.split turns into no lines, such as an empty
        // string, measures 0 wide.
        int widthSize = 0;
        for (final String str : splitted) {
            int w = 0;
            final float[] widths = new float[str.length()];
            paint.getTextWidths(str, widths);
            for (final float f : widths) {
                // Each sum is cast back to int, so it is truncated per character: widths 5.6 and
                // 5.6 give 5, then 10.
                w += f;
            }
            widthSize = w > widthSize ? w : widthSize;
        }

        return widthSize;
    }
}
