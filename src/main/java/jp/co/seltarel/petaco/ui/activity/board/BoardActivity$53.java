/*
 * Runs when a sticker's move animation ends. It detaches the animation, ends the drag with false,
 * and sets fromView's margins from toView's offsets for the page size. It re-enables touch only
 * after those margins are applied.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$53 extends AnimationAdapter
{
  private BoardActivity boardActivity;
  private BaseStickerView fromView;
  private BaseStickerView toView;

  BoardActivity$53(BoardActivity paramBoardActivity, BaseStickerView paramBaseStickerView1, BaseStickerView paramBaseStickerView2)
  {
    this.boardActivity = paramBoardActivity;
    this.fromView = paramBaseStickerView1;
    this.toView = paramBaseStickerView2;
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
    // Detaching the animation first keeps its final transform from being drawn on top of the new
    // margins.
    this.fromView.setAnimation(null);
    this.fromView.endDrag(false);
    FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.fromView.getLayoutParams();
    // Offsets are taken from toView, not fromView, using pageWidth and pageHeight against the
    // adapter's getPageSizeDar. The result is that fromView lands at toView's place.
    localLayoutParams.leftMargin = this.toView.centerOffsetX(this.boardActivity.pageWidth, this.boardActivity.pageAdapter.getPageSizeDar().x);
    localLayoutParams.topMargin = this.toView.centerOffsetY(this.boardActivity.pageHeight, this.boardActivity.pageAdapter.getPageSizeDar().y);
    this.fromView.setLayoutParams(localLayoutParams);
    // Last step, so no touch reaches the view before its new position is set.
    this.fromView.enableTouch();
  }
}
