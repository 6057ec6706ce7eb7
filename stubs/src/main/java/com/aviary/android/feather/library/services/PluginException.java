package com.aviary.android.feather.library.services;

/**
 * Stand-in for the Aviary SDK's exception of a plugin that cannot be set up.
 */
public class PluginException extends Exception {
}
