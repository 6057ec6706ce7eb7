/*
 * Displays a bitmap scaled to fit and centred in the view, and lets the user adjust a crop
 * highlight over it by touch. setImage stores the bitmap and the starting rectangle.
 * setupHighlight also runs from onSizeChanged, because it needs both a bitmap and a non-zero size.
 * Until then highlight stays null, so onDraw draws nothing and touches are refused. motionEdge,
 * lastX and lastY carry the gesture from one touch event to the next, so each move passes to the
 * highlight only the distance since the previous event.
 */
package jp.co.seltarel.petaco.ui.activity.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.droid4you.util.cropimage.a$1;
import com.droid4you.util.cropimage.e;

/**
 * Shows the image fitted to the view with the crop highlight over it. Dragging inside the highlight
 * moves it, dragging an edge resizes it.
 */
final class CropImageView extends View {

    private Bitmap bitmap;
    private CropHighlight highlight;
    private RectF cropRect;
    private boolean maintainAspect;
    /**
     * Maps image pixels to view pixels; recomputed by setupHighlight, used by onDraw and passed to
     * the highlight.
     */
    private final Matrix matrix = new Matrix();

    /**
     * Value that highlight.a(x, y) returned on the last ACTION_DOWN; GROW_NONE means no drag is
     * under way, and moves are then ignored.
     */
    private int motionEdge = a$1.GROW_NONE;
    private float lastX;
    private float lastY;

    CropImageView(Context context) {
        super(context);
    }

    /**
     * The image and the first crop rectangle (image pixels); the highlight is set up once the view
     * has a size.
     */
    final void setImage(Bitmap bitmap, RectF cropRect, boolean maintainAspect) {
        this.bitmap = bitmap;
        this.cropRect = cropRect;
        this.maintainAspect = maintainAspect;
        setupHighlight();
    }

    /** The crop rectangle in image pixels. */
    final Rect getCropRect() {
        // highlight stays null until both a bitmap and a non-zero size have been seen, so this
        // needs setup to have completed.
        return highlight.d();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupHighlight();
    }

    private void setupHighlight() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits the whole image into the view, centred.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Example of the fit above: a 2000×1000 bitmap in a 1000×1000 view is scaled by 0.5 to
        // 1000×500 and shifted down 250 px. Every call builds a new highlight from the rectangle
        // that was passed to setImage.
        highlight = new CropHighlight(this);
        highlight.a(matrix, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), cropRect, false,
                maintainAspect);
        highlight.a(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlight == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        highlight.a(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (highlight == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            motionEdge = highlight.a(event.getX(), event.getY());
            if (motionEdge != a$1.GROW_NONE) {
                highlight.a(motionEdge == a$1.MOVE ? e.Move : e.Grow);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (motionEdge != a$1.GROW_NONE) {
                // Deltas are measured from the previous event, which is why lastX and lastY are
                // updated after each move.
                highlight.onMove(motionEdge, event.getX() - lastX, event.getY() - lastY, 0);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            motionEdge = a$1.GROW_NONE;
            highlight.a(e.None);
            break;
        default:
            break;
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
