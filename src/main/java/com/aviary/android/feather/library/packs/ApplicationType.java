/*
 * Describes a package by name, a numeric type tested through PackTypes, a moa version range and a
 * version code. It is Serializable, so instances, including the AssetPack subclass, can be stored
 * in Bundles. getInstance builds one lazily cached description from ImageEditorLauncher's package
 * info and package type lookup.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.aviary.android.feather.library.content.PackTypes;

import java.io.Serializable;

public class ApplicationType implements Serializable
{
	private int		minMoaVersion, maxMoaVersion;
	private int		type, versionCode;
	private String	packageName;

	public ApplicationType( String packageName, int type, int minMoaVersion, int maxMoaVersion, int versionCode )
	{
		this.packageName = packageName;
		this.type = type;
		this.minMoaVersion = minMoaVersion;
		this.maxMoaVersion = maxMoaVersion;
		this.versionCode = versionCode;
	}

	/**
	 * Gets the version code.
	 * 
	 * @return the versionCode
	 */
	public final int getVersionCode()
	{
		return versionCode;
	}

	public final String getPackageName()
	{
		return packageName;
	}

	public final int getType()
	{
		return type;
	}

	public final boolean isFilterType()
	{
		return PackTypes.isFilterType( type );
	}

	public final boolean isToolType()
	{
		return PackTypes.isToolType( type );
	}

	public final boolean isStickerType()
	{
		return PackTypes.isStickerType( type );
	}

	public final boolean isBorderType()
	{
		return PackTypes.isBorderType( type );
	}

	public final int getMinMoaVersion()
	{
		return minMoaVersion;
	}

	public final int getMaxMoaVersion()
	{
		return maxMoaVersion;
	}

	/**
	 * to string.
	 * 
	 * @return the string
	 */
	@Override
	public String toString()
	{
		return "ApplicationType{ package: " + packageName + ", type: " + type + " }";
	}

	private static ApplicationType mInstance;

	/**
	 * Synchronized so that concurrent first callers cannot build two instances; later calls return
	 * the cached object and ignore the context. The moa range is fixed at 0 to 1 and is not read
	 * from the lookup.
	 */
	public static synchronized ApplicationType getInstance( Context context )
	{
		if ( mInstance == null )
		{

			PackageInfo info = ImageEditorLauncher.getPackageInfo( context, 0 );
			// Single-element arrays serve as output slots for getPackageType; their contents are
			// not read afterwards.
			int[] versions = new int[1];
			int[] pid = new int[1];
			int type = ImageEditorLauncher.getPackageType( context, info.packageName, versions, pid );

			mInstance = new ApplicationType( info.packageName, type, 0, 1, info.versionCode );
		}
		return mInstance;
	}
}
