package com.google.tagmanager.b;

/**
 * Stand-in for the exception of the obfuscated protobuf-lite runtime thrown when a builder builds
 * a message that lacks a required field (UninitializedMessageException).
 */
public class R extends RuntimeException
{
  public R()
  {
    super("Message was missing required fields.");
  }
}
