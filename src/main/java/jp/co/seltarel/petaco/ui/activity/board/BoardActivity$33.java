/*
 * Callback for a sticker request shown by a sticker view. Any response marks the view completed,
 * while a failure, an error or a connection error removes the sticker from the page adapter. Each
 * override then defers to ApiCallback's own handling and returns its result.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Message;

import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

import org.json.JSONException;

final class BoardActivity$33 extends ApiCallback
{
  private BoardActivity activity;
  private BaseStickerView stickerView;
  private Sticker sticker;

  BoardActivity$33(BoardActivity paramBoardActivity, BaseStickerView paramBaseStickerView, Sticker paramSticker)
  {
    super();
    this.activity = paramBoardActivity;
    this.stickerView = paramBaseStickerView;
    this.sticker = paramSticker;
  }

  @Override
  public final boolean processResponse(Message paramMessage)
    throws DataNotFoundException, DataTypeMismatchException, JSONException
  {
    // The view is marked completed before the response is processed any further.
    this.stickerView.setStatusCompleted();
    return super.processResponse(paramMessage);
  }

  @Override
  public final boolean onFailure(CommonReadableObject paramCommonReadableObject)
  {
    // A failed response removes the sticker by its id from the page adapter before the base
    // failure handling runs.
    this.activity.pageAdapter.removeStickerById(this.sticker.getId());
    return super.onFailure(paramCommonReadableObject);
  }

  @Override
  public final boolean handleError(Message paramMessage)
    throws InterruptedException
  {
    // An error takes the same removal as a failure, so the sticker does not stay on the page.
    this.activity.pageAdapter.removeStickerById(this.sticker.getId());
    return super.handleError(paramMessage);
  }

  @Override
  public final boolean onConnectionError(Message paramMessage)
  {
    // A connection error removes the sticker too, so all three failure paths end with it gone from
    // the adapter.
    this.activity.pageAdapter.removeStickerById(this.sticker.getId());
    return super.onConnectionError(paramMessage);
  }
}
