/*
 * Captures the package name, version code and moa range of an ApplicationType as a BasePackInfo.
 * getInstance derives a lazily cached instance from ApplicationType.getInstance. getVersionForType
 * reports a different stored number depending on the pack type.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;

import com.aviary.android.feather.library.content.PackTypes;

public final class InstalledPlugin extends BasePackInfo
{
	private final String	packageName;
	private final int		versionCode, minMoaVersion, maxMoaVersion;
	private static BasePackInfo		instance;

	public InstalledPlugin( ApplicationType app )
	{
		this.packageName = app.getPackageName();
		this.versionCode = app.getVersionCode();
		app.getType();
		this.minMoaVersion = app.getMinMoaVersion();
		this.maxMoaVersion = app.getMaxMoaVersion();
	}

	public final String getPackageName()
	{
		return packageName;
	}

	public final int getVersionCode()
	{
		return versionCode;
	}

	/**
	 * Gets the version for type.
	 * 
	 * @param type
	 *            the type
	 * @return the version for type
	 */
	public final String getVersionForType( int type )
	{
		// The checks run border, then tool, then filter, so the first match wins. A border type
		// yields maxMoaVersion, which is 1 for the ApplicationType.getInstance case, and unmatched
		// types give "-1".
		if( PackTypes.isBorderType( type ) )
		{
			return String.valueOf( maxMoaVersion );
		}
		
		if( PackTypes.isToolType( type ) )
		{
			return String.valueOf( versionCode );
		}
		
		if( PackTypes.isFilterType( type ) )
		{
			return String.valueOf( minMoaVersion );
		}

		return "-1";
	}

	public static synchronized InstalledPlugin getInstance( Context context )
	{
		if ( instance == null )
		{
			ApplicationType app = ApplicationType.getInstance( context );
			instance = new InstalledPlugin( app );
		}
		// The cast holds because only this method assigns instance, and it always assigns an
		// InstalledPlugin.
		return (InstalledPlugin) instance;
	}
}
