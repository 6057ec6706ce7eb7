/*
 * Speech-balloon view that wraps a single centered TextView in a balloon background bitmap.
 * setArrowGravity picks the bitmap, using a no-arrow variant for NO_GRAVITY. It mirrors the bitmap
 * horizontally for RIGHT and vertically for BOTTOM, sets it as the background, and records its
 * width-to-height ratio. onMeasure sizes the view around the text plus padding, then enlarges one
 * side to keep that ratio. onLayout centers the text inside.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;

public class TutorialBalloonView extends ViewGroup {

    /**
     * Both minimums come from the same dimension resource.
     */
    private final int minHorizontalPadding;

    private final int minVerticalPadding;

    /**
     * Width divided by height of the current background bitmap, read by onMeasure.
     */
    private float aspectRatio;

    private TextView messageView;

    private int arrowGravity;

    public TutorialBalloonView(Context context) {
        super(context);
        minHorizontalPadding = getResources()
                .getDimensionPixelSize(R.dimen.balloon_padding_min);
        minVerticalPadding = getResources().getDimensionPixelSize(R.dimen.balloon_padding_min);
        // Sets the default arrow, which also sets the background and aspectRatio, so onMeasure
        // always has a ratio to use.
        setArrowGravity(Gravity.LEFT | Gravity.BOTTOM);

        messageView = new TextView(context);
        // The dimension is applied in raw pixels, matching COMPLEX_UNIT_PX.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_medium_bold));
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    private int getBalloonResourceId() {
        return arrowGravity == Gravity.NO_GRAVITY ? R.drawable.icon_miniballoon_none
                : R.drawable.tutorial_balloon;
    }

    public void setMessage(int messageResId) {
        messageView.setText(messageResId);
    }

    public void setArrowGravity(int gravity) {
        arrowGravity = gravity;

        // The masks test each axis separately. With the default LEFT|BOTTOM, scaleX is 1 and
        // scaleY is -1, so the source is flipped vertically only.
        float scaleX = ((arrowGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) ? -1.0f
                : 1.0f;
        float scaleY = ((arrowGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) ? -1.0f
                : 1.0f;

        Bitmap source = BitmapFactory.decodeResource(getResources(), getBalloonResourceId());
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        // Mirroring keeps the source size, so the ratio below equals the source bitmap's ratio.
        Bitmap transformed = Bitmap
                .createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        ImageEditorLauncher.setBackground(this, new BitmapDrawable(getResources(), transformed));
        aspectRatio = (float) transformed.getWidth() / transformed.getHeight();
    }

    public int getArrowGravity() {
        return arrowGravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is measured with no limits, ignoring the parent's specs, so the balloon size
        // depends only on the text.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        messageView.measure(w, h);
        // Padding is doubled by the shift to cover both sides. For example, with text of 200x40
        // and a minimum of 16, the horizontal padding is max(40, 16) = 40, giving a width of 280.
        // The vertical padding is max(8, 16) = 16, giving a height of 72.
        int width = messageView.getMeasuredWidth() + (getHorizontalPadding() << 1);
        int height = messageView.getMeasuredHeight() + (getVirticalPadding() << 1);

        float measuredRatio = (float) width / height;

        // Only grows the view. With ratio 2.0, the example above measures 280/72 ≈ 3.89, which is
        // greater than 2.0, so the height becomes 280 / 2.0 = 140 and the width stays 280.
        if (measuredRatio > aspectRatio) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the text using the measured sizes, not the l/t/r/b arguments.
        int messageL = getMeasuredWidth() / 2 - messageView.getMeasuredWidth() / 2;
        int messageR = messageL + messageView.getMeasuredWidth();
        int messageT = getMeasuredHeight() / 2 - messageView.getMeasuredHeight() / 2;
        int messageB = messageT + messageView.getMeasuredHeight();
        messageView.layout(messageL, messageT, messageR, messageB);
    }

    private int getHorizontalPadding() {
        // 20% of the text's measured width, but never less than the minimum padding.
        return Math.max((int) (messageView.getMeasuredWidth() * 0.2f), minHorizontalPadding);
    }

    private int getVirticalPadding() {
        return Math.max((int) (messageView.getMeasuredHeight() * 0.2f), minVerticalPadding);
    }
}
