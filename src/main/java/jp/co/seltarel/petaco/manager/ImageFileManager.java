/*
 * Builds the on-disk locations of downloaded images under the app's private files directory:
 * category icons go in category/ and every image of an item set goes in items/<set id>/. The
 * static methods build bare file names from model fields, and the instance methods join those
 * names to a directory, giving strings such as files/items/12/abc.png. No file is created or
 * checked for existence here. The singleton registers with the application for disposal, and
 * onComplete clears it.
 */
package jp.co.seltarel.petaco.manager;

import java.io.File;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * カテゴリやアイテムの画像ファイルのパスを管理するクラス。
 */
public class ImageFileManager implements OnCompleteListener {
    private static ImageFileManager instance = null;

    protected ImageFileManager() {
    }

    public static ImageFileManager getInstance() {
        if (instance == null) {
            synchronized (ImageFileManager.class) {
                instance = new ImageFileManager();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

    @Override
    public final void onComplete() {
        instance = null;
    }

    public final File getCategoryDirectory() {
        return new File(AppGlobalApplication.getInstance().getFilesDir(), "category");
    }

    /**
     * カテゴリの画像ファイル名を取得する
     * 
     * @param category - カテゴリ
     * @return ファイル名
     */
    public static String getCategoryFileName(StickerPack category) {
        // Only STAMP categories have an icon file, and every other kind gets an empty name, which
        // getCategoryFilePath also returns as an empty path. Callers must treat an empty string as
        // no image.
        ItemKind type = ItemKind.fromValue(category.getType());
        if (type == ItemKind.STAMP) {
            return category.getIconImage() + ".png";
        }
        return "";
    }

    public final String getCategoryFilePath(StickerPack category) {
        ItemKind type = ItemKind.fromValue(category.getType());
        if (type == ItemKind.STAMP) {
            File dir = getCategoryDirectory();
            return dir.getPath() + File.separator + getCategoryFileName(category);
        }
        return "";
    }

    public final File getItemSetDirectory(StickerPack itemSet) {
        return getItemDirectoryById(itemSet.getId());
    }

    private File getItemDirectoryById(final long itemSetId) {
        File directory = new File(AppGlobalApplication.getInstance().getFilesDir(), "items");
        // The item set id becomes a decimal folder name, so set 42 maps to files/items/42.
        directory = new File(directory, String.valueOf(itemSetId));
        return directory;
    }

    /**
     * アイテムの画像ファイル名を取得する
     * 
     * @param item - アイテム
     * @return ファイル名
     */
    public static String getItemFileName(Sticker2 item) {
        // The .9.png suffix is the Android naming for nine-patch images, so the same resource name
        // yields abc.9.png instead of abc.png.
        if (item.isNinePatch()) {
            return item.getResource() + ".9.png";
        }
        return item.getResource() + ".png";
    }

    /**
     * アイテムの画像ファイルパス取得
     * 
     * @param item - アイテム情報
     * @return ファイルパス
     */
    public final String getItemFilePath(Sticker2 item) {
        // Uses the item's own set id, so item images share the directory that getItemSetDirectory
        // returns for the set.
        File dir = getItemDirectoryById(item.getItemsetId());
        return dir.getPath() + File.separator + getItemFileName(item);
    }

    /**
     * アイテムの一覧用画像ファイル名を取得する
     * 
     * @param item - アイテム
     * @return ファイル名
     */
    public static String getItemThumbnailFileName(Sticker2 item) {
        // The list thumbnail uses the list resource name and the preview uses the icon resource
        // name. All image files of an item sit in the same set directory.
        return item.getListResource() + ".png";
    }

    public final String getItemThumbnailPath(Sticker2 item) {
        File dir = getItemDirectoryById(item.getItemsetId());
        return dir.getPath() + File.separator + getItemThumbnailFileName(item);
    }

    /**
     * アイテムのアイコン画像ファイル名を取得する
     * 
     * @param item - アイテム
     * @return ファイル名
     */
    public static String getItemPreviewFileName(Sticker2 item) {
        return item.getIconResource() + ".png";
    }

    public final String getItemPreviewPath(Sticker2 item) {
        File dir = getItemDirectoryById(item.getItemsetId());
        return dir.getPath() + File.separator + getItemPreviewFileName(item);
    }
}
