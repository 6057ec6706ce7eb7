package jp.co.seltarel.petaco.net;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ImageFormat;

/**
 * ファイル添付用格納クラス<br>
 * APIに送信するFileと、そのファイルのMimeTypeを保存しておくためのオブジェクト
 */
public final class FileAttachment {

    private ImageFormat type = ImageFormat.UNDEFINED;
    private File file = null;
    private Uri uri = null;

    /**
     * File用コンストラクタ
     * @param file 添付するFile
     */
    public FileAttachment(final File file) {
        this.file = file;
        // The MIME type is resolved through MimeTypeMap from the file Uri's extension. An unknown type
        // is left to ImageFormat.fromMimeType to map.
        this.uri = Uri.fromFile(file);
        // MimeTypeを取得し、ImageFormatのEnumに変換する
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        type = ImageFormat.fromMimeType(mimeType);
    }

    /**
     * get {@link #file}
     */
    public final File getFile() {
        return file;
    }

    /**
     * get ImageFormatから逆引きしたMimeType
     */
    public final String getMimeType() {
        return type.getMimeType();
    }

}
