/*
 * Holds one pack entry from the external catalog: label, description, icon, release time, purchase
 * flag, item counts, featured order and an optional message. Item names arrive as a JSONArray and
 * are turned into a String array on the first getItems call. The JSON field is transient, so
 * writeObject forces that conversion before default serialization. The moa versions given to the
 * constructor sit in this class's own fields and are read through the *2 getters. The superclass
 * range holds the sticker and border versions.
 */
package com.aviary.android.feather.library.packs;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AssetPack extends ApplicationType
{
	private String		label, description, iconUrl, messageHeader;
	private long		messageStartDate, releaseDate;
	private boolean		needsPurchase, messageActive;
	/**
	 * The counts start at -1, the same value the parser uses when a count is absent.
	 */
	private int			numFilters = -1, numStickers = -1, featuredOrder, numBorders = -1, minMoaVersion, maxMoaVersion;
	private transient JSONArray	itemsJson;
	private String[]	items;

	

	public AssetPack( String packageName, String label, long releaseDate, int type, boolean needsPurchase, int minMoaVersion, int maxMoaVersion, int stickerVersion, int borderVersion )
	{
		// The superclass receives the sticker and border versions as its min and max moa versions,
		// and 0 as the version code.
		super( packageName, type, stickerVersion, borderVersion, 0 );

		this.description = "";
		this.label = label;
		this.releaseDate = releaseDate;
		this.minMoaVersion = minMoaVersion;
		this.maxMoaVersion = maxMoaVersion;
		this.needsPurchase = needsPurchase;
		// A start date of -1 keeps hasMessage false until setMessage supplies a positive date.
		this.messageStartDate = -1;
	}

	public final String[] getItems()
	{
		// The conversion runs once; later calls return the cached array even after setItemsJson.
		// Entries that fail getString are skipped, so the array can be shorter than the JSON. The
		// method returns null when neither source was set.
		if ( items == null && itemsJson != null )
		{
			List<String> list = new ArrayList<String>();
			for ( int i = 0; i < itemsJson.length(); i++ )
			{
				try
				{
					list.add( itemsJson.getString( i ) );
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
			items = list.toArray( new String[list.size()] );
		}
		return items;
	}

	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		// This must run before defaultWriteObject, because itemsJson is transient and would
		// otherwise be lost without ever being converted into items.
		getItems();
		out.defaultWriteObject();
	}
	
	public final int getFeaturedOrder()
	{
		return featuredOrder;
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getLabel()
	{
		return label;
	}
	
	public final String getIconUrl()
	{
		return iconUrl;
	}

	public final long getReleaseDate()
	{
		return releaseDate;
	}

	public final int getMinMoaVersion2()
	{
		return minMoaVersion;
	}

	public final int getMaxMoaVersion2()
	{
		return maxMoaVersion;
	}

	public final boolean isNeedsPurchase()
	{
		return needsPurchase;
	}

	public final int getNumFilters()
	{
		return numFilters;
	}

	public final int getNumStickers()
	{
		return numStickers;
	}

	public final int getNumBorders()
	{
		return numBorders;
	}

	public final void setFeaturedOrder( int order )
	{
		this.featuredOrder = order;
	}
	
	public final void setNumFilters( int numFilters )
	{
		this.numFilters = numFilters;
	}

	public final void setNumStickers( int numStickers )
	{
		this.numStickers = numStickers;
	}

	public final void setNumBorders( int numBorders )
	{
		this.numBorders = numBorders;
	}

	public final void setIconUrl( String iconUrl )
	{
		this.iconUrl = iconUrl;
	}

	public final void setDescription( String description )
	{
		this.description = description;
	}

	public final void setItemsJson( JSONArray array )
	{
		this.itemsJson = array;
	}

	public final void setItems( String[] items )
	{
		this.items = items;
	}

	public final void setMessage( long startdate, String text, boolean active )
	{
		messageStartDate = startdate;
		messageHeader = text;
		messageActive = active;
	}
	
	public final boolean hasMessage()
	{
		// A message needs both a header and a positive start date; the active flag is checked
		// separately.
		return messageHeader != null && messageStartDate > 0;
	}
	
	public final boolean isMessageActive()
	{
		return messageActive;
	}

	public final long getMessageStartDate()
	{
		return messageStartDate;
	}

	public final String getMessageHeader()
	{
		return messageHeader;
	}
}
