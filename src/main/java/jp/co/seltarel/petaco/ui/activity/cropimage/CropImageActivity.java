/*
 * Everything is read from the intent and the bitmap loaded before super.onCreate, because the base
 * class runs initViews from there and the content view must already be set. A null bitmap shows a
 * toast and finishes; otherwise a starting crop rectangle is placed on the CropImageView. The done
 * button runs saveCropped, which draws the selected rectangle into a new bitmap and compresses it
 * to the output URI, then finishes whether or not the save worked.
 */
package jp.co.seltarel.petaco.ui.activity.cropimage;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * 画像の切り抜き画面.
 * util/ImagePickerから、切り抜く画像(data)と保存先(MediaStore.EXTRA_OUTPUT)、保存形式(outputFormat)、
 * 出力サイズ(outputX, outputY)、縦横比(aspectX, aspectY)、拡大縮小(scale)を受け取る。
 * 完了ボタンで切り抜いた画像を保存先に書き、その URI を結果の data として返す。
 */
public class CropImageActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 切り抜く画像の長辺の上限. */
    private static final int MAX_IMAGE_SIZE = 1024;

    private CropImageView cropView;
    private Bitmap bitmap;
    private Uri outputUri;
    /**
     * Used unless the intent names another format.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * 0 means unset; outputX and outputY are used only when both are positive and scale is on.
     */
    private int outputX;
    private int outputY;
    private boolean scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cropView = new CropImageView(this);
        setContentView(cropView);

        Intent intent = getIntent();
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (intent.getStringExtra("outputFormat") != null) {
            // valueOf takes the enum constant name, such as JPEG or PNG; any other text throws
            // IllegalArgumentException.
            outputFormat = Bitmap.CompressFormat.valueOf(intent.getStringExtra("outputFormat"));
        }
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);
        // scale defaults to true, so a given output size applies unless the caller turns it off.
        scale = intent.getBooleanExtra("scale", true);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);

        // Loaded before super.onCreate; the base onCreate still runs its hooks for a null bitmap,
        // and only then does the screen finish.
        bitmap = loadBitmap(intent.getData());
        super.onCreate(savedInstanceState);
        if (bitmap == null) {
            DialogUtil.showToast(R.string.photo_album_operation_failure, 0);
            finish();
            return;
        }

        // 最初の切り抜き範囲: 短辺の4/5の大きさで中央に置き、縦横比があれば合わせる
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Integer arithmetic before the float: a 1000x750 image gives 750*4/5 = 600.
        float cropWidth = Math.min(width, height) * 4 / 5;
        float cropHeight = cropWidth;
        // A ratio is kept only when both parts are non-zero; with one missing, the square start
        // box stays and the view is told not to hold a ratio.
        boolean maintainAspect = aspectX != 0 && aspectY != 0;
        if (maintainAspect) {
            // The longer side of the ratio keeps the full size: aspect 16:9 on a 1000x750 image
            // gives 600x337.5, placed at left 200 and top 206.25.
            if (aspectX > aspectY) {
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropWidth = cropHeight * aspectX / aspectY;
            }
        }
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;
        cropView.setImage(bitmap, new RectF(left, top, left + cropWidth, top + cropHeight), maintainAspect);
    }

    @Override
    protected final void initViews() {
        // Clears only the home flag, the mask being DISPLAY_SHOW_HOME, and turns on the custom
        // view that holds the title and the done button.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_action_bar_image_edit);
        ((TextView) findViewById(R.id.title)).setText(R.string.image_crop_title);
        findViewById(R.id.done_button).setOnClickListener(this);
        super.initViews();
    }

    @Override
    protected String getScreenName() {
        return "image/crop";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done_button:
            // On a failed save no result is set, so the caller gets the default RESULT_CANCELED
            // with no data.
            if (saveCropped()) {
                setResult(RESULT_OK, new Intent().setData(outputUri));
            }
            // Finishes in both cases; a failed save is reported only by the toast in saveCropped.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 長辺が上限に収まるように縮小して読み込む. 読めなければnull.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            // Doubles the sample until the long side fits: for 3000x2000 the long side goes 3000,
            // 1500, then 750 at inSampleSize 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            // Second pass decodes for real; a fresh stream is opened because the bounds pass
            // consumed the first.
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap ret = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return ret;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } catch (OutOfMemoryError e) {
            // Running out of memory in the decode lands here too, giving the same null, toast and
            // finish as an unreadable image.
            Logger.error(e);
            return null;
        }
    }

    /**
     * 切り抜き範囲を出力サイズ(指定がなければ範囲の大きさ)に描いて保存先に書く.
     */
    private boolean saveCropped() {
        Rect crop = cropView.getCropRect();
        int width = crop.width();
        int height = crop.height();
        // With an output size the crop is stretched to exactly outputX by outputY, ratio or not;
        // otherwise its own pixel size is kept.
        if (scale && outputX > 0 && outputY > 0) {
            width = outputX;
            height = outputY;
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // drawBitmap scales the crop rectangle of the source into the whole destination bitmap.
        new Canvas(cropped).drawBitmap(bitmap, crop, new Rect(0, 0, width, height), null);
        try {
            OutputStream out = getContentResolver().openOutputStream(outputUri);
            // JPEG is written at quality 80, every other format at 100.
            cropped.compress(outputFormat, outputFormat == Bitmap.CompressFormat.JPEG ? 80 : 100, out);
            out.close();
            return true;
        } catch (Exception e) {
            // Any failure opening or writing the output is logged, shown as a toast and reported
            // as false.
            Logger.error(e);
            DialogUtil.showToast(R.string.photo_album_operation_failure, 0);
            return false;
        }
    }
}
