package com.google.tagmanager.b;

/**
 * Stand-in for the marker the obfuscated protobuf-lite runtime puts on messages and their builders
 * (MessageLiteOrBuilder).
 */
public interface F
{
}
