package com.aviary.android.feather.library.services;

/**
 * Stand-in for the sticker sizes of the Aviary SDK, which choose the asset folder or resource
 * prefix a sticker is read from.
 */
public enum StickerSize {
	Small, Large, Preview
}
