package com.aviary.android.feather.library.content;

/**
 * Stand-in for the pack type flags of the Aviary SDK: a type is a set of bits, filter 1, sticker
 * 2, border 4 and tool 8 (as PluginUpdateTask builds it from a broadcast).
 */
public final class PackTypes {

	private PackTypes() {
	}

	public static boolean isFilterType( int type ) {
		return ( type & 1 ) != 0;
	}

	public static boolean isStickerType( int type ) {
		return ( type & 2 ) != 0;
	}

	public static boolean isBorderType( int type ) {
		return ( type & 4 ) != 0;
	}

	public static boolean isToolType( int type ) {
		return ( type & 8 ) != 0;
	}
}
