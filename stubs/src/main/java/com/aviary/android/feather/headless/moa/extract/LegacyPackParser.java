package com.aviary.android.feather.headless.moa.extract;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Stand-in for the Aviary SDK's pack parser for releases before Honeycomb: reads the index with
 * org.json.
 */
public class LegacyPackParser extends PackParser {

	@Override
	public PackDescriptor parse( InputStream input ) throws IOException, JSONException {
		PackDescriptor pack = new PackDescriptor();
		pack.a( input );
		return pack;
	}
}
