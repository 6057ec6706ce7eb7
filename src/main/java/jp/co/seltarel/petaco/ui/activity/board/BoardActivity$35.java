/*
 * Callback for the request that posts a sticker. On success it passes the server's sticker id to
 * the page adapter under the local key boardId. It may then offer one suggestion, and for schedule
 * stickers it shows a banner whose click handler is BoardActivity$35$1. Every failure path reports
 * boardId to the page adapter, so the pending sticker is marked failed, removed or both. Each
 * override ends by delegating to the same ApiCallback method.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Message;

import de.keyboardsurfer.android.widget.crouton.a$1;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.ApiResultCode;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.opportunity.StartupTasks;

import org.json.JSONException;

final class BoardActivity$35 extends ApiCallback
{
  /**
   * Package-visible because BoardActivity$35$1 reads it.
   */
  final BoardActivity boardActivity;
  /**
   * Key given to every pageAdapter call here, both to attach the server id and to fail or remove
   * the pending entry.
   */
  private long boardId;
  final Sticker sticker;

  BoardActivity$35(BoardActivity paramBoardActivity, long paramLong, Sticker paramSticker)
  {
    this.boardActivity = paramBoardActivity;
    this.boardId = paramLong;
    this.sticker = paramSticker;
  }

  @Override
  public final boolean onSuccess(CommonReadableObject paramCommonReadableObject)
    throws DataNotFoundException, DataTypeMismatchException, JSONException
  {
    // If this read throws, none of the adapter, suggestion or banner steps below run.
    long l = paramCommonReadableObject.getObject("sticker").getLong("id");
    this.boardActivity.pageAdapter.onStickerIdAssigned(this.boardId, l);
    // At most one suggestion is offered, and none while a dialog is open. The checks run in
    // priority order: Review, then Recommend, then SuggestSecondMultiUserBoard.
    if (!this.boardActivity.dialogOpen)
    {
      if (this.boardActivity.settings.shouldShowReview())
        BoardActivity.access$6900(this.boardActivity, SuggestionType.Review);
      else if (this.boardActivity.settings.shouldShowRecommend())
        BoardActivity.access$6900(this.boardActivity, SuggestionType.Recommend);
      else if (new StartupTasks().shouldSuggest())
        BoardActivity.access$6900(this.boardActivity, SuggestionType.SuggestSecondMultiUserBoard);
    }
    // Checked apart from the suggestion branch, so a schedule sticker can get both a suggestion
    // and the banner.
    if (ContentType.fromFlags(this.sticker.getType()) == ContentType.SCHEDULE)
      a$1.showBanner(this.boardActivity.activity, 2130837855, "", 2131493272, new BoardActivity$35$1(this));
    return super.onSuccess(paramCommonReadableObject);
  }

  @Override
  public final boolean onApiError(CommonReadableObject paramCommonReadableObject, int paramInt)
    throws DataNotFoundException, DataTypeMismatchException
  {
    // Only InvalidEventAtParam removes the pending sticker. Any other code leaves it on the page
    // and just delegates.
    switch (ApiResultCode.fromCode(paramInt))
    {
    case InvalidEventAtParam:
      this.boardActivity.pageAdapter.removeStickerById(this.boardId);
      break;
    default:
      break;
    }
    return super.onApiError(paramCommonReadableObject, paramInt);
  }

  @Override
  public final boolean onFailure(CommonReadableObject paramCommonReadableObject)
  {
    // Marks the sticker failed but keeps it. Only onConnectionError also removes it.
    this.boardActivity.pageAdapter.onStickerFailed(this.boardId);
    return super.onFailure(paramCommonReadableObject);
  }

  @Override
  public final boolean handleError(Message paramMessage)
    throws InterruptedException
  {
    // Same as onFailure: the sticker is marked failed and stays on the page.
    this.boardActivity.pageAdapter.onStickerFailed(this.boardId);
    return super.handleError(paramMessage);
  }

  @Override
  public final boolean onConnectionError(Message paramMessage)
  {
    // Connection errors both mark the sticker failed and remove it, in that order.
    this.boardActivity.pageAdapter.onStickerFailed(this.boardId);
    this.boardActivity.pageAdapter.removeStickerById(this.boardId);
    return super.onConnectionError(paramMessage);
  }
}
