/*
 * Lets the user choose or shoot a photo, or takes one handed over by a send action, then shrinks
 * it to fit 768 pixels, writes it back over the same file, uploads it and fills the sticker from
 * the upload response. onCreate starts the gallery or camera, or feeds the send-action path
 * straight to the ImagePicker. onActivityResult forwards results to the picker, which reports back
 * through pickerListener. A successful upload stores responseText before calling onPickResult,
 * which builds the image and thumbnail URLs from it, so that order must hold.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.ImageFormat;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.ImageCallback;
import jp.co.seltarel.petaco.util.ImagePicker;
import jp.co.seltarel.petaco.util.StickerUtils;

public class ImageStickerEditActivity extends BaseStickerEditActivity {

  // 画像のリサイズ用変数
  private static final int MAX_IMAGE_SIZE = 768;

  // response_text
  protected String responseText;

  private ImagePicker imagePicker;
  /**
   * Receives the picker's outcome: a selected image is resized and uploaded, while a failure or
   * cancel finishes with result 0.
   */
  private ImageCallback pickerListener = new ImageCallback() {

    @Override
    public final void onImageSelected(final Uri uri) {
      // 画像のファイルタイプ取得
      final ImageFormat f = StickerUtils.getFileType(uri);

      // The resized bitmap is written back to this path, and the same path is what gets uploaded
      // and cached.
      final String path = uri.getPath();

      // Stays true only when decoding and saving both succeed; a null decode counts as failure.
      boolean r = true;

      // 画像が大きすぎる場合はリサイズする
      final Bitmap original =
          ImagePicker.decodeSampled(uri, MAX_IMAGE_SIZE);
      if (original != null) {
        final int width = original.getWidth();
        final int height = original.getHeight();
        float scale = 0;
        if (width <= MAX_IMAGE_SIZE
            && height <= MAX_IMAGE_SIZE) {
          scale = 1.0f;
        } else {
          // The larger ratio makes the longer side land on 768, e.g. 1536x1024 gives max(2.0,
          // 1.33) = 2.0 and so 768x512; images already within bounds keep scale 1.
          scale = Math.max((float) width / MAX_IMAGE_SIZE,
              (float) height / MAX_IMAGE_SIZE);
        }

        // create a matrix for the manipulation
        final Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(1 / scale, 1 / scale);

        // recreate the new Bitmap and save it to the same path
        final Bitmap img = Bitmap.createBitmap(original, 0,
            0, original.getWidth(), original
                .getHeight(), matrix, true);
        r = ImagePicker.saveBitmap(img, path, f);
      } else {
        r = false;
      }

      if (!r) {
        // 失敗
        onImageFailed();
        return;
      }

      // アップロード
      getAppManager().uploadImage(new ApiCallback(1) {

        @Override
        public boolean onSuccess(CommonReadableObject result)
            throws DataNotFoundException,
            DataTypeMismatchException, JSONException {
          // Must be set before onPickResult runs, because that method reads it for the sticker
          // URLs.
          responseText = result.getString("response_text");

          // キャッシュに加える
          AnnounceManager.cacheImage(responseText, uri.getPath());

          onPickResult(RESULT_OK, uri);
          return super.onSuccess(result);
        }

        @Override
        public boolean onFailure(CommonReadableObject result) {
          // 失敗
          onPickResult(RESULT_CANCELED, uri);
          return super.onFailure(result);
        }
      }, uri.getPath());
    }

    @Override
    public final void onImageFailed() {
      // 画像取得失敗
      DialogUtil.showToast(R.string.couldnt_pick_image,
          Toast.LENGTH_SHORT);
      finishWithResult(0);
    }

    @Override
    public final void onCancelled() {
      // なにもせず終了
      finishWithResult(0);
    }

  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created before the restored check because onActivityResult uses it even for a restored
    // activity.
    imagePicker = new ImagePicker(activity, pickerListener);

    // A restored activity must not launch the picker again.
    if (restored) {
      // 復旧のときはそのまま
      return;
    }

    if (fromSendAction) {
      // 送信アクションから

      // スタンプのimgUrlが画像のパスになっているのでとり出して渡す
      final Intent data = new Intent();
      data.setData(Uri.parse(sticker.getImageUrl()));
      // The intent is synthetic, with request code 0 and RESULT_OK, so a send action goes through
      // the same picker path as a real pick.
      imagePicker.onActivityResult(0, RESULT_OK, data);

    } else {

      switch (plusMenuType) {
        case MENU_GALERY: {
          // ギャラリー
          ImagePicker.pickImage(this);
          logEvent("album");
          break;
        }

        case MENU_CAMERA: {
          // カメラ
          ImagePicker.captureImage(this);
          logEvent("camera");
          break;

        }

        // Any other menu type closes the screen without picking.
        default:
          finish();
          break;
      }
    }
  }

  @Override
  protected final int getLayoutResId() {
    return R.layout.edit_sticker;
  }

  @Override
  protected void onActivityResult(final int requestCode,
      final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    imagePicker.onActivityResult(requestCode, resultCode, data);
  }

  protected final void onPickResult(final int resultCode, Uri img) {
    if (resultCode == RESULT_OK) {
      // 画像取得成功
      // スタンプイメージを設定する
      final String path = img.getPath();

      final BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, only the dimensions are read into opt and no pixels are
      // loaded.
      BitmapFactory.decodeFile(path, opt);

      sticker.setImageUrl(responseText);
      final Matcher m =
          Pattern.compile("\\..+?$").matcher(responseText);
      // Inserts "_s" before the first dot, e.g. "photo.jpg" becomes "photo_s.jpg", to form the
      // thumbnail name.
      final String n = m.replaceFirst("_s$0");
      sticker.setThumbnailUrl(ImageEditorLauncher.toUrl(n));

      sticker.setImageWidth(opt.outWidth);
      sticker.setImageHeight(opt.outHeight);

      // Despite its name, scale holds the scaled width from StickerUtils.
      final int scale = StickerUtils.scaledWidth(opt.outWidth, opt.outHeight);
      final int iheight = StickerUtils.scaledHeight(opt.outWidth, opt.outHeight);

      // 縦横とも半分のサイズにする
      sticker.setWidth(scale / 2);
      sticker.setHeight(iheight / 2);
    }
    // Runs for both outcomes, so cancelled uploads also finish the activity.
    super.finishWithResult(resultCode);
  }

  @Override
  protected final ContentType getDefaultStickerMaker() {
    return ContentType.IMAGE;
  }
}
