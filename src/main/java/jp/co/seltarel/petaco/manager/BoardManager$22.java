/*
 * Runnable that asks AnnounceManager.deleteImage to delete both the full image and the thumbnail
 * named by one sticker's URLs.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.model.Sticker;

/*
 * 删除sticker的图片和缩略图
 */
class BoardManager$22 implements Runnable
{
    private Sticker sticker;

    BoardManager$22(final BoardManager2 boardManager2, final Sticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void run() {
        AnnounceManager.deleteImage(this.sticker.getImageUrl());
        AnnounceManager.deleteImage(this.sticker.getThumbnailUrl());
    }
}
