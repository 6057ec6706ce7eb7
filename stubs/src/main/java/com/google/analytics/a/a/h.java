package com.google.analytics.a.a;

import com.google.tagmanager.b.D;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.R;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;

/**
 * Stand-in for the builder of message g, missing from the bundled messages; written as their
 * builders c and f are. Bits 1 and 2 of a mark b and c as set; g needs both.
 */
public final class h extends o
  implements F
{
  private int a;
  private int b;
  private int c;

  static h access$2600()
  {
    return new h();
  }

  @Override
  public final o a(n message)
  {
    return a((g)message);
  }

  @Override
  public final o b()
  {
    return e();
  }

  @Override
  public final com.google.tagmanager.b.b c()
  {
    return e();
  }

  @Override
  public final Object clone()
  {
    return e();
  }

  @Override
  public final D d()
  {
    g result = f();
    if (!result.h())
      throw new R();
    return result;
  }

  private h e()
  {
    return new h().a(f());
  }

  private g f()
  {
    g result = new g(this, (byte)0);
    result.f = this.b;
    result.g_3 = this.c;
    result.e = this.a;
    return result;
  }

  public final h a(g message)
  {
    if (message == g.a())
      return this;
    if (message.b())
    {
      this.a |= 1;
      this.b = message.c();
    }
    if (message.d())
    {
      this.a |= 2;
      this.c = message.e();
    }
    a(g().a(message.d));
    return this;
  }

  @Override
  public final boolean h()
  {
    return (this.a & 3) == 3;
  }
}
