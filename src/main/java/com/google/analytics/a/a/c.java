/*
 * Builds b messages. a(b) merges each set field of a message into the builder, recording it in
 * presence bits a (1 for the enum, 2 and 4 for the ints), and a() copies the values and bits into
 * a new b. d() builds and then checks h(), throwing R if the result is not initialized; clone, b()
 * and c() each return an independent builder through f().
 */
package com.google.analytics.a.a;

import com.google.tagmanager.b.D;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.R;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;

public final class c extends o
  implements F
{
  private int a;
  private int c;
  private int d_3;
  private d b_3 = d.NO_CACHE;

  static c access$2600()
  {
    return new c();
  }

  @Override
  public final o a(n message)
  {
    return a((b)message);
  }

  @Override
  public final o b()
  {
    return f();
  }

  @Override
  public final com.google.tagmanager.b.b c()
  {
    return f();
  }

  @Override
  public final Object clone()
  {
    return f();
  }

  @Override
  public final D d()
  {
    b result = a();
    if (!result.h())
      throw new R();
    return result;
  }

  c()
  {
  }

  private c f()
  {
    return new c().a(a());
  }

  public final b a()
  {
    b result = new b(this, (byte)0);
    int from = this.a;
    int to = 0;
    // All three values are copied whatever the bits say; only the bits decide which fields count
    // as set, so unset fields carry builder defaults such as NO_CACHE.
    if ((from & 0x1) == 1)
      to = 0x0 | 0x1;
    result.f = this.b_3;
    if ((from & 0x2) == 2)
      to |= 2;
    result.g_3 = this.c;
    if ((from & 0x4) == 4)
      to |= 4;
    result.h = this.d_3;
    result.e = to;
    return result;
  }

  public final c a(b message)
  {
    // Merging the default instance returns the builder unchanged.
    if (message == b.a())
      return this;
    if (message.b())
    {
      d value = message.c();
      // A set enum field must hold a value; a null one throws NullPointerException before any
      // builder state changes.
      if (value == null)
        throw new NullPointerException();
      this.a = (0x1 | this.a);
      this.b_3 = value;
    }
    if (message.d())
    {
      int value = message.e();
      this.a = (0x2 | this.a);
      this.c = value;
    }
    if (message.f())
    {
      int value = message.g();
      this.a = (0x4 | this.a);
      this.d_3 = value;
    }
    a(g().a(message.d_3));
    return this;
  }

  @Override
  public final boolean h()
  {
    return true;
  }
}
