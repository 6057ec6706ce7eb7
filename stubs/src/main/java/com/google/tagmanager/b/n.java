package com.google.tagmanager.b;

import java.io.IOException;

/**
 * Stand-in for the message base of the obfuscated protobuf-lite runtime (GeneratedMessageLite):
 * k() gives a builder holding the message, h() tells whether required fields are set, a(i) writes
 * the message and i() gives its size in bytes. b_3 is the memoised hash the messages keep (0: not
 * computed).
 */
public abstract class n implements D
{
  protected int b_3;

  protected n()
  {
  }

  protected n(byte unused)
  {
  }

  public abstract E k();

  public abstract boolean h();

  public abstract void a(i out)
    throws IOException;

  public abstract int i();
}
