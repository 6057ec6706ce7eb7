/*
 * Processes the bitmap with access$6100, saves it to the gallery, and stores the resulting Uri in
 * the LoadedImage, where a later step such as BoardActivity$46 can read it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.graphics.Bitmap;
import android.net.Uri;

import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.MediaFiles;

class BoardActivity$45
  implements Runnable
{
  private BoardActivity boardActivity;
  private Bitmap bitmap;
  private LoadedImage loadedImage;

  BoardActivity$45(BoardActivity paramBoardActivity, Bitmap paramBitmap, LoadedImage paramLoadedImage)
  {
    this.boardActivity = paramBoardActivity;
    this.bitmap = paramBitmap;
    this.loadedImage = paramLoadedImage;
  }

  @Override
  public void run()
  {
    try
    {
      Bitmap localBitmap = BoardActivity.access$6100(this.boardActivity, this.bitmap);
      Uri localUri = MediaFiles.saveBitmapToGallery(localBitmap, true);
      // Stored even when null, so readers must check it. On OutOfMemoryError this line is never
      // reached, the LoadedImage keeps its old Uri, and a short toast is shown.
      this.loadedImage.setUri(localUri);
      return;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      DialogUtil.showToast(2131492965, 0);
    }
  }
}
