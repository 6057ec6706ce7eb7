/*
 * Snapshots an AssetPack's label, items, description, package name, version code, type, icon, moa
 * range and dates as a BasePackInfo. needsPurchase is stored inverted as free.
 */
package com.aviary.android.feather.library.packs;

import com.aviary.android.feather.library.content.PackTypes;

public final class PackPlugin extends BasePackInfo
{
	private String		label, description, iconUrl, packageName;
	private String[]	items;
	private boolean		free;
	private int			type;
	private int			versionCode, minMoaVersion, maxMoaVersion;
	private long		releaseDate, messageStartDate;

	public PackPlugin( AssetPack pack )
	{
		label = pack.getLabel();
		// getItems first converts the pack's JSON items if needed, and the returned array
		// reference is stored directly.
		items = pack.getItems();
		description = pack.getDescription();
		packageName = pack.getPackageName();
		versionCode = pack.getVersionCode();
		free = !pack.isNeedsPurchase();
		pack.getNumFilters();
		pack.getNumStickers();
		pack.getNumBorders();
		type = pack.getType();
		iconUrl = pack.getIconUrl();
		// These read ApplicationType's range, which for an AssetPack holds its sticker and border
		// versions, not the moa versions passed to AssetPack's constructor.
		minMoaVersion = pack.getMinMoaVersion();
		maxMoaVersion = pack.getMaxMoaVersion();
		releaseDate = pack.getReleaseDate();
		pack.getMessageHeader();
		messageStartDate = pack.getMessageStartDate();
		pack.isMessageActive();
	}

	public final long getMessageStartDate()
	{
		return messageStartDate;
	}
	
	public final long getReleaseDate()
	{
		return releaseDate;
	}

	public final String[] getItems()
	{
		return items;
	}

	public final String getLabel()
	{
		return label;
	}

	public final String getDescription()
	{
		return description;
	}
	
	public final String getIconUrl()
	{
		return iconUrl;
	}

	public final String getPackageName()
	{
		return packageName;
	}
	
	public final int getVersionCode()
	{
		return versionCode;
	}

	public final boolean isFree()
	{
		return free;
	}
	
	public final int getType()
	{
		return type;
	}

	public final String getVersionForType( int type )
	{
		// Same order as InstalledPlugin: a border type returns the pack's border version, a tool
		// returns versionCode (0 for any AssetPack), and a filter returns the sticker version.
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

}
