package com.google.a.g.c;

/**
 * Holds two byte arrays given at construction and hosts the run-length penalty for a matrix.
 */
class a
{
  private final byte[] a;
  private final byte[] b;

  a(byte[] first, byte[] second)
  {
    this.a = first;
    this.b = second;
  }

  public final byte[] a()
  {
    return this.a;
  }

  public final byte[] b()
  {
    return this.b;
  }

  // Penalty for runs of equal cells, over all rows and all columns.
  static int a(b matrix)
  {
    return a(matrix, true) + a(matrix, false);
  }

  // Scores every run of five or more equal cells along rows (horizontal) or columns.
  private static int a(b matrix, boolean horizontal)
  {
    // For rows, the outer loop runs over matrix.a() (height) and reads cells[i][j]; for columns
    // the indices swap.
    int outerLimit = horizontal ? matrix.a() : matrix.b();
    int innerLimit = horizontal ? matrix.b() : matrix.a();
    byte[][] cells = matrix.c();
    int penalty = 0;
    for (int i = 0; i < outerLimit; i++)
    {
      // Starting at -1 with a zero length means the first cell, even one holding -1, opens a run
      // of one.
      byte previous = -1;
      int runLength = 0;
      for (int j = 0; j < innerLimit; j++)
      {
        byte cell;
        if (horizontal)
          cell = cells[i][j];
        else
          cell = cells[j][i];
        if (cell == previous)
        {
          runLength++;
        }
        else
        {
          if (runLength >= 5)
            penalty += runLength - 5 + 3;
          runLength = 1;
          previous = cell;
        }
      }
      // A run that reaches the end of the line has no differing cell to close it, so it is scored
      // here.
      if (runLength >= 5)
        penalty += runLength - 5 + 3;
    }
    return penalty;
  }
}
