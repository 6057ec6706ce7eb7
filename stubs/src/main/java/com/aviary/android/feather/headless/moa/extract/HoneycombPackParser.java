package com.aviary.android.feather.headless.moa.extract;

/**
 * Stand-in for the Aviary SDK's pack parser for Honeycomb and later. The index format is the same,
 * so it reads it as LegacyPackParser does.
 */
public class HoneycombPackParser extends LegacyPackParser {
}
