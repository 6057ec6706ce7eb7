package jp.co.seltarel.petaco.ui.activity.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A game object that animates according to a constant frame rate.
 *
 */
class AnimatedSprite  {
    /**
     * コンストラクタ
     * @param x 左、最初の場所
     * @param y 上部、最初の場所
     * @param frames アニメーションフレームのためのビットマップ
     * @param frameDelay 次のフレームを表示する前に待つ時間
     */
    public AnimatedSprite(GameView gv, int x, int y, Bitmap[] frames, int frameDelay) {
        // frames must be non-empty, because the size is taken from frame 0 and all frames are
        // assumed to share it.
        this.x = x;
        this.y = y;
        this.startX = x;
        this.frames = frames;
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
        visible = true;
        this.frameDelay = frameDelay;
    }

    /**
     * CanvasにAnimatedSpriteを描画します
     */
    public void draw(Canvas canvas) {
        Bitmap frame = currentFrame();
        // A hidden sprite still advances ticks, so the animation keeps its timing while it is
        // hidden.
        if (visible)
            canvas.drawBitmap(frame, x, y, null);
        advance();
    }

    /**
     * 現在のフレームのビットマップを取得します。
     */
    public final Bitmap currentFrame() {
        // frameDelay 0 pins frame 0. For example, with delay 5 and 4 frames, tick 23 gives 23/5=4,
        // and 4%4=0.
        int currentFrameIndex = (frameDelay == 0) ? 0 : (int) (ticks / frameDelay) % frames.length;
        return frames[currentFrameIndex];
    }

    /**
     * AnimatedSpriteの位置xを設定します。
     * @param x x座標のための新しい位置
     */
    public final void setX(int x) {
        this.x = x;
    }

    /**
     * AnimatedSpriteの位置yを設定します。
     * @param y y座標のための新しい位置
     */
    public final void setY(int y) {
        this.y = y;
    }

    /**
     * AnimatedSpriteの位置を設定します。
     * @param x x座標のための新しい位置
     * @param y y座標のための新しい位置
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 現在の位置xを取得します。
     * @return 現在の位置x
     */
    public final int getX() {
        return x;
    }

    /**
     * 開始位置xを取得します。
     * @return 開始位置x
     */
    public final int getStartX() {
        return startX;
    }

    /**
     * 現在の位置yを取得します。
     * @return 現在の位置y
     */
    public final int getY() {
        return y;
    }

    /**
     * フレームの幅を取得します。
     * @return フレームの幅
     */
    public final int getWidth2() {
        return width;
    }

    /**
     * Spriteの高さを取得します。
     * @return Spriteの高さ
     */
    public final int getHeight2() {
        return height;
    }

    /**
     * 刻みを1つ進めます
     */
    public final void advance() {
        ticks++;
    }

    /**
     * 刻みを設定します（スプライトの呼び出し回数）
     * @param tickCount 設定する刻みの数
     */
    public final void setTicks(long tickCount) {
        ticks = tickCount;
    }

    /**
     * 刻み（スプライトの呼び出し回数）を取得します。
     * @return 刻みの数
     */
    public final long getTicks() {
        return this.ticks;
    }

    /**
     * @return 表示中ならtrue、非表示ならfalse
     */
    public final boolean isVisible() {
        return this.visible;
    }

    /**
     * Sprite隠す
     */
    public final void hide() {
        this.visible = false;
    }
    
    /** スプライトの位置。 */
    private int x = 0;
    private int y = 0;
    /** 開始位置x。 */
    private int startX = 0;
    private boolean visible;
    /** フレームの幅と高さ。 */
    private int width;

    int height;

    /** スプライトのフレーム。 */
    private Bitmap[] frames;
    
    /** 次のフレームを表示するまで、"ticks"フレームの数。 */
    private int frameDelay;

    /** 描画回数。 */
    private long ticks;
}
