package com.google.tagmanager.b;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the output stream of the obfuscated protobuf-lite runtime (CodedOutputStream):
 * writes fields in the protobuf wire format, and the static members give their sizes. int32, enum
 * and bool fields are varints (wire type 0) after the tag (field number << 3); a negative int32 is
 * sign-extended to ten bytes.
 */
public final class i
{
  /**
   * Written to directly, with no buffer and no flush(); protobuf's CodedOutputStream buffers its
   * bytes until flush() is called.
   */
  private final OutputStream out;

  public i(OutputStream out)
  {
    this.out = out;
  }

  /** An int32 field. */
  public void a(int field, int value)
    throws IOException
  {
    writeVarint(field << 3);
    if (value >= 0)
      writeVarint(value);
    else
      writeVarint64(value);
  }

  /** An enum field, by its number: written as an int32. */
  public void b(int field, int value)
    throws IOException
  {
    a(field, value);
  }

  public void a(int field, boolean value)
    throws IOException
  {
    writeVarint(field << 3);
    this.out.write(value ? 1 : 0);
  }

  /** Raw bytes, as the unknown fields are written. */
  public void c(g bytes)
    throws IOException
  {
    this.out.write(bytes.b);
  }

  public static int c(int field, int value)
  {
    return varintSize(field << 3) + e(value);
  }

  public static int d(int field, int value)
  {
    return c(field, value);
  }

  public static int b(int field, boolean value)
  {
    return varintSize(field << 3) + 1;
  }

  /** The size of an int32 without its tag. */
  public static int e(int value)
  {
    return value >= 0 ? varintSize(value) : 10;
  }

  private static int varintSize(int value)
  {
    int size = 1;
    while ((value & ~0x7F) != 0)
    {
      value >>>= 7;
      size++;
    }
    return size;
  }

  private void writeVarint(int value)
    throws IOException
  {
    writeVarint64(value & 0xFFFFFFFFL);
  }

  private void writeVarint64(long value)
    throws IOException
  {
    while ((value & ~0x7FL) != 0)
    {
      this.out.write((int)(value & 0x7F) | 0x80);
      value >>>= 7;
    }
    this.out.write((int)value);
  }
}
