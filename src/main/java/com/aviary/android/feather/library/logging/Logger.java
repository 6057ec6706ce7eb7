/*
 * Logging contract with info, debug, warn and error levels; the f-suffixed variants take extra
 * arguments alongside the message, and error has no such variant.
 */
package com.aviary.android.feather.library.logging;

public interface Logger
{
	public void info( String logMessage );

	public void infof( String logMessage, Object... args );

	public void debug( String logMessage );

	public void debugf( String logMessage, Object... args );

	public void warn( String logMessage );

	public void warnf( String logMessage, Object... args );

	public void error( String logMessage );
}
