package com.google.tagmanager.b;

/**
 * Stand-in for the builder base of the obfuscated protobuf-lite runtime (AbstractMessageLite.Builder):
 * c() is its copy.
 */
public abstract class b implements E
{
  public abstract b c();
}
