package com.google.tagmanager.b;

/**
 * Stand-in for the enum contract of the obfuscated protobuf-lite runtime (EnumLite): a() is the
 * value's number on the wire.
 */
public interface v
{
  int a();
}
