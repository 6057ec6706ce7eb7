/*
 * Logger that keeps its tag through AbstractLogger and discards every message, since all seven
 * methods have empty bodies. Callers still build their message strings before calling.
 */
package com.aviary.android.feather.library.logging;

final class NullLogger extends AbstractLogger
{

	public NullLogger( String tag )
	{
		super( tag );
	}

	@Override
	public final void info( String logMessage )
	{
	}

	@Override
	public final void debug( String logMessage )
	{
	}

	@Override
	public final void warn( String logMessage )
	{
	}

	@Override
	public final void error( String logMessage )
	{
	}

	@Override
	public final void infof( String logMessage, Object... args )
	{
	}

	@Override
	public final void debugf( String logMessage, Object... args )
	{
	}

	@Override
	public final void warnf( String logMessage, Object... args )
	{
	}

}
