/*
 * Holds a grid of byte cells stored row by row, so every accessor takes (x, y) but indexes the
 * array as [y][x]. The boolean setter writes 1 or 0, the fill method writes -1, and toString
 * renders each row with two characters per cell. c() returns the live array itself, so the run
 * scorer and any other caller read and change the same storage.
 */
package com.google.a.g.c;

import java.lang.reflect.Array;

public final class b
{
  private final byte[][] a;
  private final int c;
  private final int b;

  public b(int width, int height)
  {
    int[] dimensions = new int[2];
    dimensions[0] = height;
    dimensions[1] = width;
    // Array.newInstance with {height, width} builds a height-by-width array, so the first index
    // picks the row (y) and the second the column (x).
    this.a = ((byte[][])Array.newInstance(Byte.TYPE, dimensions));
    this.b = width;
    this.c = height;
  }

  // Fills every cell with -1, whatever the argument.
  public final void a(byte value)
  {
    for (int i = 0; i < this.c; i++)
      for (int j = 0; j < this.b; j++)
        this.a[i][j] = -1;
  }

  public final byte a(int x, int y)
  {
    return this.a[y][x];
  }

  public final byte[][] c()
  {
    return this.a;
  }

  /**
   * Returns the height, that is the row count; b() returns the width.
   */
  public final int a()
  {
    return this.c;
  }

  public final int b()
  {
    return this.b;
  }

  public final void a(int x, int y, int value)
  {
    this.a[y][x] = ((byte)value);
  }

  public final void a(int x, int y, boolean value)
  {
    this.a[y][x] = ((byte)(value ? 1 : 0));
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder(2 * (1 + this.b * this.c));
    for (int i = 0; i < this.c; i++)
    {
      for (int j = 0; j < this.b; j++)
        switch (this.a[i][j])
        {
        // Any value other than 0 or 1, such as the -1 written by the fill, prints as two spaces,
        // so unset cells show as blanks.
        default:
          builder.append("  ");
          break;
        case 0:
          builder.append(" 0");
          break;
        case 1:
          builder.append(" 1");
        }
      builder.append('\n');
    }
    return builder.toString();
  }
}
