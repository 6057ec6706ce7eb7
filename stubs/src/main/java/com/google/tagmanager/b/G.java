package com.google.tagmanager.b;

/**
 * Stand-in for the type of the obfuscated protobuf-lite runtime that the messages keep in an unused
 * static field (the mutable default instance).
 */
public interface G
{
}
