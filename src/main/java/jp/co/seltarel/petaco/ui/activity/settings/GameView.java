/*
 * Runs a small vertical shooter on a SurfaceView. A worker thread started from surfaceCreated
 * loads bitmaps, music and sounds, calls reset, then loops one tick at a time, moving sprites,
 * testing hits and drawing to the holder's canvas. Touches on the UI thread move the player in the
 * GAME state; in GAMEOVER they either restart through reset or render the result screen to a
 * bitmap, which is saved on an IO queue and then shared. The loop and the touch handler share the
 * state, score, tick counter, sprite arrays and shareRect. surfaceDestroyed clears gameThread,
 * which ends the loop, then joins the thread and only after that releases the music player.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.PickedImage;
import jp.co.seltarel.petaco.util.SoundEffectPlayer;

/**
 * The view is itself the Runnable, so its run method is the body of the game thread.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Pixels per dp, used to scale speeds and the ground strip; at 3.0, for example, bullets rise
     * 18 px per tick.
     */
    private final float density = getResources().getDisplayMetrics().density;

    /**
     * Starts as GAME. The loop switches it to GAMEOVER when an enemy passes the bottom edge, and
     * reset sets it back to GAME.
     */
    private GameState state = GameState.GAME;
    private Typeface font;

    /**
     * Volatile so the loop sees the null written by surfaceDestroyed on another thread; the loop
     * runs only while this still refers to the running thread.
     */
    private volatile Thread gameThread;
    private SurfaceHolder holder;

    private AnimatedSprite player;
    /**
     * Fixed-size ring buffers created by reset: 50 bullets, 20 enemies, 10 effects and 5 clouds.
     * Slots stay null until first written, and the oldest entry is overwritten once the index
     * wraps.
     */
    private AnimatedSprite[] bullets;
    private SpinningSprite[] enemies;
    private FadeOutSprite[] effects;
    private AnimatedSprite[] clouds;
    /**
     * Drawn only on the game-over screen; drawGameOver repositions it on every call, so the
     * position given in reset is never shown.
     */
    private AnimatedSprite retryButton;

    private Bitmap[] playerFrames;
    private Bitmap[] bulletFrames;
    private Bitmap[] enemyFrames;
    private Bitmap[] effectFrames;
    private Bitmap[] retryFrames;
    private Bitmap cloudBitmap;

    /**
     * Next slot to write in each ring buffer, advanced modulo that buffer's length.
     */
    private int enemyIndex;
    private int bulletIndex;
    private int cloudIndex;
    private int effectIndex;

    /**
     * Wall-clock time of the last reset; together with t it sets how long each tick sleeps.
     */
    private long startTime;
    /**
     * Tick counter, incremented once per loop pass in both states and zeroed by reset; spawn
     * rates, fall speed and the share-text blink all derive from it.
     */
    private long t;
    private int score;

    private MediaPlayer music;
    private SoundEffectPlayer soundManager;

    /**
     * Screen area of the blinking share text, written by drawGameOver when needShare is true and
     * read by onTouchEvent to detect a tap on it.
     */
    private Rect shareRect;

    /**
     * Registering as the holder's callback means the game starts only once the surface is created.
     */
    public GameView(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Runs on the thread made in surfaceCreated, so every asset is decoded again each time the
     * surface is re-created.
     */
    @Override
    public void run() {

        playerFrames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.sheath),
                BitmapFactory.decodeResource(getResources(), R.drawable.uzura)
        };

        bulletFrames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.egg),
                BitmapFactory.decodeResource(getResources(), R.drawable.egg2)
        };

        enemyFrames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.uzura2),
                BitmapFactory.decodeResource(getResources(), R.drawable.uzura3)
        };

        effectFrames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.shine_effect),
                BitmapFactory.decodeResource(getResources(), R.drawable.shine_effect2),
        };

        cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);

        retryFrames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.retry),
                BitmapFactory.decodeResource(getResources(), R.drawable.retry2),
        };

        font = Typeface.createFromAsset(getResources().getAssets(), "fonts/53 Veda.ttf");

        // The music player is created on each run and released in surfaceDestroyed; reset is what
        // starts it playing.
        music = MediaPlayer.create(AppGlobalApplication.getInstance(), R.raw.pocket_yen_pon);
        music.setLooping(true);

        Context context = getContext();
        soundManager = new SoundEffectPlayer(context);
        soundManager.loadSound(R.raw.shoot);
        soundManager.loadSound(R.raw.gameover);

        // reset must follow the asset loading because it reads bitmap sizes for the player, the
        // retry button and the clouds.
        reset();
        // Ends once surfaceDestroyed replaces gameThread with null, or once gameThread points at a
        // different thread.
        while (gameThread == Thread.currentThread()) {

            try {
                t++;

                switch (state) {
                    case GAME:
                        Canvas c;
                        // Spawn x is limited to width minus enemy width minus this margin; 1080 px
                        // wide with 120-px enemies gives 1080 − 120 − 135 = 825, so x falls in
                        // 0..824.
                        int spriteMergin = getMeasuredWidth() / 8;
                        // The spawn gap shrinks by one tick every 300 ticks. At t = 3000 it is 40,
                        // and from t = 14400 on it stays at the floor of 2.
                        int enemyInterval = 50 - (int) (t / 300);
                        int minInterval = 2;
                        if (enemyInterval < minInterval) {
                            enemyInterval = minInterval;
                        }
                        if (t % enemyInterval == 0) {
                            // Enemies start just above the top edge (y = −height). The random
                            // starting tick offsets the sway phase, so enemies spawned near each
                            // other do not swing together.
                            enemies[enemyIndex] = new SpinningSprite(this,
                                    (int) ((getMeasuredWidth() - enemyFrames[0].getWidth() - spriteMergin) * Math.random()),
                                    -enemyFrames[0].getHeight(), enemyFrames, 20);
                            enemies[enemyIndex].setTicks((long) (300 * Math.random()));
                            // Pre-increment then modulo keeps the index in 0..19, so the 21st
                            // enemy replaces the first.
                            enemyIndex = ++enemyIndex % 20;
                        }

                        // A new cloud enters just past the right edge once every three quarters of
                        // the width in ticks; 1080 px gives one every 810 ticks.
                        if (t % (getWidth() / 4 * 3) == 0) {
                            clouds[cloudIndex] = new AnimatedSprite(this,
                                    getMeasuredWidth() + (int) (Math.random() * (cloudBitmap.getWidth() / 4)),
                                    (int) (Math.random() * (getMeasuredHeight() * 0.7)),
                                    new Bitmap[]{cloudBitmap}, 0);
                            cloudIndex = ++cloudIndex % 5;
                        }

                        // One bullet every 20 ticks, centred horizontally on the player and
                        // starting at its top edge.
                        if (t % 20 == 0) {
                            bullets[bulletIndex] =
                                    new AnimatedSprite(
                                            this,
                                            player.getX() + player.getWidth2() / 2 - bulletFrames[0].getWidth() / 2,
                                            player.getY(),
                                            bulletFrames,
                                            5
                                    );
                            bulletIndex = ++bulletIndex % 50;
                        }

                        // Clouds drift left 1 px on every third tick, far slower than the enemies
                        // fall.
                        int cloudTick = (t % 3 == 0) ? 1 : 0;
                        for (AnimatedSprite i : clouds) {
                            if (i != null) {
                                i.setX(i.getX() - cloudTick);
                            }
                        }

                        // Fall speed in px per tick grows by one every 500 ticks; density 3 at t =
                        // 1000 gives 6 + 2 = 8.
                        int enemyTick = (int) (2 * density + (t / 500));
                        // once the game is over, the bullet checks of this frame are skipped
                        collisionCheck:
                        {
                            for (AnimatedSprite i : enemies) {
                                if (i != null && i.isVisible()) {
                                    // x sways around the spawn x by a sine of twice the sprite's
                                    // tick count taken as degrees, with an amplitude of a quarter
                                    // of the width; y only ever increases.
                                    i.setPosition(
                                            (int) (Math.sin(((i.getTicks() << 1) * Math.PI / 180)) * (getMeasuredWidth() / 4)) +
                                                    i.getStartX(),
                                            i.getY() + enemyTick
                                    );

                                    // A single enemy passing the bottom edge ends the game. The
                                    // rest of this pass still draws a normal game frame, and the
                                    // next pass shows the game-over screen.
                                    if (i.getY() > getMeasuredHeight()) {
                                        state = GameState.GAMEOVER;
                                        if (music.isPlaying()) {
                                            music.pause();
                                        }
                                        soundManager.playSound(R.raw.gameover);
                                        a_2.logEvent("character/game", "over", new ParamMap().withInt("score", score));
                                        break collisionCheck;
                                    }
                                }
                            }

                            for (AnimatedSprite i : bullets) {
                                if (i != null && i.isVisible()) {
                                    // Bullets rise 6 dp per tick and are no longer tested for hits
                                    // once wholly above the top edge, though they keep their slot
                                    // until overwritten.
                                    i.setY(i.getY() - (int) (6 * density));

                                    if (i.getY() + i.height >= 0) {
                                        int bulletX = i.getX();
                                        int bulletY = i.getY();

                                        int bulletCenterX = bulletX + i.getWidth2() / 2;
                                        int bulletCenterY = bulletY + i.getHeight2() / 2;

                                        for (AnimatedSprite j : enemies) {
                                            if (j != null && j.isVisible()) {
                                                // Hits use circles whose radii are half of each
                                                // sprite's width. A 20-px bullet and a 60-px enemy
                                                // hit when their centres are under 40 px apart: 39.9
                                                // truncates to 39 and counts, while exactly 40 does
                                                // not.
                                                int sumRadius = i.getWidth2() / 2 + j.getWidth2() / 2;
                                                int enemyCenterX = j.getX() + j.getWidth2() / 2;
                                                int enemyCenterY = j.getY() + j.getHeight2() / 2;
                                                double dist = Math.sqrt(
                                                        (bulletCenterX - enemyCenterX) * (bulletCenterX - enemyCenterX) +
                                                                (bulletCenterY - enemyCenterY) * (bulletCenterY - enemyCenterY)
                                                );
                                                // A hit hides both sprites, so later visibility
                                                // checks skip them; the break lets one bullet score
                                                // at most one enemy.
                                                if ((int) dist < sumRadius) {
                                                    score++;
                                                    j.hide();
                                                    i.hide();
                                                    soundManager.playSound(R.raw.shoot);
                                                    // The effect is centred on the enemy's centre and
                                                    // stored in the 10-slot ring.
                                                    effects[effectIndex] = new FadeOutSprite(
                                                            this,
                                                            j.getX() + j.getWidth2() / 2 - effectFrames[0].getWidth() / 2,
                                                            j.getY() + j.getHeight2() / 2 - effectFrames[0].getHeight() / 2,
                                                            effectFrames,
                                                            10
                                                    );
                                                    effectIndex = ++effectIndex % 10;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // lockCanvas can return null, for example while the surface is going away.
                        // The draw is then skipped, but the tick's movement has already happened.
                        c = holder.lockCanvas();
                        if (c != null) {
                            // The gradient runs from the top to half the height, and CLAMP keeps
                            // the second colour below that point.
                            float half = getMeasuredHeight() / 2;
                            Shader gradient = new LinearGradient(
                                    0,
                                    0,
                                    0,
                                    half,
                                    new int[]{0xFF5C84AD, 0xFFA6856B},
                                    null,
                                    Shader.TileMode.CLAMP
                            );

                            Paint backGradientPaint = new Paint();

                            backGradientPaint.setShader(gradient);
                            c.drawPaint(backGradientPaint);

                            Paint groundPaint = new Paint();
                            groundPaint.setColor(0xFFA6937C);
                            // A ground strip 40 dp tall along the bottom edge.
                            c.drawRect(
                                    new Rect(
                                            0,
                                            (int) (getMeasuredHeight() - 40 * density),
                                            getMeasuredWidth(),
                                            getMeasuredHeight()),
                                    groundPaint
                            );
                            // Later draws cover earlier ones, so clouds pass over the player and
                            // effects sit on top of everything.
                            drawSprite(c, player);
                            drawSprites(c, clouds);
                            drawSprites(c, enemies);
                            drawSprites(c, bullets);
                            drawSprites(c, effects);

                            Paint scoreTextPaint = new Paint();
                            String scoreText = String.valueOf(score);
                            scoreTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_normal));
                            scoreTextPaint.setTypeface(font);
                            scoreTextPaint.setColor(getResources().getColor(R.color.text_shadow));
                            scoreTextPaint.setStyle(Paint.Style.FILL);
                            // The score is right-aligned: its measured width plus the screen
                            // margin is subtracted from the view width.
                            int width = (int) (scoreTextPaint.measureText(scoreText));
                            c.drawText(
                                    scoreText,
                                    getMeasuredWidth() - width - getResources().getDimensionPixelSize(R.dimen.screen_margin),
                                    getResources().getDimensionPixelSize(R.dimen.quick_control_margin),
                                    scoreTextPaint
                            );
                            holder.unlockCanvasAndPost(c);
                        }
                        break;
                    case GAMEOVER:
                        // The game-over screen is redrawn every tick so the share text can blink.
                        c = holder.lockCanvas();
                        drawGameOver(c, true);
                        holder.unlockCanvasAndPost(c);
                        break;
                }
                // Paces the loop at 16 ms per tick against the clock since reset. At t = 100 with
                // 1500 ms gone it sleeps 100 ms; when behind it does not sleep, so later ticks
                // catch up.
                long sleepTime = (t << 4) - (System.currentTimeMillis() - startTime);
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception e) {
                // An exception in a tick, including an interrupted sleep, is logged, and the loop
                // goes on with the next tick.
                Logger.error(e);
            }
        }
    }

    /**
     * Sets up a new game. run calls it after loading assets, and onTouchEvent calls it on the UI
     * thread for a retry tap, so the bitmaps and the measured size must already be in place.
     */
    private void reset() {
        enemyIndex = bulletIndex = cloudIndex = effectIndex = 0;
        t = score = 0;
        // The player is centred horizontally and raised above the bottom by its own height plus
        // home_title_height.
        player = new AnimatedSprite(
                this,
                (getMeasuredWidth() - playerFrames[0].getWidth()) / 2,
                getMeasuredHeight() - playerFrames[0].getHeight() - getResources().getDimensionPixelSize(R.dimen.home_title_height),
                playerFrames,
                30
        );
        // Fresh arrays drop every sprite of the previous game.
        bullets = new AnimatedSprite[50];
        enemies = new SpinningSprite[20];
        clouds = new AnimatedSprite[5];
        effects = new FadeOutSprite[10];
        retryButton = new AnimatedSprite(
                this,
                (getMeasuredWidth() + retryFrames[0].getWidth()) / 2,
                getMeasuredHeight() / 2,
                retryFrames,
                5
        );

        // Four clouds are spread over the quarters of the width with a small random jitter;
        // cloudIndex 4 sends the next spawned cloud to the one empty slot.
        for (int i = 0; i < 4; i++) {
            clouds[i] = new AnimatedSprite(this,
                    (getMeasuredWidth() / 4 * i) + (int) (Math.random() * (cloudBitmap.getWidth() / 4)),
                    (int) (Math.random() * (getMeasuredHeight() * 0.7)),
                    new Bitmap[]{cloudBitmap}, 0);
        }
        cloudIndex = 4;
        shareRect = new Rect();
        state = GameState.GAME;
        // Restarting the clock together with t = 0 keeps the tick pacing in run from sleeping long
        // or rushing to catch up after a retry.
        startTime = System.currentTimeMillis();
        // Music starts only when SoundEffectPlayer.isSoundAllowed accepts the audio service. It is
        // paused, not rewound, at game over, so a retry resumes from the same point.
        if (SoundEffectPlayer.isSoundAllowed((AudioManager) AppGlobalApplication.getInstance().getSystemService(Context.AUDIO_SERVICE))) {
            music.start();
        }
        a_2.trackEvent("character/game", "start");
    }

    /**
     * Size changes need no handling because the loop reads the measured width and height on every
     * tick.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Fills the new surface with a single colour before the game thread exists.
        Canvas c = holder.lockCanvas();
        c.drawColor(getResources().getColor(R.color.text_white));
        holder.unlockCanvasAndPost(c);
        // A new thread is made on each surface creation, and its run reloads every asset.
        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // This signals run() to stop and waits for the thread to end before the music is released.
        Thread thread = gameThread;
        gameThread = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs after the join, so the loop can no longer use the player while it is released.
        if (music != null) {
            if (music.isPlaying()) {
                music.stop();
            }
            music.reset();
            music.release();
            music = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (state) {
            case GAME:
                // Touches that arrive before the game thread's first reset find no player and are
                // ignored.
                if (player == null) {
                    break;
                } else {
                    float x = event.getX();
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // Only x follows the finger, with the player centred on the touch
                            // point; y stays where reset put it.
                            player.setX((int) x - player.getWidth2() / 2);
                            break;
                    }
                }
                break;

            case GAMEOVER:
                // Only ACTION_DOWN acts on the game-over screen.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        float x = event.getX();
                        float y = event.getY();
                        int linePadding = getResources().getDimensionPixelSize(R.dimen.home_title_height);
                        // The hit area is shareRect widened above and below by home_title_height;
                        // a tap anywhere else restarts the game.
                        if (x > shareRect.left && x < shareRect.right && y > shareRect.top - linePadding && y < shareRect.bottom + linePadding) {
                            final DialogUtil dialog = new DialogUtil(getContext());

                            Bitmap bitmap;
                            try {
                                // The shared image is the game-over screen drawn again with
                                // needShare false, so it has no share text. If the allocation
                                // fails, a toast is shown and the share is abandoned.
                                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(bitmap);
                                drawGameOver(c, false);
                            } catch (OutOfMemoryError e) {
                                DialogUtil.showToast(R.string.not_enough_memory, Toast.LENGTH_SHORT);
                                break;
                            }

                            final PickedImage pickedImage = new PickedImage();
                            dialog.showProgress();
                            // The first Runnable saves the image on the IO queue. The second, the
                            // callback, hides the progress and shares only if the save set
                            // pickedImage.uri, so a failed save just closes the dialog.
                            IOTaskQueue.getInstance().postWithCallback(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Uri savedUri = MediaFiles.saveBitmapToGallery(bitmap, true);
                                                pickedImage.uri = savedUri;
                                            } catch (OutOfMemoryError e) {
                                                DialogUtil.showToast(R.string.not_enough_memory, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.hideProgress();
                                            if (pickedImage.uri != null) {
                                                String text = String.format(
                                                        getResources().getString(R.string.game_result_text),
                                                        String.valueOf(score)
                                                );
                                                Uri uri = pickedImage.uri;
                                                File file = new File(MediaFiles.getPathFromUri(uri));
                                                // Sharing needs the hosting Activity, so the view's
                                                // context is cast to one.
                                                a_2.shareImage((Activity) getContext(), file, text, 10001);
                                            }
                                        }
                                    }
                            );
                        } else {
                            reset();
                        }
                        break;
                }
                break;
        }

        // Always returns true so the view keeps receiving the rest of each gesture, which the
        // ACTION_MOVE tracking depends on.
        return true;
    }

    private void drawSprites(Canvas c, AnimatedSprite[] sprites) {
        for (AnimatedSprite sprite : sprites) {
            drawSprite(c, sprite);
        }
    }

    /**
     * Slots in the ring buffers stay null until first filled, so nulls are skipped here.
     */
    private static void drawSprite(Canvas c, AnimatedSprite sprite) {
        if (sprite == null) {
            return;
        }
        sprite.draw(c);
    }

    /**
     * Lays out the result screen from top to bottom with a running y cursor; each line adds its
     * font height (bottom − top) plus a spacing dimension. It is called on screen every tick with
     * needShare true, and offscreen for the shared image with needShare false.
     */
    private void drawGameOver(Canvas c, boolean needShare) {
        if (c != null) {
            c.drawColor(0xFF5B7986);

            Paint textPaint = new Paint();

            textPaint.setColor(0xFF343434);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(font);

            float curY = getMeasuredHeight() / 4; // y座標

            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_large));
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            textPaint.getFontMetrics(fontMetrics);
            float textWidth = textPaint.measureText("GAME OVER");
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            c.drawText("GAME OVER", (getMeasuredWidth() - textWidth) / 2, curY, textPaint);

            curY += textHeight + getResources().getDimensionPixelSize(R.dimen.blank_very_small);

            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_normal));
            textPaint.getFontMetrics(fontMetrics);
            textWidth = textPaint.measureText("YOUR SCORE IS");
            textHeight = fontMetrics.bottom - fontMetrics.top;
            c.drawText("YOUR SCORE IS", (getMeasuredWidth() - textWidth) / 2, curY, textPaint);

            curY += getResources().getDimensionPixelSize(R.dimen.screen_margin) + textHeight;

            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_large));
            textPaint.getFontMetrics(fontMetrics);
            textWidth = textPaint.measureText(String.valueOf(score));
            textHeight = fontMetrics.bottom - fontMetrics.top;
            c.drawText(String.valueOf(score), (getMeasuredWidth() - textWidth) / 2, curY, textPaint);

            curY += getResources().getDimensionPixelSize(R.dimen.text_size_small) + textHeight;

            // The height is read before the button is moved so the cursor can step past it to the
            // RETRY?? line.
            float spriteHeight = retryButton.getHeight2();
            retryButton.setPosition((getMeasuredWidth() - retryButton.getWidth2()) / 2, (int) curY);
            drawSprite(c, retryButton);

            curY += spriteHeight + getResources().getDimensionPixelSize(R.dimen.blank_medium);

            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_large));
            textPaint.getFontMetrics(fontMetrics);
            textWidth = textPaint.measureText("RETRY??");
            c.drawText("RETRY??", (getMeasuredWidth() - textWidth) / 2, curY, textPaint);

            // t keeps counting in GAMEOVER, so the share text is dark for 30 ticks and light for
            // the next 30, about half a second each at 16 ms per tick.
            if (needShare == true) {
                textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_normal));
                textPaint.getFontMetrics(fontMetrics);
                int shareColor;
                if (t % 60 < 30) {
                    shareColor = 0xFF343434;
                } else {
                    shareColor = 0xFFF7F9FC;
                }
                textPaint.setColor(shareColor);
                textWidth = textPaint.measureText("SHARE RESULTS!! >>");
                textHeight = fontMetrics.bottom - fontMetrics.top;
                c.drawText("SHARE RESULTS!! >>", (getMeasuredWidth() - textWidth) / 2, getMeasuredHeight() - textHeight - getResources().getDimension(R.dimen.text_size_small), textPaint);

                // shareRect copies the x and width just used for the text, and takes as its top
                // the drawText baseline, which is why the touch handler pads it vertically.
                shareRect.left = (int) ((getMeasuredWidth() - textWidth) / 2);
                shareRect.right = shareRect.left + (int) textWidth;
                shareRect.top = (int) (getMeasuredHeight() - textHeight - getResources().getDimension(R.dimen.text_size_small));
                shareRect.bottom = shareRect.top + (int) textHeight;
            }
        }

    }
}
