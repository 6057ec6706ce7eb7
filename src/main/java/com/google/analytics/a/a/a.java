/*
 * Serves files listed in an index kept in a directory. The index is parsed from "index.json" on
 * first use and cached, and the copy method walks its entries, streaming each file whose entry
 * name equals the requested name into the caller's stream. A load failure of any kind reaches the
 * copy caller as an IOException.
 */
package com.google.analytics.a.a;

import android.content.Context;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;

public class a
{
  private com.aviary.android.feather.headless.moa.a.a b_3;
  private File a;

  public a(Context context, File directory)
  {
    this.a = directory;
  }

  // Copies every indexed file whose name matches to the stream.
  public void a(String name, OutputStream out)
    throws IOException
  {
    com.aviary.android.feather.headless.moa.a.a index;
    try
    {
      index = a();
    }
    catch (Throwable throwable)
    {
      // Only the message of the original failure is carried over; the Throwable itself is not
      // attached as a cause.
      throw new IOException(throwable.getMessage());
    }
    // Null entries are skipped, and if several entries share the name, each matching file is
    // written to out in index order.
    for (int i = 0; i < index.b(); i++)
    {
      com.aviary.android.feather.headless.moa.a.b entry = index.b(i);
      if ((entry != null) && (name.equals(entry.b())))
      {
        File file = new File(this.a, entry.b());
        a_2.copyAndClose(new FileInputStream(file), out);
      }
    }
  }

  // Reads "index.json" from the directory once and keeps the result.
  public com.aviary.android.feather.headless.moa.a.a a()
    throws IOException, JSONException
  {
    // A failed parse throws before the assignment, leaving the cache null, so a later call reads
    // the file again.
    if (this.b_3 == null)
    {
      this.b_3 = com.aviary.android.feather.headless.moa.a.b.c().a(new FileInputStream(new File(this.a, "index.json")));
    }
    return this.b_3;
  }
}
