package com.google.analytics.b.a.a;

/**
 * Stand-in for the loaded plugin object of an Aviary filter pack (obfuscated
 * com.google.analytics.b.a.a.a), as ServicePluginFactory uses it: a(int) the item at a position,
 * b() the label, c() the count. Packs implement it; none is bundled.
 */
public interface a
{
  com.google.android.a.c a(int position);

  CharSequence b();

  int c();
}
