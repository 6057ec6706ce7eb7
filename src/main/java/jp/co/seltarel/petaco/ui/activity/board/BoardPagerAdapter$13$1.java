/*
 * Asks the hide animation listener's owner to remove that listener's sticker view.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardPagerAdapter$13$1 implements Runnable {
    private StickerHideAnimationListener task;

    BoardPagerAdapter$13$1(final StickerHideAnimationListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.owner.removeSticker(this.task.stickerView);
    }
}
