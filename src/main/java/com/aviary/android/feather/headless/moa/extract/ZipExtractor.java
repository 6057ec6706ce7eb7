package com.aviary.android.feather.headless.moa.extract;

import android.os.Build;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * Holds a pack name and target directory and unpacks a zip stream into that directory.
 */
public class ZipExtractor
{
	private String packName;
	private String targetDirectory;

	/**
	 * Package-private, so instances are made only inside this package.
	 */
	ZipExtractor()
	{
	}

	/**
	 * Picks the parser by platform level: Honeycomb and later get HoneycombPackParser, older
	 * releases get LegacyPackParser.
	 */
	public static PackParser createParser()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			return new HoneycombPackParser();
		}
		else
		{
			return new LegacyPackParser();
		}
	}

	/**
	 * Gets the name of the pack.
	 * 
	 * @return the packName
	 */
	public final String getPackName()
	{
		return packName;
	}

	/**
	 * Gets the target directory.
	 * 
	 * @return the targetDirectory
	 */
	public final String getTargetDirectory()
	{
		return targetDirectory;
	}

	/**
	 * Sets the pack name.
	 * 
	 * @param packName
	 *            the packName to set
	 */
	final void setPackName( String packName )
	{
		this.packName = packName;
	}

	/**
	 * Sets the target directory.
	 * 
	 * @param targetDirectory
	 *            the targetDirectory to set
	 */
	public final void setTargetDirectory( String targetDirectory )
	{
		this.targetDirectory = targetDirectory;
	}

	/**
	 * Wraps the raw stream as a zip and delegates the work. Returns the delegate's success flag;
	 * the target directory must be set first.
	 */
	public final boolean extract( InputStream stream, OutputStream output )
		throws IOException
	{
		ZipInputStream zipStream = new ZipInputStream( stream );
		boolean res = ImageEditorLauncher.extractZip( zipStream, this.targetDirectory, output );
		return res;
	}
}
