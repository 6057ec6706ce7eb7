package com.aviary.android.feather.library.services;

import com.aviary.android.feather.library.content.download.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the download service of the Aviary SDK: download fetches a URL on a thread of its
 * own into a cache folder and hands the listener a stream on the cached copy; getCachedStream
 * reopens that copy while it is fresh enough.
 */
public class DownloadService {

	private final File cacheDir;

	public DownloadService( File cacheDir ) {
		this.cacheDir = cacheDir;
	}

	/**
	 * The two ints are the connect and read timeouts in ms (negative: the platform's). The tag is
	 * not used.
	 */
	public void download( final String url, final int connectTimeout, final int readTimeout, final DownloadListener listener, Object tag ) {
		new Thread( "download" ) {
			@Override
			public void run() {
				listener.onDownloadStarted( url );
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
					if ( connectTimeout >= 0 ) connection.setConnectTimeout( connectTimeout );
					if ( readTimeout >= 0 ) connection.setReadTimeout( readTimeout );
					try {
						FileUtils.copyInputStreamToFile( connection.getInputStream(), cacheFile( url ) );
					} finally {
						connection.disconnect();
					}
					listener.onDownloadComplete( url, new FileInputStream( cacheFile( url ) ) );
				} catch ( IOException e ) {
					listener.onDownloadError( url, e );
				}
			}
		}.start();
	}

	/**
	 * The cached copy of the URL; null when there is none or it was written before
	 * expirationTime (ms since the epoch).
	 */
	public InputStream getCachedStream( String url, long expirationTime ) {
		File file = cacheFile( url );
		if ( file.lastModified() < expirationTime ) return null;
		try {
			return new FileInputStream( file );
		} catch ( FileNotFoundException e ) {
			return null;
		}
	}

	private File cacheFile( String url ) {
		return new File( cacheDir, Integer.toHexString( url.hashCode() ) );
	}
}
