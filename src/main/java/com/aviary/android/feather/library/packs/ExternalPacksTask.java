/*
 * Fetches the external pack catalog as an AviaryTask and returns a Bundle with a sorted AssetPack
 * list under "list" and the catalog update time under "update-time". execute asks the
 * DownloadService to download the catalog URL with this object as listener, then waits on lock for
 * up to two seconds while the download callbacks store the stream and notify. If no stream
 * arrives, it asks the service for a cached copy, passing a one-week cutoff. parseJson reads the
 * whole stream as text and builds AssetPacks from its "assets" array.
 */
package com.aviary.android.feather.library.packs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.aviary.android.feather.library.content.download.DownloadListener;
import com.aviary.android.feather.library.logging.Logger;
import com.aviary.android.feather.library.logging.LoggerFactory;
import com.aviary.android.feather.library.logging.LoggerType;
import com.aviary.android.feather.library.services.AviaryTask;
import com.aviary.android.feather.library.services.DownloadService;
import com.aviary.android.feather.library.services.IAviaryController;

import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public final class ExternalPacksTask extends AviaryTask implements DownloadListener
{
	private static final Logger	LOG		= LoggerFactory.create( "external-packs-task", LoggerType.ConsoleLoggerType );

	/**
	 * Shared formatters: release and message dates use the date-only pattern, and the catalog
	 * update date uses the date-time pattern.
	 */
	private static SimpleDateFormat	DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The download callbacks write this field under lock, and execute reads it after the wait.
	 */
	private InputStream fileStream;
	private Object lock = new Object();

	@Override
	public Object run( IAviaryController context, Object data )
	{
		return execute( context, (Bundle) data );
	}

	private Bundle execute( final IAviaryController context, Bundle bundle )
	{
		Context ctx = context.getBaseContext();

		List<AssetPack> result = new ArrayList<AssetPack>();
		Date updateDate = new Date();

		// Defaults to true when the bundle is null or lacks the "use-cache" key.
		boolean run_with_cache = bundle != null ? bundle.containsKey( "use-cache" ) ? bundle.getBoolean( "use-cache" ) : true : true;

		LOG.debug( "run with cache: " + run_with_cache );

		if ( ctx != null )
		{
			DownloadService service = context.getService( DownloadService.class );

			if ( null != service )
			{
				// The cache cutoff is now minus seven days: 7*24*60*60*1000 = 604800000 ms, which
				// still fits in an int.
				final long expirationTime = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;

				String address = ImageEditorLauncher.getExternalPacksUrl( ctx );

				LOG.info( "downloading: " + address );
				// This object is the listener, so the result arrives through onDownloadComplete or
				// onDownloadError.
				service.download( address, -1, -1, this, null);
				
				synchronized (lock)
				{
					try
					{
						LOG.info("waiting 2000ms for download to complete...");
						// Waits at most 2000 ms, and a notify ends the wait early. If neither
						// callback fires in time, execution continues with fileStream as it is,
						// possibly null.
						lock.wait(2000);
					}
					catch ( InterruptedException e )
					{
						e.printStackTrace();
					}
				}
				
				LOG.info("ok lock released, stream is " + fileStream);
				// After a timeout or an error the stream is null, so the cached copy is requested
				// with the one-week cutoff.
				if( null == fileStream )
				{
					LOG.info("fileStream is null, checking the cache now");
					fileStream = service.getCachedStream( address, expirationTime );
				}

				if ( fileStream != null )
				{
					long start = System.nanoTime();
					// parseJson fills result and may update updateDate in place. Its boolean
					// result is ignored, so a failed parse returns an empty list.
					parseJson( fileStream, result, updateDate );
					ImageEditorLauncher.logElapsedTime(start, "json parsed");

					ImageEditorLauncher.closeSilently(fileStream);
					// Sorting puts the lowest featuredOrder first, so 0 comes before 3.
					Collections.sort( result, new AssetOrderComparator() );
				}
			}
		}

		// A Bundle is returned even when there is no context, service or stream; it then holds an
		// empty list and the time execute started.
		Bundle obj = new Bundle();
		obj.putSerializable( "list", (Serializable)result );
		obj.putLong( "update-time", updateDate.getTime() );

		return obj;
	}
	
	/**
	 * Called when the download has begin
	 * 
	 * @param url
	 */
	@Override
	public void onDownloadStarted( String url )
	{
		LOG.debug( "onDownloadStarted: " + url );
	}

	/**
	 * Called when the download failed
	 * 
	 * @param url
	 */
	@Override
	public void onDownloadError( String url, Throwable error )
	{
		// Clears the stream and wakes the waiting execute, which then goes straight to the cache
		// lookup.
		LOG.error( "onDownloadError: " + url + ", error: " + ( error != null ? error.getMessage() : "" ) );
		synchronized (lock)
		{
			fileStream = null;
			lock.notify();
		}
	}

	/**
	 * Called when the download has completed
	 * 
	 * @param url
	 */
	@Override
	public void onDownloadComplete( String url, InputStream stream )
	{
		LOG.debug( "onDownloadComplete: " + url + " with stream " + stream );
		synchronized (lock)
		{
			// Hands the stream to execute, which parses it and then closes it.
			fileStream = stream;
			lock.notify();
		}
	}

	private static String readStream( InputStream stream )
	{
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token. An empty stream yields null.
		java.util.Scanner s = new java.util.Scanner( stream ).useDelimiter( "\\A" );
		String result = null;
		
		try
		{
			if( s.hasNext() )
			{
				result = s.next();
			}
		}
		catch ( IllegalStateException e )
		{
			e.printStackTrace();
		}
		catch ( NoSuchElementException e )
		{
			e.printStackTrace();
		}
		
		return result;
	}

	private boolean parseJson( InputStream stream, List<AssetPack> packs, Date updateTime )
	{
		String sResult = readStream( stream );
		
		if ( sResult == null )
		{
			LOG.error( "parseJSON: null" );
			return false;
		}
		else
		{
			LOG.debug( "parseJson" );
		}

		JSONObject result;
		try
		{
			// The top-level value must be a JSON object; an array or any other value throws
			// ClassCastException and counts as a parse failure.
			result = (JSONObject) new JSONTokener( sResult ).nextValue();
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return false;
		}
		catch ( ClassCastException e )
		{
			e.printStackTrace();
			return false;
		}
		
		// The list is cleared only after the JSON has been read successfully.
		packs.clear();

		// A missing updateDate becomes "2000-01-01", which has no time part, so it fails the
		// date-time pattern and takes the fallback below.
		String sDate = result.optString( "updateDate", "2000-01-01" );
		try
		{
			updateTime.setTime( DATE_TIME_FORMAT.parse( sDate ).getTime() );

		}
		catch ( ParseException e )
		{
			// This only rebinds the local variable, so the caller's Date keeps its earlier value,
			// the time it was created.
			updateTime = new Date();
		}
		
		LOG.info( "updateDate: " + updateTime );

		try
		{
			// A missing "assets" array throws JSONException and returns false with packs still
			// empty.
			JSONArray jsonPacks = result.getJSONArray( "assets" );
			
			for ( int i = 0; i < jsonPacks.length(); i++ )
			{
				// An entry that is not an object throws and ends parsing with false; packs added
				// before it remain in the list.
				JSONObject item = jsonPacks.getJSONObject( i );
	
				String nodeName = 		item.optString( "packageId" );
				String label = 			item.optString( "label" );
				String releaseDateString = item.optString( "releaseDate" );
				// With these defaults, assetType 0 causes the entry to be rejected below,
				// needsPurchase assumes the pack is paid, and the counts and maxMoaVersion fall
				// back to -1.
				int assetType = 		item.optInt( "assetType", 0 );
				boolean needsPurchase = item.optBoolean( "needsPurchase", true );
				String iconUrl = 		item.optString( "iconUrl" );
				int minMoaVersion = 	item.optInt( "minMoaVersion", 1 );
				int maxMoaVersion = 	item.optInt( "maxMoaVersion", -1 );
				int numFilters = 		item.optInt( "numFilters", -1 );
				int numStickers = 		item.optInt( "numStickers", -1 );
				int numTools = 			item.optInt( "numTools", -1 );
				int numBorders = 		item.optInt( "numBorders", -1 );
				int stickerVer = 		item.optInt( "stickerVersion", 0 );
				int borderVer = 		item.optInt( "borderVersion", 0 );
				int order =				item.optInt("featuredOrder", 0);
				String description =	item.optString( "description", "" );
				JSONArray array =		item.optJSONArray( "items" );
	
				// An entry needs a non-empty packageId, a non-empty label and a positive
				// assetType; any other entry is logged and skipped.
				if ( nodeName.length() > 0 && assetType > 0 && label.length() > 0 )
				{
					Date releaseDate;
					try
					{
						// A missing or unparseable release date becomes the current time.
						releaseDate = DATE_FORMAT.parse( releaseDateString );
					}
					catch ( ParseException e )
					{
						e.printStackTrace();
						releaseDate = new Date();
					}
	
					AssetPack pack = new AssetPack( nodeName, label, releaseDate.getTime(), assetType, needsPurchase, minMoaVersion,
							maxMoaVersion, stickerVer, borderVer );
	
					pack.setIconUrl( iconUrl );
					pack.setNumFilters( numFilters );
					pack.setNumStickers( numStickers );
					pack.setNumBorders( numBorders );
					pack.setDescription( description );
					pack.setFeaturedOrder( order );
	
					// A message is set only when messageActive is present and both
					// messageStartDate and messageHeader exist. Its start date uses the date-only
					// pattern and falls back to the current time.
					if(item.has( "messageActive" ))
					{
						String line1date = item.optString( "messageStartDate", null );
						String line1text = item.optString( "messageHeader", null );
						boolean active = item.optBoolean( "messageActive", false );
						
						if(line1date != null && line1text != null)
						{
							Date d;
							try
							{
								d = DATE_FORMAT.parse( line1date );
							}
							catch ( ParseException e )
							{
								d = new Date();
							}
							pack.setMessage(d.getTime(), line1text, active);
						}
					}
					

					if ( array != null )
					{
						// The items stay as JSON until AssetPack.getItems converts them.
						pack.setItemsJson( array );
					}
					packs.add( pack );
				}
				else
				{
					LOG.error( "missing packageId, assetType of label in the current pack" );
				}
			}
			return true;

		}
		catch ( JSONException e )
		{
			e.printStackTrace();
			return false;
		}
	}
}
