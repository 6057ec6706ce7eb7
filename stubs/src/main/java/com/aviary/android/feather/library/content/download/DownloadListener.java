package com.aviary.android.feather.library.content.download;

import java.io.InputStream;

/**
 * Stand-in for the download callbacks of the Aviary SDK, which DownloadService calls.
 */
public interface DownloadListener {

	void onDownloadStarted( String url );

	void onDownloadError( String url, Throwable error );

	void onDownloadComplete( String url, InputStream stream );
}
