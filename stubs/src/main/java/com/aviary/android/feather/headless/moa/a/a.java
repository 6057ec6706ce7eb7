package com.aviary.android.feather.headless.moa.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the pack index of the Aviary SDK (obfuscated headless.moa.a.a): the files a pack's
 * index.json lists. b() is their count, b(int) one entry (null for a null item); a(InputStream)
 * reads an index {"items": [file name, ...]} into this one and closes the stream.
 */
public class a {

	private final List<b> entries = new ArrayList<b>();

	public int b() {
		return entries.size();
	}

	public b b( int index ) {
		return entries.get( index );
	}

	public a a( InputStream input ) throws IOException, JSONException {
		try {
			JSONArray items = new JSONObject( IOUtils.toString( input, "UTF-8" ) ).getJSONArray( "items" );
			for ( int i = 0; i < items.length(); i++ ) {
				entries.add( items.isNull( i ) ? null : new b( items.getString( i ) ) );
			}
		} finally {
			IOUtils.closeQuietly( input );
		}
		return this;
	}
}
