package com.google.tagmanager.b;

/**
 * Stand-in for the hash helpers of the obfuscated protobuf-lite runtime (Internal): an enum hashes
 * as its number, a boolean as 1231 or 1237 (as Boolean.hashCode).
 */
public final class u
{
  private u()
  {
  }

  public static int a(v value)
  {
    return value.a();
  }

  public static int a(boolean value)
  {
    return value ? 1231 : 1237;
  }
}
