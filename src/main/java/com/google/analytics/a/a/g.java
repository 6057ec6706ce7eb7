/*
 * Message holding two required int fields, numbered 1 and 2, with presence bits in e. h() reports
 * initialized only when both are set and caches that answer. Serialization fills the memoized size
 * first, writes the set fields in field order, then appends the unknown bytes d. Equality compares
 * the presence and values of both fields, the hash mixes each set field with its field number, and
 * k() gives a builder of type h merged from this instance.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.b.E;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.G;
import com.google.tagmanager.b.H;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;

import java.io.IOException;

public final class g extends n
  implements F
{
  public static H<g> a = new com.google.tagmanager.b.d<g>()
  {
  };
  private static volatile G j = null;
  private static final g c = new g();
  // Presence bits: 1 for f, 2 for g_3.
  int e;
  int f;
  int g_3;
  /**
   * Stays -1 until h() runs; then 1 when both fields were set, 0 otherwise.
   */
  private byte h_2 = -1;
  /**
   * Memoized serialized size, -1 until i() runs.
   */
  private int i_2 = -1;
  final com.google.tagmanager.b.g d;

  static
  {
    // The default instance holds zeros with no presence bits, so it fails h().
    c.f();
  }

  g(o builder, byte unused)
  {
    this(builder);
  }

  @Override
  public final E k()
  {
    return h.access$2600().a(this);
  }

  private g(o builder)
  {
    super((byte)0);
    this.d = builder.g();
  }

  private g()
  {
    this.d = com.google.tagmanager.b.g.a;
  }

  public static g a()
  {
    return c;
  }

  public final boolean b()
  {
    return (this.e & 1) == 1;
  }

  public final int c()
  {
    return this.f;
  }

  public final boolean d()
  {
    return (this.e & 2) == 2;
  }

  public final int e()
  {
    return this.g_3;
  }

  private void f()
  {
    this.f = 0;
    this.g_3 = 0;
  }

  @Override
  public final boolean h()
  {
    byte initialized = this.h_2;
    if (initialized != -1)
      return initialized == 1;
    // Field 1 is checked before field 2, and either one missing caches 0; a message with only
    // field 2 set returns false.
    if (!b())
    {
      this.h_2 = 0;
      return false;
    }
    if (!d())
    {
      this.h_2 = 0;
      return false;
    }
    this.h_2 = 1;
    return true;
  }

  @Override
  public final void a(com.google.tagmanager.b.i out)
    throws IOException
  {
    // Computes the size first so it is cached before writing.
    i();
    if ((this.e & 1) == 1)
      out.a(1, this.f);
    if ((this.e & 2) == 2)
      out.a(2, this.g_3);
    out.c(this.d);
  }

  @Override
  public final int i()
  {
    int size = this.i_2;
    if (size != -1)
      return size;
    int total = 0;
    if ((this.e & 1) == 1)
      total = com.google.tagmanager.b.i.c(1, this.f) + 0;
    if ((this.e & 2) == 2)
      total += com.google.tagmanager.b.i.c(2, this.g_3);
    // The total is the sizes of the set tagged ints plus the length of the unknown bytes.
    size = total + this.d.a();
    this.i_2 = size;
    return size;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    // Objects that are not g fall back to the superclass equals.
    if (!(other instanceof g))
      return super.equals(other);
    g that = (g)other;
    boolean result = b() == that.b();
    if (b())
      result = result && this.f == that.f;
    result = result && d() == that.d();
    if (d())
      result = result && this.g_3 == that.g_3;
    return result;
  }

  @Override
  public final int hashCode()
  {
    // Memoized hash in b_3, where 0 means not yet computed.
    if (this.b_3 != 0)
      return this.b_3;
    int hash = g.class.hashCode() + 779;
    // A set field 1 gives 53 * (37 * hash + 1) + f, and a set field 2 repeats the step over that
    // result with number 2.
    if (b())
      hash = 53 * (37 * hash + 1) + this.f;
    if (d())
      hash = 53 * (37 * hash + 2) + this.g_3;
    int result = 29 * hash + this.d.hashCode();
    this.b_3 = result;
    return result;
  }
}
