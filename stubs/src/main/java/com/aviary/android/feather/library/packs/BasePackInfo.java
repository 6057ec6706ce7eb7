package com.aviary.android.feather.library.packs;

/**
 * Stand-in for the common base of the Aviary SDK's pack descriptions (InstalledPlugin,
 * PackPlugin); nothing is called on it.
 */
public abstract class BasePackInfo {
}
