package com.google.analytics.a.a;

import com.google.tagmanager.b.E;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.G;
import com.google.tagmanager.b.H;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;
import com.google.tagmanager.b.u;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Message with one required int (field 2), an optional int (field 4), two optional booleans
 * (fields 6 and 1) and a repeated int list (field 3). Presence of the scalar fields is kept in
 * bits e, while the list counts as present whenever it is non-empty. Builder f fills instances,
 * k() returns a builder merged from this one, and h() reports initialized only when field 2 is
 * set. Writing fills the memoized size first, then emits the fields in field-number order, each
 * list element as its own field 3 entry, followed by the unknown bytes d.
 */
public final class e extends n
  implements F
{
  public static H<e> a = new com.google.tagmanager.b.d<e>()
  {
  };
  private static volatile G m = null;
  private static final e c = new e();
  // Presence bits: 1 for g_3, 2 for h, 4 for i_2, 8 for j.
  int e;
  List<Integer> f_3;
  int g_3;
  int h;
  boolean i_2;
  boolean j;
  /**
   * Stays -1 until h() runs, then becomes 1 if field 2 was set and 0 otherwise; the answer is not
   * recomputed.
   */
  private byte k = -1;
  private int l = -1;
  final com.google.tagmanager.b.g d;

  static
  {
    // The default instance gets the empty list and zero or false values, with no presence bits
    // set.
    c.m();
  }

  e(o builder, byte unused)
  {
    this(builder);
  }

  @Override
  public final E k()
  {
    return f.access$2600().a(this);
  }

  private e(o builder)
  {
    super((byte)0);
    this.d = builder.g();
  }

  private e()
  {
    this.d = com.google.tagmanager.b.g.a;
  }

  public static e a()
  {
    return c;
  }

  public final boolean b()
  {
    return (this.e & 1) == 1;
  }

  public final int c()
  {
    return this.g_3;
  }

  public final boolean d()
  {
    return (this.e & 2) == 2;
  }

  public final int e()
  {
    return this.h;
  }

  public final boolean f()
  {
    return (this.e & 4) == 4;
  }

  public final boolean g()
  {
    return this.i_2;
  }

  public final boolean j()
  {
    return (this.e & 8) == 8;
  }

  public final boolean l()
  {
    return this.j;
  }

  private void m()
  {
    this.f_3 = Collections.emptyList();
    this.g_3 = 0;
    this.h = 0;
    this.i_2 = false;
    this.j = false;
  }

  @Override
  public final boolean h()
  {
    byte initialized = this.k;
    if (initialized != -1)
      return initialized == 1;
    // Field 2 (g_3, bit 1) is the only required field; without it the message is not initialized.
    if (!b())
    {
      this.k = 0;
      return false;
    }
    this.k = 1;
    return true;
  }

  @Override
  public final void a(com.google.tagmanager.b.i out)
    throws IOException
  {
    i();
    // Bit 8 is the field-1 boolean, written first so output runs in field order 1, 2, 3, 4, 6 even
    // though the presence bits are numbered differently.
    if ((this.e & 8) == 8)
      out.a(1, this.j);
    if ((this.e & 1) == 1)
      out.a(2, this.g_3);
    // Each list element is written as a separate field 3 value, not packed; an empty list writes
    // nothing.
    for (int index = 0; index < this.f_3.size(); index++)
      out.a(3, this.f_3.get(index).intValue());
    if ((this.e & 2) == 2)
      out.a(4, this.h);
    if ((this.e & 4) == 4)
      out.a(6, this.i_2);
    out.c(this.d);
  }

  @Override
  public final int i()
  {
    int size = this.l;
    if (size != -1)
      return size;
    int total = 0;
    if ((this.e & 8) == 8)
      total = com.google.tagmanager.b.i.b(1, this.j) + 0;
    if ((this.e & 1) == 1)
      total += com.google.tagmanager.b.i.c(2, this.g_3);
    int listSize = 0;
    for (int index = 0; index < this.f_3.size(); index++)
      listSize += com.google.tagmanager.b.i.e(this.f_3.get(index).intValue());
    total = total + listSize + 1 * this.f_3.size();
    if ((this.e & 2) == 2)
      total += com.google.tagmanager.b.i.c(4, this.h);
    if ((this.e & 4) == 4)
      total += com.google.tagmanager.b.i.b(6, this.i_2);
    size = total + this.d.a();
    this.l = size;
    return size;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof e))
      return super.equals(other);
    e that = (e)other;
    // List.equals makes both element order and values matter; the scalar fields then compare
    // presence before value.
    boolean result = this.f_3.equals(that.f_3) && b() == that.b();
    if (b())
      result = result && this.g_3 == that.g_3;
    result = result && d() == that.d();
    if (d())
      result = result && this.h == that.h;
    result = result && f() == that.f();
    if (f())
      result = result && this.i_2 == that.i_2;
    result = result && j() == that.j();
    if (j())
      result = result && this.j == that.j;
    return result;
  }

  @Override
  public final int hashCode()
  {
    // Memoized hash in b_3, where 0 means not yet computed.
    if (this.b_3 != 0)
      return this.b_3;
    int hash = e.class.hashCode() + 779;
    // The list contributes only when non-empty, under field number 3, matching how its presence is
    // judged.
    if (this.f_3.size() > 0)
      hash = 53 * (37 * hash + 3) + this.f_3.hashCode();
    if (b())
      hash = 53 * (37 * hash + 2) + this.g_3;
    if (d())
      hash = 53 * (37 * hash + 4) + this.h;
    if (f())
      hash = 53 * (37 * hash + 6) + u.a(this.i_2);
    // Booleans are hashed through u.a, like field 6 above.
    if (j())
      hash = 53 * (37 * hash + 1) + u.a(this.j);
    int result = 29 * hash + this.d.hashCode();
    this.b_3 = result;
    return result;
  }
}
