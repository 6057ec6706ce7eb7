/*
 * Caching modes with wire numbers 1 to 3, returned by a() and used as field 1 of message b.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.b.v;

public enum d
  implements v
{
  NO_CACHE(1),
  PRIVATE(2),
  PUBLIC(3);

  private final int d;

  static
  {
    new Object()
    {
    };
  }

  @Override
  public final int a()
  {
    return this.d;
  }

  private d(int number)
  {
    this.d = number;
  }
}
