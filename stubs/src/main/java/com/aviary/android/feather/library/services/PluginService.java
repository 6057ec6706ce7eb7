package com.aviary.android.feather.library.services;

import android.content.Context;

/**
 * Stand-in for the plugin service contract of the Aviary SDK, as ServicePluginFactory uses it: is
 * a plugin package of a version and type installed, install it, and load its plugin object. Its
 * implementation belongs to the editor host, which is not bundled.
 */
public interface PluginService {

	boolean isPluginInstalled( String packageName, int version, int type );

	boolean installPlugin( Context context, String packageName, int version, int type );

	com.google.analytics.b.a.a.a getPlugin( String packageName, int version, int type );
}
