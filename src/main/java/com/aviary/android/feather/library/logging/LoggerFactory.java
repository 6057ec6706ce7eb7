/*
 * Every logger created here is a NullLogger carrying the given name; the type argument is ignored.
 */
package com.aviary.android.feather.library.logging;

public final class LoggerFactory
{

	public static Logger create( String name, LoggerType type )
	{
		return new NullLogger( name );
	}

	public static boolean enabled = false;
}
