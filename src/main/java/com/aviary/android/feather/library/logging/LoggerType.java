/*
 * Single logger type constant; its integer constructor argument is accepted but not stored.
 */
package com.aviary.android.feather.library.logging;

public enum LoggerType
{
	ConsoleLoggerType( 0 );

	LoggerType( int value )
	{
	}
}
