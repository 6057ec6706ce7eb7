/*
 * Message with three optional fields: a caching enum as field 1 and two ints as fields 2 and 3,
 * whose presence is tracked in bit flags e. Instances come from builder c, which copies values and
 * retained unknown bytes d_3; the shared default instance holds the defaults from l().
 * Serialization first fills the memoized size i(), then writes only the set fields in field-number
 * order, followed by d_3. Equality and hashing consider a field only when its presence bit is set.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.b.E;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.G;
import com.google.tagmanager.b.H;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;
import com.google.tagmanager.b.u;

import java.io.IOException;

public final class b extends n
  implements F
{
  public static H<b> a = new com.google.tagmanager.b.d<b>()
  {
  };
  private static volatile G k = null;
  private static final b c_3 = new b();
  // Presence bits: 1 for f, 2 for g_3, 4 for h.
  int e;
  d f;
  int g_3;
  int h;
  /**
   * Memo for h(): -1 means not yet checked, 1 initialized, 0 not initialized.
   */
  private byte i_2 = -1;
  /**
   * Cached serialized size; it stays -1 until i() first runs.
   */
  private int j = -1;
  final com.google.tagmanager.b.g d_3;

  static
  {
    // Sets the default instance's values; its presence bits stay 0, so none of them counts as set.
    c_3.l();
  }

  b(o builder, byte unused)
  {
    this(builder);
  }

  @Override
  public final E k()
  {
    return j();
  }

  private b(o builder)
  {
    super((byte)0);
    this.d_3 = builder.g();
  }

  private b()
  {
    this.d_3 = com.google.tagmanager.b.g.a;
  }

  public static b a()
  {
    return c_3;
  }

  public final boolean b()
  {
    return (this.e & 1) == 1;
  }

  public final d c()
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

  public final boolean f()
  {
    return (this.e & 4) == 4;
  }

  public final int g()
  {
    return this.h;
  }

  private void l()
  {
    this.f = d.NO_CACHE;
    this.g_3 = 0;
    this.h = 0;
  }

  @Override
  public final boolean h()
  {
    byte initialized = this.i_2;
    if (initialized != -1)
      return initialized == 1;
    // No field is required, so the check always succeeds and is cached as 1.
    this.i_2 = 1;
    return true;
  }

  @Override
  public final void a(com.google.tagmanager.b.i out)
    throws IOException
  {
    // Fills the cached size before any bytes are written.
    i();
    if ((this.e & 1) == 1)
      out.b(1, this.f.a());
    if ((this.e & 2) == 2)
      out.a(2, this.g_3);
    if ((this.e & 4) == 4)
      out.a(3, this.h);
    out.c(this.d_3);
  }

  @Override
  public final int i()
  {
    int size = this.j;
    if (size != -1)
      return size;
    int total = 0;
    if ((this.e & 1) == 1)
      total = com.google.tagmanager.b.i.d(1, this.f.a()) + 0;
    if ((this.e & 2) == 2)
      total += com.google.tagmanager.b.i.c(2, this.g_3);
    if ((this.e & 4) == 4)
      total += com.google.tagmanager.b.i.c(3, this.h);
    // Adds the length of the retained unknown bytes d_3 to the sizes of the set fields.
    size = total + this.d_3.a();
    this.j = size;
    return size;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (other == this)
      return true;
    // Objects that are not b fall back to the superclass equals.
    if (!(other instanceof b))
      return super.equals(other);
    b that = (b)other;
    boolean result = b() == that.b();
    if (b())
      result = result && this.f == that.f;
    result = result && d() == that.d();
    if (d())
      result = result && this.g_3 == that.g_3;
    result = result && f() == that.f();
    if (f())
      result = result && this.h == that.h;
    return result;
  }

  @Override
  public final int hashCode()
  {
    // The hash is memoized in b_3, with 0 meaning not yet computed; a computed hash of 0 is
    // therefore recomputed on every call.
    if (this.b_3 != 0)
      return this.b_3;
    int hash = b.class.hashCode() + 779;
    // Each set field mixes in its field number with 37 and its value with 53, so equal values in
    // different fields hash differently; the enum contributes through u.a.
    if (b())
      hash = 53 * (37 * hash + 1) + u.a(this.f);
    if (d())
      hash = 53 * (37 * hash + 2) + this.g_3;
    if (f())
      hash = 53 * (37 * hash + 3) + this.h;
    int result = 29 * hash + this.d_3.hashCode();
    this.b_3 = result;
    return result;
  }

  public static c a(b message)
  {
    // Starts a fresh builder and merges the given message into it; j() does the same for this
    // instance, and k() returns j().
    return c.access$2600().a(message);
  }

  public final c j()
  {
    return c.access$2600().a(this);
  }
}
