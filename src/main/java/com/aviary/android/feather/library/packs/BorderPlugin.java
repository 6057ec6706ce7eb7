package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the infos about an External Plugin Package
 * 
 */
public final class BorderPlugin extends BasePlugin {

	/**
	 * The list of border sizes
	 */
	private int[] borderSizes;

	/**
	 * Throws NumberFormatException when the type 4 version string is not an integer, so such a
	 * package cannot be built as a border plugin; the parsed value is not kept.
	 */
	protected BorderPlugin( final Context context, final InstalledPlugin plugin ) {
		super( context, plugin );
		// parsed only to validate the border version
		Integer.parseInt( plugin.getVersionForType( 4 ) );
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.BasePlugin#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		// Sizes are cleared here because the base reset only clears the names, the cached
		// references and the id cache.
		borderSizes = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.PluginInfo2#getCount()
	 */
	@Override
	public int getCount() {
		// Follows the names array, so the count is 0 when the resources or the "borders_list"
		// array cannot be found.
		return getBorderNames().length;
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.PluginInfo2#getLabel()
	 */
	@Override
	public CharSequence getLabel() {
		return getLabelResource( "border_name", null );
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.PluginInfo2#getType()
	 */
	@Override
	final public int getType() {
		return 4;
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.BasePlugin#getIcon()
	 */
	@Override
	public Drawable getIcon() {
		return getIconResource( "ic_borders", false );
	}

	/*
	 * (non-Javadoc)
	 * @see com.aviary.android.feather.library.packs.BasePlugin#localizeName(java.lang.CharSequence)
	 */
	@Override
	public CharSequence localizeName( final CharSequence name ) {
		// For example, name "frame" looks up the string "feather_plugin_border_frame_name", and
		// returns "frame" itself when that string does not exist.
		return getLabelResource( "feather_plugin_border_" + name + "_name", name );
	}

	public String getPublicSourceDir() {
		ApplicationInfo info = getApplicationInfo();
		if ( null == info ) return null;
		return info.publicSourceDir;
	}

	/**
	 * Return a list of all the border names
	 */
	public String[] getBorderNames() {
		// An empty result is returned without being stored in items, so a later call tries the
		// lookup again.
		if ( null == items ) {
			Resources res = getResources();
			if ( null == res ) return new String[] {};

			final int id = getResourceId( res, "borders_list", "array" );
			if ( id == 0 ) return new String[] {};
			items = res.getStringArray( id );
		}
		return items;
	}

	/**
	 * Return a list of all the border sizes
	 */
	public int[] getBorderSizes() {
		// Same caching rule as the names. Sizes come from a separate array, and nothing here
		// checks that its length matches the names.
		if ( null == borderSizes ) {
			Resources res = getResources();
			if ( null == res ) return new int[] {};

			final int id = getResourceId( res, "borders_size", "array" );
			if ( id == 0 ) return new int[] {};
			borderSizes = res.getIntArray( id );
		}
		return borderSizes;
	}

	/**
	 * Open a stream for a given border
	 * 
	 * @param filename
	 *           name of the border to open, without the small_ prefix
	 * @throws NameNotFoundException
	 *            IOException
	 */
	public InputStream openSmallStream( final String filename ) throws PackageManager.NameNotFoundException, IOException {
		// For example, "frame" opens the raw resource "small_frame". Throws NameNotFoundException
		// when it is absent.
		return openRawResource( "small_" + filename );
	}
}
