package com.google.tagmanager.b;

/**
 * Stand-in for the parser type of the obfuscated protobuf-lite runtime (Parser); the messages only
 * hold one in their static field a.
 */
public interface H<T>
{
}
