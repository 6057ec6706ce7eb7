package com.aviary.android.feather.headless.moa.extract;

/**
 * Stand-in for the Aviary SDK's pack description, what a PackParser reads: the pack index
 * (headless.moa.a.a, the same thing under its short name).
 */
public class PackDescriptor extends com.aviary.android.feather.headless.moa.a.a {
}
