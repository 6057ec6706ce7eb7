package com.google.tagmanager.b;

import java.util.Arrays;

/**
 * Stand-in for the immutable byte string of the obfuscated protobuf-lite runtime (ByteString),
 * which holds a message's unknown fields: a is the empty one, a() the size, a(g) the concatenation.
 */
public final class g
{
  public static final g a = new g(new byte[0]);
  final byte[] b;

  private g(byte[] bytes)
  {
    this.b = bytes;
  }

  public int a()
  {
    return this.b.length;
  }

  public g a(g other)
  {
    if (other.b.length == 0)
      return this;
    if (this.b.length == 0)
      return other;
    byte[] bytes = Arrays.copyOf(this.b, this.b.length + other.b.length);
    System.arraycopy(other.b, 0, bytes, this.b.length, other.b.length);
    return new g(bytes);
  }

  /**
   * No equals is defined, unlike ByteString, so equal bytes compare by identity.
   */
  @Override
  public int hashCode()
  {
    return Arrays.hashCode(this.b);
  }
}
