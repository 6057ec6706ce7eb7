/*
 * Abstract base for parsers that read an input stream into a PackDescriptor and may fail with I/O
 * or JSON errors.
 */
package com.aviary.android.feather.headless.moa.extract;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public abstract class PackParser
{
	public PackParser()
	{
	}

	public abstract PackDescriptor parse( InputStream input )
		throws IOException, JSONException;
}
