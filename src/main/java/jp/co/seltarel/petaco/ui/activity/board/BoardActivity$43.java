/*
 * Saves a processed copy of a bitmap, made by access$6100, to the gallery. It then toasts the
 * saved file's name and, if a Handler was given, sends it a Message whose obj is the saved File.
 * An OutOfMemoryError during processing or saving is caught and reported with a short toast, so no
 * file message is sent.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.MediaFiles;

class BoardActivity$43
  implements Runnable
{
  private BoardActivity boardActivity;
  private Bitmap bitmap;
  private Handler handler;

  BoardActivity$43(BoardActivity paramBoardActivity, Bitmap paramBitmap, Handler paramHandler)
  {
    this.boardActivity = paramBoardActivity;
    this.bitmap = paramBitmap;
    this.handler = paramHandler;
  }

  @Override
  public void run()
  {
    try
    {
      Bitmap localBitmap = BoardActivity.access$6100(this.boardActivity, this.bitmap);
      Uri localUri = MediaFiles.saveBitmapToGallery(localBitmap, true);
      // A null Uri means nothing was saved, so neither the toast nor the message is sent.
      if (localUri != null)
      {
        File localFile = new File(MediaFiles.getPathFromUri(localUri));
        String str = String.format(this.boardActivity.getResources().getString(2131493131), new Object[] { localFile.getName() });
        DialogUtil.showToast(str, 1);
        // The handler is optional; callers that pass null get only the long toast.
        if (this.handler != null)
        {
          Message localMessage = new Message();
          localMessage.obj = localFile;
          this.handler.sendMessage(localMessage);
        }
      }
      return;
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      DialogUtil.showToast(2131492965, 0);
    }
  }
}
