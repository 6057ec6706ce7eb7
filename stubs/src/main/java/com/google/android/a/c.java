package com.google.android.a;

/**
 * Stand-in for one item of a loaded Aviary filter pack (obfuscated com.google.android.a.c); nothing
 * is called on it.
 */
public interface c
{
}
