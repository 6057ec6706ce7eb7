/*
 * Completes an image share. It always hides the progress first. If the LoadedImage holds a Uri, it
 * keeps that Uri in sharedImageUri, formats the share text with the campaign share URL, and passes
 * the file, text and request code 10001 to a_2.shareImage.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ShareSource;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.MediaFiles;

import java.io.File;

class BoardActivity$46
  implements Runnable
{
  private BoardActivity boardActivity;
  private DialogUtil dialogUtil;
  private LoadedImage loadedImage;

  BoardActivity$46(BoardActivity paramBoardActivity, DialogUtil paramDialogUtil, LoadedImage paramLoadedImage)
  {
    this.boardActivity = paramBoardActivity;
    this.dialogUtil = paramDialogUtil;
    this.loadedImage = paramLoadedImage;
  }

  @Override
  public void run()
  {
    this.dialogUtil.hideProgress();
    // A null Uri, as left when BoardActivity$45 hit OutOfMemoryError, ends the flow with only the
    // progress hidden.
    if (this.loadedImage.getUri() != null)
    {
      String str = String.format(this.boardActivity.getResources().getString(2131493144), new Object[] { AppConfig.getShareUrl(ShareSource.IMAGE_SHARE_CAMPAIGN) });
      // Stored on the activity so the Uri outlives this Runnable; the file path is then derived
      // from that stored field.
      this.boardActivity.sharedImageUri = this.loadedImage.getUri();
      File localFile = new File(MediaFiles.getPathFromUri(this.boardActivity.sharedImageUri));
      a_2.shareImage(this.boardActivity.activity, localFile, str, 10001);
    }
  }
}
