package com.google.tagmanager.b;

/**
 * Stand-in for the builder type of the obfuscated protobuf-lite runtime (MessageLite.Builder): what
 * a message's k() returns.
 */
public interface E
{
}
