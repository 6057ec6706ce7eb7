package jp.co.seltarel.petaco.util;

import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.util.List;

import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiHandler;

/**
 * 스티커 이미지를 받아 갤러리로 내보낸다.
 * 
 */
public final class StickerImageLoader extends BaseStickerExportTask {

	public StickerImageLoader(List<Sticker> stickers) {
		super(stickers);
	}

	@Override
	protected final boolean processSticker(final int position, final Sticker sticker) {
		String url = sticker.getImageUrl();

		// Already cached: the base task exports it and reports it done.
		if (AnnounceManager.isCached(url)) {
			// 이미 다운로드함
			return false;
		}

		// Blank URL counts as done without an export.
		if (StringChecks.isNullOrBlankText(url)) {
			// imageUrl이 없는 경우 바로 완료 처리
			incrementCompleted();
			onStickerDone(position);
			return true;
		}

		final File f = AnnounceManager.getCacheFile(url);
		ApiHandler handler = new ApiHandler() {
			@Override
			public boolean processResponse(Message msg) {
				Bundle data = msg.getData();
				if (data.getBoolean("isHttpStatusOk")) {
					// Success path exports and counts the sticker as completed, like the error
					// and blank paths.
					AnnounceManager.copyImage(requestUrl, f.getPath());
					exportSticker(sticker);
					incrementCompleted();
					onStickerDone(position);
				} else {
					handleError(msg);
				}
				return false;
			}

			@Override
			public boolean handleError(Message msg) {
				incrementCompleted();
				onStickerDone(position);
				return false;
			}

		};

		ServerApi.getInstance().uploadFile(handler, url, f);
		// True means completion will be reported later from the callback.
		return true;
	}

	/**
	 * Copies the cached sticker image to the gallery.
	 */
	@Override
	protected final void exportSticker(Sticker sticker) {
		final File srcFile = AnnounceManager.getCacheFile(sticker.getImageUrl());
		try {
			// A null URI from the gallery insert cancels the whole export.
			if (MediaFiles.copyImageToGallery(srcFile, true) == null) {
				cancel();
			}
		} catch (Exception ex) {
			cancel();
		}
	}

	@Override
	protected final void onStickerDone(int position) {
		super.onStickerDone(position);
		// Holds this object's monitor for up to 100 ms after each sticker, pacing the exports.
		synchronized (this) {
			try {
				// 다음 처리를 잠깐동안 지연시킨다.
				this.wait(100);
			} catch (InterruptedException ie) {
			}
		}
	}

}
