package com.aviary.android.feather.library.packs;

import android.content.Context;

import com.aviary.android.feather.library.services.PluginException;
import com.aviary.android.feather.library.services.PluginService;

public interface PluginLoader {

	/**
	 * The plugin's item at the position, of the PluginInfo2.getCount items.
	 */
	public com.google.android.a.c getItem( final int position );

	/**
	 * Init the loader with a context and the plugin service class
	 */
	public boolean init( final Context context, final PluginService service ) throws PluginException;

}
