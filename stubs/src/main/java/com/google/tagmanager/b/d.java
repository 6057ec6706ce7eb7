package com.google.tagmanager.b;

/**
 * Stand-in for the parser base of the obfuscated protobuf-lite runtime (AbstractParser), which the
 * messages subclass anonymously.
 */
public abstract class d<T> implements H<T>
{
}
