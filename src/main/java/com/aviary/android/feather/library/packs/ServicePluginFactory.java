/*
 * Loads a plugin object for an installed package through PluginService. init loads directly when
 * the service reports the package installed at this version. Otherwise it asks the service to
 * install external plugins before loading, while non-external ones go straight to a load attempt.
 * Until a plugin is held, getCount returns 0, getItem returns null, and the label comes from the
 * filter_name resource.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.aviary.android.feather.library.services.PluginException;
import com.aviary.android.feather.library.services.PluginService;

public final class ServicePluginFactory extends BasePlugin implements PluginLoader
{
	private com.google.analytics.b.a.a.a	plugin;

	ServicePluginFactory( Context context, InstalledPlugin info )
	{
		super( context, info );
	}

	@Override
	public boolean init( Context context, PluginService service )
		throws PluginException
	{
		boolean res = false;
		// When a plugin is already held, init succeeds without calling the service.
		boolean loaded = plugin != null;

		if ( loaded == false )
		{
			if ( service.isPluginInstalled( getPackageName(), getVersion(), 1 ) )
			{
				loaded = loadPlugin( service );
			}

			if ( loaded == false )
			{
				boolean needInstall = true;
				// For external plugins, the service's install result decides whether a load is
				// attempted; for all others a load is retried directly.
				if ( isExternal() )
				{
					// externla plugin, ask for install
					needInstall = service.installPlugin( context, getPackageName(),
							getVersion(), 1 );
				}
				if ( needInstall )
				{
					loaded = loadPlugin( service );
					if ( !loaded )
					{
						Log.e( "PluginFactory",
								"installation was succesfull, but can't load the plugin!!" );
					}
				}
			}
		}
		res = loaded;
		return res;
	}

	private boolean loadPlugin( PluginService service )
	{
		// Loads only once, and later calls report success without asking the service again. A null
		// from getPlugin leaves the field null, so a later init can retry.
		if ( plugin == null )
		{
			plugin = service.getPlugin( getPackageName(), getVersion(), 1 );
			return plugin == null ? false : true;
		}
		return true;
	}

	@Override
	public int getCount()
	{
		return plugin != null ? plugin.c() : 0;
	}

	@Override
	public com.google.android.a.c getItem( int position )
	{
		return plugin != null ? plugin.a( position ) : null;
	}

	@Override
	public CharSequence getLabel()
	{
		return plugin != null ? plugin.b() : getLabelResource( "filter_name",
				null );
	}

	@Override
	public int getType()
	{
		// Always reports type 1, the same value passed as the last argument to every service call
		// here.
		return 1;
	}

	@Override
	public Drawable getIcon()
	{
		return getIconResource( "ic_filters", false );
	}

	@Override
	public CharSequence localizeName( CharSequence label )
	{
		return null;
	}

}
