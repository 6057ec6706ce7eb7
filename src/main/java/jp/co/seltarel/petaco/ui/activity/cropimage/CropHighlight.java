/*
 * Draws and moves the crop selection over an image in the crop screen. The setup method stores the
 * matrix, image bounds and crop rectangle and prepares the paints and handle drawables. onMove
 * turns a screen drag into image-unit changes: it moves the whole crop rectangle or resizes chosen
 * edges, allowing for display rotation. The draw method dims the view outside the selection,
 * outlines it in black or in a colour for the circle or rectangle, and places resize handles on
 * it.
 */
package jp.co.seltarel.petaco.ui.activity.cropimage;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.droid4you.util.cropimage.a$1;
import com.droid4you.util.cropimage.e;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.log.Logger;

/**
 * Extends a$1; the fields a to q and e_3 used below are inherited, and this class sets them up in
 * the setup method and reads them back in onMove and the draw method.
 */
final class CropHighlight extends a$1 {

  public CropHighlight(View view) {
    super(view);
  }

  @Override
  public void a(Matrix matrix, Rect imageRect, RectF cropRect,
      boolean circular, boolean maintainAspectRatio) {
    this.h = new Matrix(matrix);
    // The caller's RectF is kept by reference, not copied, so the offsets applied in onMove change
    // the caller's rectangle directly.
    this.g = cropRect;
    this.f = new RectF(imageRect);
    this.i = circular || maintainAspectRatio;
    this.k = circular;
    // Stores the crop aspect ratio as width over height; for example, a 300 by 200 crop gives 1.5.
    this.j = g.width() / g.height();
    this.e_3 = c();

    // Both fill paints get the same translucent grey, alpha 125 of 255.
    o.setARGB(125, 50, 50, 50);
    p.setARGB(125, 50, 50, 50);
    q.setStrokeWidth(3F);
    q.setStyle(Paint.Style.STROKE);
    q.setAntiAlias(true);

    this.d = e.None;

    Resources resources = a.getResources();
    l = resources.getDrawable(R.drawable.cropimage_handle_left_right);
    m = resources.getDrawable(R.drawable.cropimage_handle_top_bottom);
    n = resources.getDrawable(R.drawable.cropimage_handle_corner);
  }

  // edge flags: 1 none, 2|4 left/right, 8|16 top/bottom, 32 move
  public void onMove(int edge, float dx, float dy, int rotation) {
    // For rotations of 90 or 270, the on-screen rectangle's sides are swapped so that width and
    // height line up with the image's axes.
    Rect r = c();
    int width = (rotation % 180 == 0) ? r.width() : r.height();
    int height = (rotation % 180 == 0) ? r.height() : r.width();

    if (edge == 1) { // 어느 모서리도 잡지 않음
      return;
    }

    if (edge == 32) { // 선택 영역 이동
      // Convert screen displacements into image units
      float dxi = g.width() / width * dx;
      float dyi = g.height() / height * dy;

      // Prepare to invalidate
      Rect old = new Rect(e_3);

      // Translate the view depending on the rotation
      if (rotation == 0) {
        g.offset(dxi, dyi);
      } else if (rotation == 90) {
        g.offset(dyi, -dxi);
      } else if (rotation == 180) {
        g.offset(-dxi, -dyi);
      } else {
        g.offset(-dyi, dxi);
      }

      // Don't scroll outside the bounds of the image
      g.offset(Math.max(0, f.left - g.left),
          Math.max(0, f.top - g.top));

      // Then pulls it back left or up if it overruns the right or bottom edge, so this clamp wins
      // when the crop is larger than the image.
      g.offset(Math.min(0, f.right - g.right),
          Math.min(0, f.bottom - g.bottom));

      // Update cropRect
      e_3 = c();

      // Union with old to get the invalidate bounds
      old.union(e_3);
      // Grows the repaint area by 10 pixels on each side, so the stroke and handles drawn past the
      // rectangle's edges are repainted too.
      old.inset(-10, -10);
      a.invalidate(old);
    } else {
      // Mask 6 keeps only the left and right bits and mask 0x18 keeps only the top and bottom
      // bits, so a drag along an axis with no grabbed edge counts as zero.
      float xDelta = (edge & 6) == 0 ? 0 : dx;
      float yDelta = (edge & 0x18) == 0 ? 0 : dy;

      // Convert the xMov and yMov into image units
      xDelta *= g.width() / width;
      yDelta *= g.height() / height;

      // Apply xDelta and yDelta based on rotation
      if (rotation == 0 || rotation == 180) {
        // Dragging the left or top edge toward negative coordinates enlarges the rectangle, so
        // those deltas are negated before they go to c.
        c((edge & 2) != 0 ? -xDelta : xDelta,
            (edge & 8) != 0 ? -yDelta : yDelta);
      } else {
        // For rotations of 90 and 270, the vertical and horizontal deltas trade places before
        // being passed on.
        c((edge & 8) != 0 ? -yDelta : yDelta,
            (edge & 2) != 0 ? -xDelta : xDelta);
      }
    }
  }

  @Override
  protected void a(Canvas canvas) {
    if (c) {
      return;
    }

    canvas.save();
    Path path = new Path();

    if (!a()) {
      q.setColor(Color.BLACK);
      canvas.drawRect(e_3, q);
    } else {
      Rect viewDrawingRect = new Rect();
      a.getDrawingRect(viewDrawingRect);

      if (k) {
        float width = e_3.width();
        float height = e_3.height();
        path.addCircle(e_3.left + (width / 2), e_3.top + (height / 2), width / 2,
            Path.Direction.CW);
        q.setColor(0xffef04d6);
      } else {
        path.addRect(new RectF(e_3), Path.Direction.CW);
        q.setColor(Color.parseColor("#33b0ff"));
      }
      try {
        // DIFFERENCE removes the selection shape from the clip, so the grey fill covers only the
        // area outside it; if clipPath throws, a warning is logged and the fill is drawn over the
        // whole view.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
      } catch (UnsupportedOperationException ex) {
        Logger.warn(ex);
      }
      canvas.drawRect(viewDrawingRect,
          a() ? o : p);
      // The clip is restored before the outline is drawn, so the stroke is not cut off by the
      // clip.
      canvas.restore();
      canvas.drawPath(path, q);

      if (d == e.Grow || d == e.None) {
        if (k) {
          int width = n.getIntrinsicWidth();
          int height = n.getIntrinsicHeight();
          // Places the circle's single handle at 45 degrees, up and to the right; for a 200-pixel
          // width the radius is 100, and deltah = round(cos 45° × 100) = 71, so the handle is
          // centred 71 pixels right of and 71 pixels above the centre.
          double radian = Math.PI / 4; // 45도
          int deltah = (int) Math.round(Math.cos(radian) * (e_3.width() / 2.0)); // 좌우 삐뚤어진
                                                                                // 정도
          int left = e_3.left + e_3.width() / 2 + deltah - width / 2;
          int top = e_3.top + e_3.height() / 2 - deltah - height / 2;
          n.setBounds(left, top, left + n.getIntrinsicWidth(), top
              + n.getIntrinsicHeight());
          n.draw(canvas);
        } else {
          // Handle anchors are nudged by small fixed pixel offsets from the rectangle's edges
          // before the drawables are centred on them.
          int left = e_3.left + 1;
          int right = e_3.right + 1;
          int top = e_3.top + 4;
          int bottom = e_3.bottom + 3;
          int widthLR = l.getIntrinsicWidth() / 2;
          int heightLR = l.getIntrinsicHeight() / 2;
          int heightTB = m.getIntrinsicHeight() / 2;
          int widthTB = m.getIntrinsicWidth() / 2;
          // Horizontal and vertical midpoints of the selection, used to centre the edge handles
          // along each side.
          int widthC = e_3.left + ((e_3.right - e_3.left) / 2);
          int heightC = e_3.top + ((e_3.bottom - e_3.top) / 2);
          l.setBounds(left - widthLR, heightC - heightLR, left + widthLR, heightC
              + heightLR);
          l.draw(canvas);
          l.setBounds(right - widthLR, heightC - heightLR, right + widthLR, heightC
              + heightLR);
          l.draw(canvas);
          m.setBounds(widthC - widthTB, top - heightTB, widthC + widthTB, top
              + heightTB);
          m.draw(canvas);
          m.setBounds(widthC - widthTB, bottom - heightTB, widthC + widthTB, bottom
              + heightTB);
          m.draw(canvas);

        }
      }
    }
  }

}
