/*
 * Drives getting an image from the gallery or camera, putting it upright, opening a crop screen on
 * it, and reporting the outcome to an ImageCallback. The host activity must forward its results
 * into onActivityResult. Pick and capture results become a Uri, which processOrientation copies or
 * rotates into a cached cropped file, and startCrop sends on to CropImageActivity. The crop result
 * goes straight to the callback. Camera photos go to one fixed cache file, which is deleted when a
 * crop result arrives. Gallery-provider Uris are handed to a background task behind a loading
 * indicator, and WeakUiHandler calls handleImage when it gets a message carrying a Uri.
 */
package jp.co.seltarel.petaco.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ImageFormat;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.ui.activity.cropimage.CropImageActivity;

public final class ImagePicker {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells results apart by
     * them, so they must stay distinct.
     */
    private final static int REQUEST_PICK_IMAGE = 0;
    private final static int REQUEST_CAPTURE_IMAGE = 1;
    private final static int REQUEST_CROP_IMAGE = 2;
    private Activity activity;
    private ImageCallback callback;
    /**
     * Crop output size; null starts the crop with no output size or aspect ratio.
     */
    private Point targetSize;
    /**
     * Routes background results back into handleImage while holding this picker only weakly.
     */
    private WeakUiHandler handler = new WeakUiHandler(this);

    /**
     * Shows the loading indicator on the gallery-provider path; WeakUiHandler reads this field
     * directly to hide it.
     */
    DialogUtil toaster;

    /**
     * The result comes back as REQUEST_PICK_IMAGE, and onActivityResult then reads the picked Uri
     * from the result Intent's data.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Asks a camera app to write its photo to the file from cameraFile and returns that file's
     * Uri. If either caught exception is thrown, it shows a failure message and returns null.
     */
    public static Uri captureImage(Activity activity) {
        Uri ret = null;
        try {
            ret = Uri.fromFile(cameraFile());
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ret);
            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (UnsupportedOperationException e) {
            DialogUtil.showMessage(R.string.photo_album_operation_failure);
            ret = null;
        } catch (ActivityNotFoundException e) {
            DialogUtil.showMessage(R.string.photo_album_operation_failure);
            ret = null;
        }
        return ret;
    }

    /**
     * The name is the same on every call, so each capture overwrites the last, and
     * onActivityResult can find the file again by calling this.
     */
    private static File cameraFile() {
        return MediaFiles.getCacheFile(String.format("%s.%s", "camera", "jpg"));
    }

    /**
     * Copies the image at uri into the cropped cache file for its format, rotating it first when
     * EXIF asks, and returns that file's Uri. Returns null when the path is not an existing file,
     * the decode fails, rotation runs out of memory, or saving fails. Any exception returns the
     * original uri unchanged.
     */
    private static Uri processOrientation(Uri uri) {
        String mimeType = AppGlobalApplication.getInstance().getContentResolver().getType(uri);
        ImageFormat format = ImageFormat.fromMimeType(mimeType);

        String path = MediaFiles.getPathFromUri(uri);
        String softPath = getCroppedPath(format);

        try {
            if (new File(path).exists()) {
                ExifInterface exif = new ExifInterface(path);
                // A missing tag falls back to UNDEFINED, which the switch treats like NORMAL, so
                // nothing is rotated.
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                float rotation = 0;

                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90.0f;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180.0f;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270.0f;
                        break;

                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }

                // Rotated images are re-encoded from a decode sampled toward 768 pixels, so the
                // copy can be smaller than the source. Unrotated images are copied file to file at
                // full size.
                if (rotation != 0) {
                    Bitmap bitmap = decodeSampled(uri, 768);
                    if(bitmap == null) return null;

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);

                    Bitmap newBitmap;
                    try {
                        // The bounds follow the rotation, so for 90 or 270 degrees width and
                        // height swap, e.g. 768x576 becomes 576x768.
                        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError err) {
                        return null;
                    }

                    if (!saveBitmap(newBitmap, softPath, format)) {
                        return null;
                    }

                } else {
                    MediaFiles.copyFile(path, softPath);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return uri;
        }

        // Both branches wrote to getCroppedPath(format), so this Uri names the file just written.
        Uri ret = Uri.fromFile(getCroppedFile(format));
        return ret;
    }

    /**
     * Opens CropImageActivity on srcUri and asks it to write to the cropped cache file in the
     * given format. A value of -1 for outX or outY leaves that output size out of the Intent.
     */
    private static void startCrop(Activity activity, Uri srcUri, int outX, int outY, boolean maintainAspect, ImageFormat format) {
        Uri localUri = Uri.fromFile(getCroppedFile(format));

        Bitmap.CompressFormat compressFormat = StickerUtils.toCompressFormat(format);
        String formatName = compressFormat.name();

        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setType("image/*");
        intent.setData(srcUri);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
        intent.putExtra("outputFormat", formatName);

        // If a CropImageActivity is already in the task, the activities above it are cleared and
        // it gets this Intent instead of a new instance starting.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        intent.putExtra("scale", true);

        // do not set as wallpaper
        intent.putExtra("setWallpaper", false);

        if (outX != -1) {
            intent.putExtra("outputX", outX);
        }

        if (outY != -1) {
            intent.putExtra("outputY", outY);
        }

        // The aspect ratio is outX:outY reduced by their greatest common divisor, e.g. 640x480
        // gives gcd 160 and aspect 4:3. handleImage passes true only when targetSize is set.
        if (maintainAspect) {
            // GCD
            int gcd = new BigInteger(String.valueOf(outX)).gcd(new BigInteger(String.valueOf(outY))).intValue();

            int aspectX = outX / gcd;
            int aspectY = outY / gcd;

            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }

        activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Named cropped plus the format's extension. processOrientation writes this path and startCrop
     * names it as the crop output, so both use one file per format.
     */
    public static String getCroppedPath(ImageFormat format) {
        return MediaFiles.getCachePath(String.format("%s.%s", "cropped", format.getExtension()));
    }

    public static File getCroppedFile(ImageFormat format) {
        return new File(getCroppedPath(format));
    }

    /**
     * Takes the result Intent's data Uri, which can be null. With no Intent at all, it falls back
     * to the newest image in external MediaStore by DATE_TAKEN descending, built as
     * EXTERNAL_CONTENT_URI plus that row's _ID.
     */
    private static Uri resolveResultUri(Context context, Intent intent) {
        Uri ret;

        if (intent != null) {
            ret = intent.getData();

        } else {
            Cursor cursor = MediaStore.Images.Media.query(
                    context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            cursor.moveToFirst();

            String newId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

            ret = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newId);
        }

        return ret;
    }

    /**
     * Reads only the bounds first, then decodes with inSampleSize = max(width / reqSize, height /
     * reqSize). E.g. 3000x2000 with reqSize 768 gives max(3, 2) = 3, which the decoder may round
     * down to a power of two.
     */
    public static Bitmap decodeSampled(Uri srcUri, int reqSize)
    {
        String path = MediaFiles.getPathFromUri(srcUri);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;

        // Integer division can give 1 even above reqSize: 1000x700 with 768 gives max(1, 0) = 1,
        // so the full size is decoded.
        if (height > reqSize || width > reqSize) {
            inSampleSize = Math.max(width / reqSize, height / reqSize);
        }


        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;

        return decodeWithRetry(path, options);
    }

    /**
     * Tries the decode up to three times on OutOfMemoryError: as given, after System.gc(), then
     * with inSampleSize halved. If the third try fails too, it shows a toast and returns null. A
     * decode that fails without throwing also returns null.
     */
    private static Bitmap decodeWithRetry(String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);

        } catch (OutOfMemoryError eOle) {
            Logger.error(eOle);
            try {
                System.gc();
                bitmap = BitmapFactory.decodeFile(path, options);

            } catch (OutOfMemoryError hOle) {
                Logger.error(hOle);
                try {
                    options.inSampleSize = options.inSampleSize / 2;

                    bitmap = BitmapFactory.decodeFile(path, options);

                } catch (OutOfMemoryError oOle) {
                    Logger.error(hOle);

                    DialogUtil.showToast(R.string.photo_album_open_oom, 0);
                }
            }
        }

        return bitmap;
    }

    /**
     * Encodes bitmap to path. IMAGE_JPEG uses JPEG at quality 80; any other format uses PNG at
     * 100, a value PNG encoding ignores. Any exception is logged and gives false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, ImageFormat format) {
        boolean ret = true;

        try {
            File file = new File(path);
            // createNewFile does nothing if the file exists; the stream opened next truncates it
            // and writes over it.
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            Bitmap.CompressFormat compressFormat = StickerUtils.toCompressFormat(format);
            int quality;

            switch (format) {
                case IMAGE_JPEG:
                    quality = 80;
                    break;

                default:
                    quality = 100;
                    break;
            }

            bitmap.compress(compressFormat, quality, fos);
            fos.close();
        } catch (Exception e) {
            Logger.error(e);
            ret = false;
        }

        return ret;
    }

    // Checks whether the URI comes from the Google gallery or Photos content provider.
    private static boolean isGalleryUri(Uri uri) {
        // A null uri gives false. The test is a prefix match on the whole Uri string.
        boolean ret = false;

        if (uri != null) {
            String uriString = uri.toString();

            if (uriString.startsWith("content://com.google.android.gallery3d.provider") ||
                    uriString.startsWith("content://com.google.android.apps.photos.content")) {

                ret = true;
            }
        }

        return ret;
    }

    // 公開メソッド
    // Public methods

    public ImagePicker(Activity activity, ImageCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.toaster = new DialogUtil(activity);
        // With no target size until setTargetSize runs, crops start with a free output size.
        this.targetSize = null;
    }

    public final void launchCamera() {
        // The returned Uri is dropped; onActivityResult rebuilds it from cameraFile.
        captureImage(activity);
    }

    public final void launchGallery() {
        pickImage(activity);
    }

    /**
     * Stores only width and height. handleImage then locks the crop aspect to their ratio whatever
     * maintainAspectRatio is.
     */
    public final void setTargetSize(int width, int height, boolean maintainAspectRatio) {
        targetSize = new Point(width, height);
    }

    /**
     * Any crop result first deletes the camera file. A non-OK result for any request code reports
     * onCancelled. For OK results: crop passes its Uri to the callback, capture uses the camera
     * file, pick reads the Intent, and unknown codes do nothing. Gallery-provider Uris go to a
     * background task; other Uris go straight to handleImage.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP_IMAGE && cameraFile().exists()) {
            MediaFiles.deleteFile(cameraFile());
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;

            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    break;

                case REQUEST_CAPTURE_IMAGE:
                    uri = Uri.fromFile(cameraFile());
                    break;

                case REQUEST_CROP_IMAGE:
                    // Crop output reaches the callback without orientation handling; with a null
                    // Intent it falls back to the newest MediaStore image.
                    callback.onImageSelected(resolveResultUri(activity, data));
                    return;

                default:
                    return;
            }

            if (uri == null) {
                uri = resolveResultUri(activity, data);
            }

            if (uri != null) {
                // Gallery and Photos provider Uris go to an IOTaskQueue task, and the loading
                // indicator shown here stays up until WeakUiHandler handles a message.
                if (isGalleryUri(uri)) {
                    toaster.showLoading(false);

                    Activity activityLocal = activity;
                    Handler handlerLocal = handler;

                    if (!isGalleryUri(uri)) {
                        Message m = Message.obtain();
                        m.what = 0;
                        m.obj = uri;
                        handlerLocal.sendMessage(m);
                    }

                    // A shared holder starting with no Uri, passed to both task objects.
                    PickedImage localImage = new PickedImage();
                    localImage.uri = null;

                    IOTaskQueue.getInstance().postRemoteWithCallback(new CaptureUtils$1(activityLocal, uri, localImage), new CaptureUtils$2(localImage, handlerLocal));


                } else {
                    handleImage(uri);
                }
            }

        } else {
            callback.onCancelled();
        }
    }

    // Fixes the orientation of the picked image and starts cropping it.
    final void handleImage(Uri uri) {
        // The format comes from the incoming uri's MIME type, read before processOrientation swaps
        // in the cached copy.
        ImageFormat format = StickerUtils.getFileType(uri);
        Uri localUri = processOrientation(uri);

        // Null means processOrientation produced no usable copy.
        if (localUri == null) {
            callback.onImageFailed();

        } else if (targetSize != null) {
            // With a target size, the crop is fixed to that output and its aspect. Otherwise -1
            // leaves the output size free.
            startCrop(activity, localUri, this.targetSize.x, this.targetSize.y, true, format);
        } else {
            startCrop(activity, localUri, -1, -1, false, format);
        }
    }
}
