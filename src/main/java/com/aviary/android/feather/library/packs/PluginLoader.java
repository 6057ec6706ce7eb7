package com.aviary.android.feather.library.packs;

import android.content.Context;

import com.aviary.android.feather.library.services.PluginException;
import com.aviary.android.feather.library.services.PluginService;

public interface PluginLoader {

	/**
	 * Takes an int plugin type code, the same kind of value that PluginInfo2.getType returns.
	 */
	public com.google.android.a.c loadPlugin( final int type );

	/**
	 * Init the loader with a context and the plugin service class
	 */
	public boolean init( final Context context, final PluginService service ) throws PluginException;

}
