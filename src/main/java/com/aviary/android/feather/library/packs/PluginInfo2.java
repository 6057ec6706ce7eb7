package com.aviary.android.feather.library.packs;

/**
 * The PluginInfo2 base interface
 * 
 */
public interface PluginInfo2 {

	/**
	 * Return the plain label name
	 */
	public CharSequence getLabel();

	/**
	 * Return the package name of this plugin
	 */
	public String getPackageName();

	/**
	 * Return the count of items available
	 */
	public int getCount();

	/**
	 * Return the plugin type
	 */
	public int getType();
}
