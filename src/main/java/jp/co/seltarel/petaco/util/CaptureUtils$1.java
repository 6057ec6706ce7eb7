/*
 * Copies the image behind a content URI into a file whose path ImagePicker.getCroppedPath picks
 * from the URI's MIME type, then points pickedImage.uri at that file. On IOException it logs and
 * leaves pickedImage.uri as it was.
 */
package jp.co.seltarel.petaco.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.seltarel.petaco.constants.ImageFormat;
import jp.co.seltarel.petaco.log.Logger;

/**
 * コンテンツURIの画像をファイルへコピーする非同期処理クラス
 */
final class CaptureUtils$1 implements Runnable {
	private Context context;
	private Uri uri;
	private PickedImage pickedImage;

	CaptureUtils$1(Context context, Uri uri, PickedImage pickedImage) {
		this.context = context;
		this.uri = uri;
		this.pickedImage = pickedImage;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			// 出力ファイル
			final File outputFile = new File(ImagePicker.getCroppedPath(ImageFormat.fromMimeType(context.getContentResolver().getType(uri))));

			// 入出力ストリーム作成
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(outputFile);
			try {
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				// Set only after every byte is written and flushed, so a copy that fails part way
				// never exposes the new file's URI.
				pickedImage.uri = Uri.fromFile(outputFile);

			} finally {
				// close
				in.close();
				out.close();
			}
		} catch (IOException i) {
			// エラーログ出力
			Logger.error(i);
		}
	}
}
