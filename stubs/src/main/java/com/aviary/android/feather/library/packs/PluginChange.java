package com.aviary.android.feather.library.packs;

import java.io.Serializable;

/**
 * Stand-in for the Aviary SDK's record of one plugin change (added, replaced or removed), which
 * the plugin tasks put in their result's "delta" list.
 */
public final class PluginChange implements Serializable {

	public final String packageName;
	public final int version;
	public final int type;
	public final String action;

	public PluginChange( String packageName, int version, int type, String action ) {
		this.packageName = packageName;
		this.version = version;
		this.type = type;
		this.action = action;
	}
}
