/*
 * Accumulates values for an e message. A merge copies each set scalar and appends the message's
 * list, and a build copies everything into a new e, shifting the presence bits down by one place.
 * The list is shared with source messages until it has to change, and bit 1 records whether the
 * builder holds its own ArrayList, so appends copy at most once per build. h() and d() accept a
 * build only when field 2 has been set.
 */
package com.google.analytics.a.a;

import com.google.tagmanager.b.D;
import com.google.tagmanager.b.F;
import com.google.tagmanager.b.R;
import com.google.tagmanager.b.n;
import com.google.tagmanager.b.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class f extends o
  implements F
{
  // Bit 1 marks b as a private mutable copy; bits 2, 4, 8 and 16 mark c, d, e_3 and f as set.
  private int a;
  private int c;
  private int d;
  private boolean e_3;
  private boolean f;
  private List<Integer> b = Collections.emptyList();

  static f access$2600()
  {
    return new f();
  }

  @Override
  public final o a(n message)
  {
    return a((e)message);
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
    e result = f();
    if (!result.h())
      throw new R();
    return result;
  }

  f()
  {
  }

  private f e()
  {
    return new f().a(f());
  }

  private e f()
  {
    e result = new e(this, (byte)0);
    int from = this.a;
    // Wrapping the owned list as unmodifiable and clearing bit 1 hands it to the message; a later
    // merge then copies it again before adding, so the built message's list is not changed through
    // this builder.
    if ((0x1 & this.a) == 1)
    {
      this.b = Collections.unmodifiableList(this.b);
      this.a = (0xFFFFFFFE & this.a);
    }
    result.f_3 = this.b;
    int to = 0;
    // The builder bits sit one place higher than the message bits (2, 4, 8, 16 become 1, 2, 4, 8);
    // for example, a = 0x12 (the field-2 int and the field-1 boolean set) builds a message with e
    // = 0x9.
    if ((from & 0x2) == 2)
      to = 0x0 | 0x1;
    result.g_3 = this.c;
    if ((from & 0x4) == 4)
      to |= 2;
    result.h = this.d;
    if ((from & 0x8) == 8)
      to |= 4;
    result.i_2 = this.e_3;
    if ((from & 0x10) == 16)
      to |= 8;
    result.j = this.f;
    result.e = to;
    return result;
  }

  public final f a(e message)
  {
    if (message == e.a())
      return this;
    if (!message.f_3.isEmpty())
    {
      // An empty builder list adopts the message's list directly, and clearing bit 1 makes sure
      // that shared list is copied before any later addAll.
      if (this.b.isEmpty())
      {
        this.b = message.f_3;
        this.a = (0xFFFFFFFE & this.a);
      }
      else
      {
        // Copy on write: merging [1] and then [2, 3] shares [1] first, then copies it into a new
        // ArrayList holding [1, 2, 3], leaving the first message's list untouched.
        if ((0x1 & this.a) != 1)
        {
          this.b = new ArrayList<Integer>(this.b);
          this.a = (0x1 | this.a);
        }
        this.b.addAll(message.f_3);
      }
    }
    if (message.b())
    {
      int value = message.c();
      this.a = (0x2 | this.a);
      this.c = value;
    }
    if (message.d())
    {
      int value = message.e();
      this.a = (0x4 | this.a);
      this.d = value;
    }
    if (message.f())
    {
      boolean value = message.g();
      this.a = (0x8 | this.a);
      this.e_3 = value;
    }
    if (message.j())
    {
      boolean value = message.l();
      this.a = (0x10 | this.a);
      this.f = value;
    }
    a(g().a(message.d));
    return this;
  }

  @Override
  public final boolean h()
  {
    // Matches e.h(): a build passes only when field 2 (bit 2 here) has been set; otherwise d()
    // throws R.
    return (0x2 & this.a) == 2;
  }
}
