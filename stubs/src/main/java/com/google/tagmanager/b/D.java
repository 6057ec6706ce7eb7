package com.google.tagmanager.b;

/**
 * Stand-in for the message type of the protobuf-lite runtime bundled under the obfuscated name
 * com.google.tagmanager.b (MessageLite): what a builder's d() builds.
 */
public interface D
{
}
