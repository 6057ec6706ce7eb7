/*
 * Static sticker helpers plus a barcode Reader. The static methods map image formats, animate a
 * sticker view into its replacement, size bitmaps, export a board's image stickers behind a
 * progress dialog, share an album file, and build a thread pool. As a ZXing Reader, setHints
 * builds the reader list from the hints, decodeInternal tries each reader in turn, and reset
 * forwards to them. Both decode overloads call setHints first, so decoding never runs on a stale
 * list.
 */
package jp.co.seltarel.petaco.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.maxicode.MaxiCodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.ImageFormat;
import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;
import com.google.zxing.BinaryBitmap;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.ImageStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.MemoStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.ScheduleStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StampStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerActionListener;
import jp.co.seltarel.petaco.ui.widget.sticker.UnknownStickerView;

public class StickerUtils implements Reader {
    public static ImageFormat getFileType(Uri localUri) {
        String mimeType = AppGlobalApplication.getInstance().getContentResolver().getType(localUri);
        return ImageFormat.fromMimeType(mimeType);
    }

    /**
     * Runs rotation, scaling and translation together for duration ms. The translation moves by
     * destX - transX and destY - transY from the current spot, and the scale pivot is in absolute
     * pixels. fillAfter keeps the end state, and endAnimationListener is wrapped in
     * DelayedEndAnimationListener with the view.
     */
    public static void animateSticker(
            final BaseStickerView stickerView,
            final int duration,
            final int transX, final int destX,
            final int transY, final int destY,
            final float scaleFromX, final float scaleToX,
            final float scaleFromY, final float scaleToY,
            final float scalePivotX, final float scalePivotY,
            final int startDegrees, final int endDegrees,
            final float pivotX, final float pivotY,
            Animation.AnimationListener endAnimationListener)
    {
        Animation translation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, destX - transX,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, destY - transY);
        translation.setDuration(duration);
        translation.setInterpolator(new AccelerateDecelerateInterpolator());

        Animation scaling = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, scalePivotX, scalePivotY);
        scaling.setDuration(duration);

        Animation rotation = new RotateAnimation(startDegrees, endDegrees, pivotX, pivotY);
        rotation.setDuration(duration);

        // false lets each child keep its own interpolator rather than sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(rotation);
        set.addAnimation(scaling);
        set.addAnimation(translation);
        set.setFillAfter(true);
        set.setAnimationListener(new DelayedEndAnimationListener(endAnimationListener, stickerView));

        stickerView.startAnimation(set);
    }

    /**
     * Only IMAGE_JPEG maps to JPEG; every other format is saved as PNG.
     */
    public static Bitmap.CompressFormat toCompressFormat(ImageFormat type) {
        Bitmap.CompressFormat ret;
        switch (type) {
            case IMAGE_JPEG:
                ret = Bitmap.CompressFormat.JPEG;
                break;

            default:
                ret = Bitmap.CompressFormat.PNG;
                break;
        }
        return ret;
    }

    /**
     * Loads the board's IMAGE stickers and shows an error dialog if there are none. Otherwise it
     * shows a horizontal progress dialog with its max set to the sticker count, which the loader's
     * callbacks advance and close. Both the cancel button and a dialog cancel call task.cancel().
     */
    public static void exportStickers(long boardId) {
        final Context context = AppGlobalApplication.getInstance().getCurrentActivity();
        List<Sticker> stickers = StickerAccess.listByType(boardId, ContentType.IMAGE);
        if (stickers.size() == 0) {
            showErrorDialog(context);
            return;
        }

        final StickerImageLoader task = new StickerImageLoader(stickers);
        int cnt = stickers.size();

        Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(R.string.save_sticker_images);
        dialog.setMax(cnt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                task.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                task.cancel();
            }
        });
        dialog.show();

        task.setListener(new ExportListener() {
            @Override
            public final void onProgress(int index, int count) {
                // index is zero-based, so index+1 counts finished items; with 5 stickers, index 4
                // fills the bar and closes the dialog. The toast shows only while the app is in
                // the foreground.
                dialog.setProgress(index+1);
                if(index == count-1) {
                    dialog.dismiss();
                    if(AppPreferences2.getInstance().isAppInForeground()){
                        DialogUtil.showToast(R.string.save_sticker_images_completed, 0);
                    }
                }
            }

            @Override
            public final void onComplete() {
                dialog.dismiss();
                // This path shows the toast without the foreground check used in onProgress.
                DialogUtil.showToast(R.string.save_sticker_images_completed, 0);
            }
        });

        task.start();
    }

    @Override
    public Result decode(BinaryBitmap source) throws NotFoundException {
        // Null hints rebuild the default reader list on every call before decoding.
        setHints(null);
        return decodeInternal(source);
    }

    // Width after scaling the size to fit within 300x300.
    public static int scaledWidth(int width, int height) {
        // E.g. 600x400 has factor min(0.5, 0.75) = 0.5, so the width is 300.
        return (int)(scaleFactor(width, height) * width);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        setHints(hints);
        return decodeInternal(image);
    }

    // see scaledWidth()
    public static int scaledHeight(int width, int height) {
        // E.g. 600x400 gives a height of 200.
        return (int)(scaleFactor(width, height) * height);
    }

    /**
     * The smaller ratio makes both sides fit in 300, and small images are scaled up: 100x50 gives
     * min(3, 6) = 3, i.e. 300x150. A zero side gives an infinite ratio, so the other side alone
     * decides.
     */
    private static float scaleFactor(int width, int height) {
        final int PIC_SIZE = 300;
        float widthRatio = (float)PIC_SIZE / (float)width;
        float heightRatio = (float)PIC_SIZE / (float)height;
        return Math.min(widthRatio, heightRatio);
    }

    /**
     * The target view is built only so its measured size and center can drive the move animation
     * from `view`. The CALENDAR case uses a schedule view as its target.
     */
    public static void addStickerView(Context activity, Condition fieldView, StickerActionListener listener,
                                      BaseStickerView view, Sticker sticker, Point startPoint, Point endPoint, Animation.AnimationListener endListener) {

        // The target class follows the sticker's content type. CAPTURE shares IMAGE's view, and
        // any other type gets a memo view, which needs activity to be a Condition.
        BaseStickerView memoView = null;

        ContentType type = ContentType.fromFlags(sticker.getType());
        switch (type) {
            case SCHEDULE:
                memoView = new ScheduleStickerView(activity, fieldView, sticker, listener, startPoint, endPoint);
                break;

            case CAPTURE:
            case IMAGE:
                memoView = new ImageStickerView(activity, fieldView, sticker, listener, startPoint, endPoint);
                break;

            case STAMP:
                memoView = new StampStickerView(activity, fieldView, sticker, listener, startPoint, endPoint);
                break;

            case UNKNOWN:
                memoView = new UnknownStickerView(activity, fieldView, sticker, listener, startPoint, endPoint);
                break;

            case CALENDAR:
                memoView = new ScheduleStickerView(activity, fieldView, sticker, listener, startPoint, endPoint);
                break;

            default:
                memoView = new MemoStickerView(activity, (Condition)activity, sticker, listener, startPoint, endPoint);
        }

        view.disableTouch();

        // The view's current position in its parent is subtracted, so the translation targets
        // become distances from where the view stands.
        int offsetX = view.getLeft();
        int offsetY = view.getTop();

        // Lasts 200 ms. It scales from 1 to the target-to-view ratio of measured sizes (a 200 px
        // target over a 100 px view scales by 2) about the top-left corner, and rotates from 0 to
        // -getDeltaDegrees() about the view's center.
        StickerUtils.animateSticker(
                view,
                200,
                0, memoView.centerOffsetX(startPoint.x, endPoint.x) - offsetX,
                0, memoView.centerOffsetY(startPoint.y, endPoint.y) - offsetY,
                1, (float) memoView.getMeasuredWidth()/(float) view.getMeasuredWidth(),
                1, (float) memoView.getMeasuredHeight() / (float) view.getMeasuredHeight(),
                0, 0,
                0, -view.getDeltaDegrees(),
                view.getMeasuredWidth()/2, view.getMeasuredHeight()/2,
                new StickerMoveAnimationListener(view, memoView, startPoint, endPoint, endListener));
    }

    /**
     * Stores hints and rebuilds readers. With POSSIBLE_FORMATS, it adds one reader per listed
     * family, with the 1D reader first normally and last under TRY_HARDER. If no family matched or
     * no formats were given, it adds all readers in that same order.
     */
    public void setHints(Map<DecodeHintType, ?> hints) {
        this.hints = hints;

        // TRY_HARDER counts by key presence alone; its value is not checked.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        //noinspection unchecked
        Collection<BarcodeFormat> formats =
                hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<Reader> readers = new ArrayList<Reader>();
        if (formats != null) {
            boolean addOneDReader =
                    formats.contains(BarcodeFormat.UPC_A) || formats.contains(BarcodeFormat.UPC_E) ||
                            formats.contains(BarcodeFormat.EAN_13) || formats.contains(BarcodeFormat.EAN_8) ||
                            formats.contains(BarcodeFormat.CODABAR) || formats.contains(BarcodeFormat.CODE_39) ||
                            formats.contains(BarcodeFormat.CODE_93) || formats.contains(BarcodeFormat.CODE_128) ||
                            formats.contains(BarcodeFormat.ITF) || formats.contains(BarcodeFormat.RSS_14) ||
                            formats.contains(BarcodeFormat.RSS_EXPANDED);
            // Put 1D readers upfront in "normal" mode
            if (addOneDReader && !tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                readers.add(new QRCodeReader());
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                readers.add(new DataMatrixReader());
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                readers.add(new AztecReader());
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                readers.add(new PDF417Reader());
            }
            if (formats.contains(BarcodeFormat.MAXICODE)) {
                readers.add(new MaxiCodeReader());
            }
            // At end in "try harder" mode
            if (addOneDReader && tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }
        }
        // Also reached when the listed formats match none of the checks above.
        if (readers.isEmpty()) {
            if (!tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }

            readers.add(new QRCodeReader());
            readers.add(new DataMatrixReader());
            readers.add(new AztecReader());
            readers.add(new PDF417Reader());
            readers.add(new MaxiCodeReader());

            if (tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }
        }
        this.readers = readers.toArray(new Reader[readers.size()]);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap resizeBitmap(Context context, Bitmap oldBitmap){
        final float density = context.getResources().getDisplayMetrics().density;
        final int pad = (int)(5 * density);
        int width = context.getResources().getDimensionPixelSize(R.dimen.st_img_w) - (pad << 1);
        int height = context.getResources().getDimensionPixelSize(R.dimen.st_img_h) - (pad << 1);

        int oldWidth = oldBitmap.getWidth();
        int oldHeight = oldBitmap.getHeight();

        Matrix matrix = new Matrix();
        float xScale = (float) width / oldWidth;
        float yScale = (float) height / oldHeight;
        matrix.setScale(xScale, yScale);
        return Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
    }

    private static void showErrorDialog(Context context){
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
        errorDialogBuilder.setTitle(R.string.save_sticker_images)
                .setMessage(R.string.save_sticker_images_empty)
                .setPositiveButton(R.string.close, null);
        AlertDialog errorDialog = errorDialogBuilder.create();
        errorDialog.show();
    }

    /**
     * Fills titleFormat with the room name and lists each member as a "- name" line in the body.
     * It attaches file as a JPEG stream and opens a chooser. NEW_TASK is needed because it starts
     * from the application context rather than an activity.
     */
    public static void shareAlbum(ChatRoom chatRoom, int titleFormat, File file){
        Context context = AppGlobalApplication.getInstance().getApplicationContext();

        String title = String.format(context.getString(titleFormat), chatRoom.getDisplayName());
        String members = "";
        for(Map.Entry<Long, ReadReceipt> member : chatRoom.getMembers().entrySet()){
            Badge badge = ProfileAccess.findById(Long.valueOf(member.getValue().getId()));
            // Members with no stored profile get a blank Badge, so their line still appears.
            if(badge == null){
                badge = new Badge();
            }
            members += String.format("- %s\n", badge.getDisplayName());
        }
        String description = String.format(AppGlobalApplication.getInstance().getApplicationContext().getString(R.string.send_sticker_number_mail_desc), chatRoom.getDisplayName(), members);

        final Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, description);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        emailIntent.setType("image/jpeg");
        Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.send_sticker_number_mail_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @Override
    public void reset() {
        // Before setHints has run, readers is null and this does nothing.
        if (readers != null) {
            for (Reader reader : readers) {
                reader.reset();
            }
        }
    }

    /**
     * setHints sets both fields together, and decodeInternal reads both.
     */
    private Map<DecodeHintType, ?> hints;
    private Reader[] readers;

    /**
     * Returns the first successful result in list order, moving on after any ReaderException.
     * Throws NotFoundException when every reader fails or none were built.
     */
    private Result decodeInternal(BinaryBitmap image) throws NotFoundException {
        if (readers != null) {
            for (Reader reader : readers) {
                try {
                    return reader.decode(image, hints);
                } catch (ReaderException re) {
                    // continue
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    public static ExecutorService newThreadPool(ThreadFactory threadFactory) {
        // The arguments match a cached pool: no core threads, Integer.MAX_VALUE maximum, 60-second
        // keep-alive, a SynchronousQueue, and a null final argument.
        return new MonitoredExecutor(0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory,
                null);
    }
}
