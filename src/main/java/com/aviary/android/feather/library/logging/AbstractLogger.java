/*
 * Base for Logger implementations; it holds only the tag given at construction.
 */
package com.aviary.android.feather.library.logging;

abstract class AbstractLogger implements Logger
{

	String	tag; 

	public AbstractLogger( String tag )
	{
		this.tag = tag;
	}

}
