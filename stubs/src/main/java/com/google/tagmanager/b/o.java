package com.google.tagmanager.b;

/**
 * Stand-in for the message builder base of the obfuscated protobuf-lite runtime
 * (GeneratedMessageLite.Builder): a(n) merges a message in, b() copies, d() builds (throwing R when
 * a required field is missing), h() tells whether it can build; g() and a(g) get and set the
 * unknown fields the built message takes.
 */
public abstract class o extends b
{
  private g unknownFields = g.a;

  protected o()
  {
  }

  public abstract o a(n message);

  public abstract o b();

  public abstract D d();

  public abstract boolean h();

  public final g g()
  {
    return this.unknownFields;
  }

  protected final void a(g fields)
  {
    this.unknownFields = fields;
  }
}
