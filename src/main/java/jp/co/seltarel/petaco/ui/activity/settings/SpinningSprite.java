/*
 * Draws an animated sprite that rocks back and forth around its centre while cycling frames, and
 * draws nothing while hidden.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A game object that spins
 *
 */
final class SpinningSprite extends AnimatedSprite {

    public SpinningSprite(GameView gv, int x, int y, Bitmap[] frames,
                          int frameDelay) {
        // Frames change every 20 ticks.
        super(gv, x, y, frames, 20);
    }

    /**
     * CanvasにSpinningSpriteを描画します
     */
    @Override
    public final void draw(Canvas canvas) {
        // A hidden sprite returns before advance, so its ticks and rocking pause while hidden.
        if (!isVisible()) return;
        Bitmap frame = currentFrame();
        // 回転角度を算出
        double radians = 3.141592653589793D * (getTicks() << 1) / 180D;
        int angle = (int) (Math.cos(radians) * 30D);
        Matrix matrix = new Matrix();
        // The rotation is about the bitmap's centre and happens before the move to x and y, so the
        // sprite rocks in place.
        matrix.postRotate(angle, getWidth2() / 2, getHeight2() / 2);
        matrix.postTranslate(getX(), getY());
        canvas.drawBitmap(frame, matrix, null);
        advance();
    }
}
