/*
 * Read-only view of a PackPlugin's label, description, items, icon, type and package name, exposed
 * through PluginInfo2; getCount is the length of the item array.
 */
package com.aviary.android.feather.library.packs;

public final class PluginInfo implements PluginInfo2
{

	private final String	label, iconUrl, description, packageName;
	private final String[]	items;
	private int				type;

	private PluginInfo( PackPlugin pack )
	{
		this.label = pack.getLabel();
		this.description = pack.getDescription();
		this.items = pack.getItems();
		pack.getVersionCode();
		this.iconUrl = pack.getIconUrl();
		this.type = pack.getType();
		this.packageName = pack.getPackageName();
		pack.isFree();

		pack.getVersionForType( pack.getType() );
	}

	public final String getDescription()
	{
		return description;
	}

	public final String[] getItems()
	{
		return items;
	}
	
	@Override
	public String getPackageName()
	{
		return packageName;
	}
	
	@Override
	public int getCount()
	{
		// Requires items to be non-null; a pack built with no JSON items passes null through to
		// here.
		return items.length;
	}

	@Override
	public CharSequence getLabel()
	{
		return label;
	}

	@Override
	public int getType()
	{
		return type;
	}
	
	public String getIconUrl()
	{
		return iconUrl;
	}
}
