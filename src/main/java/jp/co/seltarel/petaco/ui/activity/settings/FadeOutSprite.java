/*
 * Draws an animated sprite that stays fully opaque for its first 30 ticks, fades linearly to
 * transparent over the next 30, and stays invisible after that. Each draw renders the current
 * frame at the sprite's position and then advances the animation.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

final class FadeOutSprite extends AnimatedSprite {

    public FadeOutSprite(GameView view, int x, int y, Bitmap[] frames, int velocity) {
        super(view, x, y, frames, 10);
    }

    @Override
    public final void draw(Canvas canvas) {
        if (isVisible()) {
            Bitmap frame = currentFrame();
            long duration = getTicks();

            int alpha;
            if(duration < 30) {
                alpha = 255;
            } else if (duration < 60) {
                // This is a linear ramp. At 45 ticks, alpha = (1 - 15/30) * 255 = 127.5, which is
                // truncated to 127.
                alpha = (int) ((1.0 - (float) (duration - 30) / 30.0) * 255.0);
            } else {
                alpha = 0;
            }

            Paint paint = new Paint();
            paint.setAlpha(alpha);

            Matrix matrix = new Matrix();
            matrix.postTranslate(getX(), getY());

            canvas.drawBitmap(frame, matrix, paint);
            advance();
        }
    }
}
