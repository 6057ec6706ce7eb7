/*
 * Loads, rescales and rounds the corners of announcement images, and picks badge bitmaps for
 * display. decodeFile reads a file and passes the bitmap to cropRoundSmall. Like cropRoundLarge,
 * that method first rescales the image with shrinkToHeight to a height taken from dimension
 * resources, then masks it with roundCorners. The badge methods use a built-in icon when the badge
 * type is 0, and otherwise an image cached by AnnounceManager, falling back to the BADGE_01 icon.
 * randomBadge and nextBadge both choose from the same fixed seven-entry badges array.
 */
package jp.co.seltarel.petaco.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import org.apache.commons.io.IOUtils;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.Badge;

public final class BitmapUtils {

    /**
     * Returns null when the file can't be opened or decoded, or when any later step throws; the
     * exception is logged and the stream is closed in every case.
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            File f = new File(path);
            in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            // BitmapFactory.decodeStream returns null for data it can't decode, so cropRoundSmall
            // then fails on b.getHeight(), and the catch block turns that into a null result.
            return cropRoundSmall(b);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return bitmap;
    }

    public static Bitmap cropRoundSmall(Bitmap b) {
        Resources r = AppGlobalApplication.getInstance().getResources();
        int imageHeight = r.getDimensionPixelSize(R.dimen.announce_small_height);
        int border = r.getDimensionPixelSize(R.dimen.white_edge);
        // An image already at the target height skips rescaling and goes straight to rounding.
        if (b.getHeight() != imageHeight) {
            b = shrinkToHeight(b, imageHeight);
        }

        return roundCorners(b);
    }

    public static Bitmap cropRoundLarge(Bitmap b) {
        Resources r = AppGlobalApplication.getInstance().getResources();
        int imageHeight = r.getDimensionPixelSize(R.dimen.announce_large_height);
        int border = r.getDimensionPixelSize(R.dimen.white_all_edge);
        if (b.getHeight() != imageHeight) {
            b = shrinkToHeight(b, imageHeight);
        }

        return roundCorners(b);
    }

    /**
     * Cuts a square the size of the shorter side from the top-left corner and rounds its corners
     * with a radius of a tenth of that side. For a 200x150 image, newSize is 150 and the radius is
     * 150 / 10 = 15 pixels; the result is the left 150x150 part, and the rest of the width is
     * dropped.
     */
    private static Bitmap roundCorners(Bitmap originalBitmap) {

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // リサイズ後のサイズ
        int newSize = Math.min(width, height);

        Bitmap roundedBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(roundedBitmap);

        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect1 = new RectF(0, 0, newSize, newSize);
        // Paint defaults to an opaque fill, so this rounded square acts as a mask whose opaque
        // pixels decide which source pixels survive. The integer division drops remainders, giving
        // a radius of 14 when newSize is 149.
        canvas1.drawRoundRect(rect1, newSize / 10, newSize / 10, paint1);

        Bitmap resizeBitmap = Bitmap.createBitmap(newSize, newSize,
                Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(resizeBitmap);
        Paint paint2 = new Paint();
        canvas2.drawBitmap(roundedBitmap, 0, 0, paint2);

        // SRC_IN keeps later drawing only where the destination, the mask drawn just above, is
        // opaque, so the corners come out transparent. The mask therefore has to be drawn before
        // this mode is set.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Rect rect2 = new Rect(0, 0, newSize, newSize);
        Rect rect3 = new Rect(0, 0, newSize, newSize);
        // Source and destination rects are equal, so the top-left square is copied without
        // scaling.
        canvas2.drawBitmap(originalBitmap, rect2, rect3, paint2);

        return resizeBitmap;
    }

    /**
     * 画像のサイズを指定した高さに縮尺する
     *
     * @param b 元の画像
     * @param height 縮尺後の高さ
     */
    private static Bitmap shrinkToHeight(Bitmap b, int height) {
        // Reaches the target height in four equal scaling steps, each one a filtered createBitmap
        // call, rather than in a single step. Each step's factor is the fourth root of the total
        // ratio: from 400 to 100 the ratio is 0.25, each step scales by about 0.707, and the
        // height goes roughly 400, 283, 200, 141, 100. The width scales by the same factor, and an
        // image shorter than the target is enlarged by the same steps.
        int originHeight = b.getHeight();
        Matrix matrix = new Matrix();

        float ratio = (float) height / originHeight;

        // 4回縮尺する
        float scale = (float) Math.exp(Math.log(ratio) / 4.0);
        matrix.postScale(scale, scale);

        Bitmap resizeBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), matrix, true);
        // The first createBitmap call above plus these three iterations make the four steps.
        for (int i = 0; i < 3; i++) {
            resizeBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0,
                    resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, true);
        }
        return resizeBitmap;
    }

    public static Bitmap getBadgeBitmap(Badge badge) {
        BadgeType type;
        int badgeType = badge.getBadgeType();
        String badgeValue = badge.getBadge();
        Bitmap bitmap = null;
        // Type 0 means the badge value is a BadgeType code; any other type uses the value as a key
        // into AnnounceManager's rounded images.
        if (badgeType == 0) {
            type = BadgeType.fromCode(badgeValue);
            bitmap = ((BitmapDrawable) AppGlobalApplication.getInstance().getResources()
                    .getDrawable(type.getSmallIconResId())).getBitmap();
        } else {
            if (AnnounceManager.hasRoundedImage(badgeValue)) {
                bitmap = AnnounceManager.getRoundedImage(badgeValue);
            }
            // Covers both a badge with no cached image and a getter that returned null.
            if (bitmap == null) {
                bitmap = ((BitmapDrawable) AppGlobalApplication.getInstance().getResources()
                        .getDrawable(BadgeType.BADGE_01.getSmallIconResId())).getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Makes the same choice as getBadgeBitmap, but uses getIconResId icons instead of the small
     * icons, and AnnounceManager's small images instead of the rounded ones.
     */
    public static Bitmap getBadgeThumbBitmap(Badge badge) {
        BadgeType type;
        int badgeType = badge.getBadgeType();
        String badgeValue = badge.getBadge();
        Bitmap bitmap = null;
        if (badgeType == 0) {
            type = BadgeType.fromCode(badgeValue);
            bitmap = ((BitmapDrawable) AppGlobalApplication.getInstance().getResources()
                    .getDrawable(type.getIconResId())).getBitmap();
        } else {
            if (AnnounceManager.hasSmallImage(badgeValue)) {
                bitmap = AnnounceManager.getSmallImage(badgeValue);
            }
            if (bitmap == null) {
                bitmap = ((BitmapDrawable) AppGlobalApplication.getInstance().getResources()
                        .getDrawable(BadgeType.BADGE_01.getIconResId())).getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * 選択対象のバッジ
     */
    private static BadgeType[] badges = {
            BadgeType.BADGE_01,
            BadgeType.BADGE_02,
            BadgeType.BADGE_03,
            BadgeType.BADGE_04,
            BadgeType.BADGE_05,
            BadgeType.BADGE_06,
            BadgeType.BADGE_07,
    };

    /**
     * ランダムなバッチを返す
     */
    public static BadgeType randomBadge() {
        // Each of the seven entries is equally likely; a new Random is created on every call.
        Random random = new Random();
        int ranNum = random.nextInt(badges.length);

        return badges[ranNum];
    }

    /**
     * 順番にバッチを返す。
     */
    public static BadgeType nextBadge(BadgeType current) {
        int i = 0;
        // 次のバッチを元バッチから割り出す
        while (i < badges.length) {
            if (badges[i].equals(current)) {
                break;
            }
            i++;
        }
        // Moves to the following entry and wraps past the end: from BADGE_07 at index 6, 7 exceeds
        // 6 and gives index 0. An unmatched current gives i = 7, then 8, so it also returns
        // BADGE_01.
        i = i + 1 > badges.length - 1 ? 0 : i + 1;
        return badges[i];
    }

    /**
     * バッジのサイズを取得する
     */
    public static int getBadgeSize() {
        // getDimensionPixelSize returns the dimension resource converted to whole pixels for the
        // current screen.
        Resources r = AppGlobalApplication.getInstance().getResources();

        return r.getDimensionPixelSize(R.dimen.detail_header_icon_size);
    }
}
